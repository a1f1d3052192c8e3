/*
 * Shows the public chat as a RecyclerView list of MensajePublico items, and turns a tap on another
 * user's message into a menu of Firebase actions. addMensaje decides each item's name colour,
 * typeface and background once, when the item arrives, and stores them on the model;
 * onBindViewHolder only copies them onto the views. Each bind attaches a click listener that reads
 * the name off the tapped card and offers a private chat, a mention in the shared input box, or
 * blocking. Those actions look users up by name under UsuariosConectados, then read or write
 * UsuariosBloqueados and Chat privado, and every database read is a single-value callback.
 */
package com.jalrivia.byechat.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.jalrivia.byechat.Activities.ConversacionPrivadaActivity;
import com.jalrivia.byechat.Models.MensajePrivado;
import com.jalrivia.byechat.Models.MensajePublico;
import com.jalrivia.byechat.Models.UsuarioConectado;
import com.jalrivia.byechat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MensajePublicoAdapter extends RecyclerView.Adapter<MensajePublicoAdapter.ViewHolder> {
    private Context context;
    private SharedPreferences sharedPrefDatosUsuario;
    /**
     * Backing list that only grows: addMensaje is the one place that adds to it, and getItemCount
     * reports its size.
     */
    private List<MensajePublico> listMensajePublicos;
    /**
     * Input box passed in by the caller; the Nombrar action writes a mention prefix into it.
     */
    private EditText editTextEscribirChat;

    /**
     * Root nodes used by the menu actions. UsuariosBloqueados holds entries under blocker id then
     * blocked id, UsuariosConectados is searched by nombreUsuario, and Chat privado holds messages
     * under owner id then partner id.
     */
    private DatabaseReference databaseReferenceUsuariosBloqueados = FirebaseDatabase.getInstance().getReference("UsuariosBloqueados");
    private DatabaseReference databaseReferenceUsuariosConectados = FirebaseDatabase.getInstance().getReference("UsuariosConectados");
    private DatabaseReference databaseReferenceChatPrivado = FirebaseDatabase.getInstance().getReference("Chat privado");

    public MensajePublicoAdapter(Context context, EditText editTextEscribirChat) {
        this.context = context;
        this.editTextEscribirChat = editTextEscribirChat;
        this.listMensajePublicos = new ArrayList<>();
        // The stored "nombre" is the current user's display name; every lookup of it defaults to
        // an empty string when it is missing.
        this.sharedPrefDatosUsuario = this.context.getSharedPreferences("DatosUsuario", Context.MODE_PRIVATE);
    }

    public void addMensaje(MensajePublico mensajesPublicos) {
        // The message must not be empty, because the check below reads charAt(0).
        StringBuilder mensaje = new StringBuilder(mensajesPublicos.getMensaje());
        // Resalta los mensajes "@nombre: ..." dirigidos al usuario actual por otro usuario
        if (mensaje.charAt(0) == '@' && mensajesPublicos.getMensaje().contains(":")) {
            // Because the message starts with '@', this index is always 0, and the colon search
            // finds the first colon, which is at index 1 or later. For "@ana: hola" the colon is
            // at 4, so substring(1, 4) gives "ana".
            int posicionCaracterArroba = mensaje.indexOf("@");
            int posicionCaracterDosPuntos = mensaje.indexOf(":");
            String nombreUsuario = mensaje.substring(posicionCaracterArroba + 1, posicionCaracterDosPuntos);

            // The plain style applies when the mention names someone else, or when the current
            // user sent the message. So "@ana: hola" is highlighted only on ana's screen, and only
            // when someone other than ana sent it.
            if (!sharedPrefDatosUsuario.getString("nombre", "").equals(nombreUsuario) || sharedPrefDatosUsuario.getString("nombre", "").equals(mensajesPublicos.getNombre())) {
                mensajesPublicos.setTextColorNombre(Color.parseColor("#212121"));
                mensajesPublicos.setTypeface(Typeface.BOLD);
                mensajesPublicos.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else {
                mensajesPublicos.setTextColorNombre(Color.parseColor("#2daac6"));
                mensajesPublicos.setTypeface(Typeface.BOLD_ITALIC);
                mensajesPublicos.setBackgroundColor(Color.parseColor("#FFD1EDEB"));
            }
        } else {
            mensajesPublicos.setTextColorNombre(Color.parseColor("#212121"));
            mensajesPublicos.setTypeface(Typeface.BOLD);
            mensajesPublicos.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        // The style is stored on the model before insertion, so a recycled row that is bound again
        // shows the same look.
        this.listMensajePublicos.add(mensajesPublicos);
        // Only the new last index is notified, which matches an append.
        this.notifyItemInserted(listMensajePublicos.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mensaje_publico, parent, false);
        return new MensajePublicoAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MensajePublicoAdapter.ViewHolder holder, int position) {
        // Copies the name colour, background and typeface that addMensaje already chose; nothing
        // is recalculated during binding.
        holder.nombre.setText(listMensajePublicos.get(position).getNombre());
        holder.mensaje.setText(listMensajePublicos.get(position).getMensaje());
        holder.nombre.setTextColor(listMensajePublicos.get(position).getTextColorNombre());
        holder.cardView.setBackgroundColor(listMensajePublicos.get(position).getBackgroundColor());
        // A null Typeface with the stored style keeps the default font family and applies BOLD or
        // BOLD_ITALIC as chosen in addMensaje.
        holder.nombre.setTypeface(null, listMensajePublicos.get(position).getTypeface());

        // The listener is replaced on every bind. It reads the name from the card's views, so a
        // recycled card acts on the message it currently shows.
        seleccionarNombreUsuario(holder);
    }

    @Override
    public int getItemCount() {
        return listMensajePublicos.size();
    }

    /**
     * Caches the name, message and card views from item_mensaje_publico so that binding does not
     * look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nombre, mensaje;
        CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            mensaje = itemView.findViewById(R.id.mensaje);
            nombre = itemView.findViewById(R.id.nombre);
            cardView = itemView.findViewById(R.id.cardViewMensajePublico);
        }
    }

    /**
     * Attaches the tap menu to a card. The name is read back from the view tree rather than from
     * the list, so the listener needs no position.
     */
    private void seleccionarNombreUsuario(MensajePublicoAdapter.ViewHolder holder) {
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CardView cardViewUsuario = (CardView) v;
                // These casts require the card's first child to be a RelativeLayout whose first
                // child is the name TextView; any other layout order throws ClassCastException
                // when the card is tapped.
                RelativeLayout relativeLayoutMensajePublico = (RelativeLayout) cardViewUsuario.getChildAt(0);
                TextView nombreUsuarioSeleccionado = (TextView) relativeLayoutMensajePublico.getChildAt(0);
                String nombreUsuario = sharedPrefDatosUsuario.getString("nombre", "");

                // The menu opens only when the displayed name does not equal the current user's
                // stored name, so tapping your own messages does nothing.
                if (!nombreUsuarioSeleccionado.getText().equals(nombreUsuario)) {
                    final String[] items = {"Chat privado", "Nombrar", "Bloquear usuario"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getRootView().getContext());
                    // The title shows the tapped name in bold, in the accent colour, through
                    // Html.fromHtml.
                    builder.setTitle(Html.fromHtml("<font color = '#2daac6'><b>" + nombreUsuarioSeleccionado.getText() + "</b></font>"))
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the index into items: 0 opens a private chat, 1
                                    // writes a mention, 2 blocks the user.
                                    switch (which) {
                                        case 0:
                                            iniciarConversacionPrivadaActivity(nombreUsuarioSeleccionado);

                                            break;
                                        case 1:
                                            nombrarUsuarioChatPublico(nombreUsuarioSeleccionado);
                                            break;
                                        case 2:
                                            bloquearUsuario(nombreUsuarioSeleccionado);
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

                }
            }
        });
    }

    /**
     * Turns the tapped name into a user id, then runs two block checks in order: first whether the
     * current user blocked the other, then whether the other blocked the current user. Each read
     * starts inside the previous callback, so the activity launches only after both reads find no
     * entry.
     */
    private void iniciarConversacionPrivadaActivity(View view) {
        TextView nombreUsuarioSeleccionado = (TextView) view;
        databaseReferenceUsuariosConectados.orderByChild("nombreUsuario").equalTo(nombreUsuarioSeleccionado.getText().toString()).addListenerForSingleValueEvent(new ValueEventListener() {
            // Kept as a field of the listener so the nested callbacks can read the id assigned in
            // onDataChange.
            String idUsuarioReceptor;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // When several connected entries share the name, only the first match is used.
                    UsuarioConectado usuarioConectado = dataSnapshot.getChildren().iterator().next().getValue(UsuarioConectado.class);
                    idUsuarioReceptor = usuarioConectado.getIdUsuario();
                    // A null id ends the flow without showing any message.
                    if (idUsuarioReceptor != null) {
                        databaseReferenceUsuariosBloqueados.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(idUsuarioReceptor).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot2) {
                                if (!dataSnapshot2.exists()) {
                                    databaseReferenceUsuariosBloqueados.child(idUsuarioReceptor).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot snapshotUsuariosBloqueados) {
                                            if (!snapshotUsuariosBloqueados.exists()) {
                                                Intent intent = new Intent(view.getContext(), ConversacionPrivadaActivity.class);
                                                // ConversacionPrivadaActivity receives the partner's
                                                // id under the key ID_USUARIO.
                                                intent.putExtra("ID_USUARIO", idUsuarioReceptor);
                                                view.getContext().startActivity(intent);
                                            } else {
                                                Toast.makeText(context, "Este usuario te ha bloqueado", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                } else {
                                    Toast.makeText(context, "Bloqueaste a este usuario", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                } else {
                    // If no node under UsuariosConectados has this name, the user is reported as
                    // having logged out.
                    Toast.makeText(context, "El usuario cerró sesión", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void nombrarUsuarioChatPublico(View view) {
        TextView nombreUsuarioSeleccionado = (TextView) view;
        editTextEscribirChat.setText("@" + nombreUsuarioSeleccionado.getText().toString() + ": ");
        editTextEscribirChat.setSelection(editTextEscribirChat.getText().length());
    }

    /**
     * Deletes the current user's copy of the conversation with the given user. Files in Storage
     * for image messages (tipoMensaje 2) are deleted first, then the whole Chat privado/{own
     * id}/{partner id} node is removed. The Storage deletions are started without waiting for
     * their result, and the node removal does not depend on them.
     */
    private void eliminarConversacionPrivada(String idUsuarioBloqueado) {
        databaseReferenceChatPrivado.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(idUsuarioBloqueado).addListenerForSingleValueEvent(new ValueEventListener() {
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
     * Looks the name up among connected users. If it is found, records a block under
     * UsuariosBloqueados/{own id}/{their id} holding the blocked name, then clears the private
     * conversation. If the name is not connected, nothing is written.
     */
    private void bloquearUsuario(View view) {
        TextView nombreUsuarioSeleccionado = (TextView) view;
        databaseReferenceUsuariosConectados.orderByChild("nombreUsuario").equalTo(nombreUsuarioSeleccionado.getText().toString() + "").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    UsuarioConectado usuarioBlock = dataSnapshot.getChildren().iterator().next().getValue(UsuarioConectado.class);
                    Map<String, Object> usuariosBloqueados = new HashMap<>();
                    usuariosBloqueados.put("nombreUsuarioBloqueado", nombreUsuarioSeleccionado.getText() + "");

                    // setValue replaces the entry, so blocking the same user twice leaves one
                    // identical record. This is the path that the first check in
                    // iniciarConversacionPrivadaActivity reads.
                    databaseReferenceUsuariosBloqueados.child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + usuarioBlock.getIdUsuario()).setValue(usuariosBloqueados);
                    eliminarConversacionPrivada(usuarioBlock.getIdUsuario());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
