/*
 * Lists a user's private conversations in a RecyclerView and lets the user open or delete one.
 * Conversations arrive one at a time through addConversacion, which appends and announces the
 * single new row. The host registers a callback with setOnClick, and that callback receives the
 * tapped conversation. A long press opens a dialog whose only option deletes the conversation from
 * the Firebase "Chat privado" node under the signed-in user, after first deleting the stored
 * images its messages point to; getConversacionPosition lets callers find a row by the other
 * user's id.
 */
package com.jalrivia.byechat.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.jalrivia.byechat.Models.ConversacionPrivada;
import com.jalrivia.byechat.Models.MensajePrivado;
import com.jalrivia.byechat.R;

import java.util.ArrayList;
import java.util.List;

public class ChatPrivadoAdapter extends RecyclerView.Adapter<ChatPrivadoAdapter.ViewHolder> {

    private Context context;
    /**
     * Root of the private chat data; a conversation is read as the child keyed by the current
     * user's uid, then by the other user's id.
     */
    private DatabaseReference databaseReferenceChatPrivado;
    public List<ConversacionPrivada> listConversacionesPrivadas;
    /**
     * Set through setOnClick; it must be set before any card is tapped, because the click listener
     * calls it without a null check.
     */
    private OnItemClicked onClick;

    public ChatPrivadoAdapter(Context c) {
        context = c;
        databaseReferenceChatPrivado = FirebaseDatabase.getInstance().getReference("Chat privado");
        listConversacionesPrivadas = new ArrayList<>();
    }

    public void addConversacion(ConversacionPrivada conversacionPrivada){
        listConversacionesPrivadas.add(conversacionPrivada);
        // The appended element's index is size minus one, so after adding to an empty list row 0
        // is announced.
        notifyItemInserted(listConversacionesPrivadas.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversacion, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The listener captures the position given at bind time and looks the conversation up in
        // the list only when tapped.
        holder.cardViewConversacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick.onItemClick(listConversacionesPrivadas.get(position));
            }
        });

        // Picks the gender icon by exact string match on "Mujer", "Hombre" or "Otro"; any other
        // value leaves the background as it was.
        if(listConversacionesPrivadas.get(position).getGeneroRemitente().equals("Mujer")){
            holder.imageViewUsuario.setBackgroundResource(R.drawable.ic_femenino);
        }else if(listConversacionesPrivadas.get(position).getGeneroRemitente().equals("Hombre")){
            holder.imageViewUsuario.setBackgroundResource(R.drawable.ic_masculino);
        }else if(listConversacionesPrivadas.get(position).getGeneroRemitente().equals("Otro")){
            holder.imageViewUsuario.setBackgroundResource(R.drawable.ic_otro);
        }

        holder.nombre.setText(listConversacionesPrivadas.get(position).getNombreRemitente());
        holder.genero.setText(listConversacionesPrivadas.get(position).getGeneroRemitente());
        // Age is numeric, so it is turned into text first; passing an int straight to setText
        // would be taken as a string resource id.
        holder.edad.setText(String.valueOf(listConversacionesPrivadas.get(position).getEdadRemitente()));
        holder.ultimoMensaje.setText(listConversacionesPrivadas.get(position).getUltimoMensaje());

        holder.cardViewConversacion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final CharSequence[] opciones={"Eliminar conversacion"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext());
                // The dialog title is the displayed sender name, rendered bold and coloured
                // through an HTML font tag.
                builder.setTitle(Html.fromHtml("<font color = '#2daac6'><b>"+holder.nombre.getText()+"</b></font>"))
                        .setItems(opciones, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Index 0 is the single entry in opciones.
                                if (i == 0){
                                    eliminarConversacion(listConversacionesPrivadas.get(position).getIdUsuarioRemitente());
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

                // Returning true consumes the long press, so the normal click that opens the
                // conversation does not also fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return listConversacionesPrivadas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardViewConversacion;
        TextView nombre;
        TextView genero;
        TextView edad;
        TextView ultimoMensaje;
        ImageView imageViewUsuario;

        public ViewHolder(View v) {
            super(v);
            cardViewConversacion = v.findViewById(R.id.cardViewConversacion);
            nombre = v.findViewById(R.id.nombreRemitente);
            genero = v.findViewById(R.id.generoRemitente);
            edad = v.findViewById(R.id.edadRemitente);
            ultimoMensaje = v.findViewById(R.id.ultimoMensajeRemitente);
            imageViewUsuario = v.findViewById(R.id.imagenGeneroConversacion);
        }
    }

    public void setOnClick(OnItemClicked onClick) {
        this.onClick = onClick;
    }

    public interface OnItemClicked {
        void onItemClick(ConversacionPrivada conversacionPrivada);
    }

    /**
     * Reads the conversation node once, starts deleting the storage file of every message of type
     * 2 by its image URL, then removes the whole node. None of these deletions is awaited or
     * checked, and the adapter's own list is not changed here. When the node does not exist,
     * nothing happens.
     */
    private void eliminarConversacion(String idUsuario){
        databaseReferenceChatPrivado.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(idUsuario).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    for(DataSnapshot data : dataSnapshot.getChildren()){
                        if(data.getValue(MensajePrivado.class).getTipoMensaje() == 2){
                            FirebaseStorage.getInstance().getReferenceFromUrl(data.getValue(MensajePrivado.class).getUrlImagen()).delete();
                        }
                    }
                    dataSnapshot.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Scans the whole list and overwrites the match each time, so with duplicate ids the last
     * index wins; returns -1 when none matches.
     */
    public int getConversacionPosition(String idUsuarioRemitente){
        int position = -1;
        for(int i = 0; i < listConversacionesPrivadas.size();i++){
            if(idUsuarioRemitente.equals(listConversacionesPrivadas.get(i).getIdUsuarioRemitente())){
                position = i;
            }
        }
        return  position;
    }
}
