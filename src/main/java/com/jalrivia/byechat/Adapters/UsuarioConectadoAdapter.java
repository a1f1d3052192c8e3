/*
 * Lists connected users in a RecyclerView and mixes banner ad rows into the same list unless a
 * stored preference holds 9229. Ad rows are UsuarioConectado placeholders named "adview";
 * getItemViewType uses that name to choose between an AdView holder and an inflated item_conectado
 * card. Tapping a user card opens ConversacionPrivadaActivity with that user's id. A long press
 * offers blocking, which deletes the private conversation and writes an entry to
 * UsuariosBloqueados.
 */
package com.jalrivia.byechat.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.jalrivia.byechat.Activities.ConversacionPrivadaActivity;
import com.jalrivia.byechat.Models.MensajePrivado;
import com.jalrivia.byechat.Models.UsuarioConectado;
import com.jalrivia.byechat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsuarioConectadoAdapter extends RecyclerView.Adapter<UsuarioConectadoAdapter.ViewHolder> {

    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int CONTENT = 0;
    private static final int AD = 1;
    /**
     * Number of users placed between ads, so an ad fills every seventh slot of the list.
     */
    private static final int LIST_AD_DELTA = 6;

    /**
     * Holds users and ad placeholders together, so every position counts both. The list is public,
     * so callers can read or change it directly.
     */
    public List<UsuarioConectado> usuarioConectadoList;
    Context context;

    private DatabaseReference databaseReferenceUsuariosBloqueados;
    private DatabaseReference databaseReferenceChatPrivado;

    public UsuarioConectadoAdapter(Context context ) {
        this.context = context;
        this.databaseReferenceUsuariosBloqueados = FirebaseDatabase.getInstance().getReference("UsuariosBloqueados");
        this.databaseReferenceChatPrivado = FirebaseDatabase.getInstance().getReference("Chat privado");
        this.usuarioConectadoList = new ArrayList<>();
    }

    public void addUsuario(UsuarioConectado usuario) {
        SharedPreferences sharedPref = context.getSharedPreferences("sda", Context.MODE_PRIVATE);
        // Reads the int "sda" from the preferences file "sda", defaulting to 1 when the key is
        // absent; any value other than 9229 turns ad insertion on.
        int usuarioSubscrito = sharedPref.getInt("sda",1);
        // Intercala un anuncio cada LIST_AD_DELTA usuarios, salvo con el valor 9229
        if (usuarioSubscrito != 9229){
            // With a delta of 6 the test is size % 7 == 6. Sizes 0 to 5 add plain users; at size 6
            // the ad goes to index 6 and the user to index 7. The next ad comes at size 13, so ads
            // sit at indices 6, 13, 20 and so on.
            if(usuarioConectadoList.size() % (LIST_AD_DELTA + 1) == LIST_AD_DELTA){
                UsuarioConectado usuarioConectado = new UsuarioConectado("adview");
                this.usuarioConectadoList.add(usuarioConectado);
                // Each insert is notified on its own, so each of the two new rows is reported at
                // its own index.
                this.notifyItemInserted(usuarioConectadoList.size() - 1);
                this.usuarioConectadoList.add(usuario);
                this.notifyItemInserted(usuarioConectadoList.size() - 1);
            } else {
                this.usuarioConectadoList.add(usuario);
                this.notifyItemInserted(usuarioConectadoList.size() - 1);
            }
        } else {
            this.usuarioConectadoList.add(usuario);
            this.notifyItemInserted(usuarioConectadoList.size() - 1);
        }
    }

    /**
     * Scans the list by idUsuario and returns the last matching index, or -1 when there is no
     * match. The argument's id must not be null. Ad rows count toward the index, so the result
     * matches adapter positions.
     */
    public int getUserPosition(UsuarioConectado usuarioConectado) {
        int position = -1;
        for (int i = 0; i < usuarioConectadoList.size(); i++) {
            if (usuarioConectado.getIdUsuario().equals(usuarioConectadoList.get(i).getIdUsuario())){
                position = i;
            }
        }
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry named "adview" is drawn as an ad.
        if(usuarioConectadoList.get(position).getNombreUsuario().equals("adview")){
           return AD;
        } else {
            return CONTENT;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        if(viewType == AD) {
            AdView adView = new AdView(context);
            // The banner gets the smart-banner width with a height of 80. The row height is the
            // smart banner's height multiplied by screen density and rounded.
            adView.setAdSize(new AdSize(AdSize.SMART_BANNER.getWidth(), 80));
            adView.setAdUnitId(context.getString(R.string.id_bannerListConectados));
            float scale = context.getResources().getDisplayMetrics().density;
            int adHeight = Math.round(AdSize.SMART_BANNER.getHeight() * scale);

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, adHeight);
            adView.setLayoutParams(params);

            // Each ad holder requests its ad once, when it is created; binding it again does not
            // reload the ad.
            adView.loadAd(new AdRequest.Builder().build());
            // Ad holders reuse ViewHolder. Their view fields are never used, because
            // onBindViewHolder skips ad rows.
            viewHolder = new UsuarioConectadoAdapter.ViewHolder(adView);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conectado, parent, false);
            viewHolder = new UsuarioConectadoAdapter.ViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final UsuarioConectadoAdapter.ViewHolder holder, final int position) {
            // Ad rows need no binding.
            if (!usuarioConectadoList.get(position).getNombreUsuario().equals("adview")) {
                holder.nombreUsuario.setText("Nombre: " + usuarioConectadoList.get(position).getNombreUsuario());
                holder.genero.setText("Genero: " + usuarioConectadoList.get(position).getGenero());
                holder.edad.setText("Edad: " + usuarioConectadoList.get(position).getEdad());
                // A gender string other than these three sets no icon here.
                if (usuarioConectadoList.get(position).getGenero().equals("Femenino")) {
                    holder.imageViewUsuario.setBackgroundResource(R.drawable.ic_femenino);
                } else if (usuarioConectadoList.get(position).getGenero().equals("Masculino")) {
                    holder.imageViewUsuario.setBackgroundResource(R.drawable.ic_masculino);
                } else if (usuarioConectadoList.get(position).getGenero().equals("Otro")) {
                    holder.imageViewUsuario.setBackgroundResource(R.drawable.ic_otro);
                }
                // A long press shows a one-item menu. Returning true consumes the event, so the
                // click listener does not also fire.
                holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        final String[] items = {"Bloquear usuario"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getRootView().getContext());
                        builder.setTitle(Html.fromHtml("<font color = '#2daac6'><b>" + holder.nombreUsuario.getText() + "</b></font>"))
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                // Both calls start separate asynchronous work, so
                                                // deleting the conversation and writing the block do
                                                // not wait for each other. The list entry is read
                                                // with the position captured when the row was bound.
                                                eliminarConversacionPrivada(usuarioConectadoList.get(position));
                                                bloquearUsuario(usuarioConectadoList.get(position));
                                                break;
                                        }
                                    }
                                });
                        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                        return true;
                    }
                });
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the chat directly from the stored id, with no block lookup.
                        Intent intent = new Intent(view.getContext(), ConversacionPrivadaActivity.class);
                        intent.putExtra("ID_USUARIO", usuarioConectadoList.get(position).getIdUsuario());
                        view.getContext().startActivity(intent);
                    }
                });
            }
    }

    @Override
    public int getItemCount() {
        return usuarioConectadoList.size();
    }

    /**
     * Holds the card views. For ad rows the same lookups run against the AdView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nombreUsuario, genero, edad;
        ImageView imageViewUsuario;
        CardView cardView;
        public ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardViewConectado);
            nombreUsuario = itemView.findViewById(R.id.nombreUsuario);
            genero = itemView.findViewById(R.id.genero);
            edad = itemView.findViewById(R.id.edad);
            imageViewUsuario = itemView.findViewById(R.id.imagenGenero);
        }
    }

    /**
     * Same cleanup as in the public chat adapter: deletes the stored images of tipoMensaje 2
     * messages, then removes Chat privado/{own id}/{partner id}. Only the current user's side of
     * the conversation is removed.
     */
    private void eliminarConversacionPrivada(UsuarioConectado usuarioBloqueado) {
        databaseReferenceChatPrivado.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(usuarioBloqueado.getIdUsuario()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot child : snapshot.getChildren()) {
                        if (child.getValue(MensajePrivado.class).getTipoMensaje() == 2) {
                            FirebaseStorage.getInstance().getReferenceFromUrl(child.getValue(MensajePrivado.class).getUrlImagen()).delete();
                        }
                    }
                    snapshot.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes UsuariosBloqueados/{own id}/{blocked id} with the blocked name. It uses the id
     * already on the list entry, so no name lookup is needed, and setValue overwrites any earlier
     * entry.
     */
    private void bloquearUsuario(UsuarioConectado usuarioBloqueado) {
        Map<String, Object> usuariosBloqueados = new HashMap<>();
        usuariosBloqueados.put("nombreUsuarioBloqueado", usuarioBloqueado.getNombreUsuario());

        databaseReferenceUsuariosBloqueados.child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + usuarioBloqueado.getIdUsuario()).setValue(usuariosBloqueados);
    }
}
