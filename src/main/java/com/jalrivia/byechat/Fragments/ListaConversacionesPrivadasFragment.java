/*
 * Lists the current user's private conversations, one row per partner id stored under "Chat
 * privado/<uid>". A child listener on that node builds a preview of the last message for each
 * partner. It then makes a one-shot read of the partner's UsuarioConectado record to fill in name,
 * age and gender before adding the row to ChatPrivadoAdapter. Later changes update the preview of
 * an existing row, removals delete the row, and tapping a row opens ConversacionPrivadaActivity
 * with the partner id. As on the help screen, the int under "sda" chooses between layouts with and
 * without a banner ad.
 */
package com.jalrivia.byechat.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalrivia.byechat.Activities.ChatActivity;
import com.jalrivia.byechat.Activities.ConversacionPrivadaActivity;
import com.jalrivia.byechat.Adapters.ChatPrivadoAdapter;
import com.jalrivia.byechat.Models.ConversacionPrivada;
import com.jalrivia.byechat.Models.UsuarioConectado;
import com.jalrivia.byechat.R;

public class ListaConversacionesPrivadasFragment extends Fragment implements ChatPrivadoAdapter.OnItemClicked{

    /**
     * Kept as a field so that onDestroyView can detach the same listener instance it attached.
     */
    ChildEventListener childEventListenerNuevaConversacion;

    ChatPrivadoAdapter chatPrivadoAdapter;
    RecyclerView recyclerViewConversacionesPrivadas;
    DatabaseReference dbReferenceListaConversacionesPrivadas;
    DatabaseReference dbReferenceUsuariosConectados;

    /**
     * Defaults to 1; any value other than 9229 selects the layout with the banner.
     */
    int publicidadActiva = 1;
    SharedPreferences sharedPrefPagoRealizado;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getActivity().setTitle("Conversaciones");

        sharedPrefPagoRealizado = getActivity().getSharedPreferences("sda", Context.MODE_PRIVATE);
        publicidadActiva = sharedPrefPagoRealizado.getInt("sda", 1);

        // Para ocultar el teclado cuando se selecciona esta opción en el menú lateral.
        ChatActivity.hideKeyboard(getContext());

        View vistaConversacionesPrivadas;
        if (publicidadActiva != 9229) {
            vistaConversacionesPrivadas = inflater.inflate(R.layout.fragment_lista_chat_privado, container, false);
        } else {
            vistaConversacionesPrivadas =
                    inflater.inflate(R.layout.fragment_lista_chat_privado_sin_ads, container, false);
        }
        return vistaConversacionesPrivadas;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (publicidadActiva != 9229) {
            AdView mAdview = view.findViewById(R.id.adViewConversacionesPrivadas);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdview.loadAd(adRequest);
        }
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Later calls on this reference in this fragment assume it was set here, which needs a
        // signed-in user.
        if (firebaseUser != null) {
            dbReferenceListaConversacionesPrivadas = FirebaseDatabase.getInstance()
                    .getReference("Chat privado/" + firebaseUser.getUid());
        }
        dbReferenceUsuariosConectados = FirebaseDatabase.getInstance()
                .getReference("UsuariosConectados");
        recyclerViewConversacionesPrivadas = view.findViewById(R.id.recyclerViewConversacionesPrivadas);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewConversacionesPrivadas.setLayoutManager(linearLayoutManager);
        // The listener is attached before the adapter exists. This works because Firebase posts
        // onChildAdded to the main thread after onViewCreated returns, and by then
        // chatPrivadoAdapter is set.
        insertarConversacionPrivada();
        chatPrivadoAdapter = new ChatPrivadoAdapter(getActivity().getApplicationContext());
        recyclerViewConversacionesPrivadas.setAdapter(chatPrivadoAdapter);
        // Row taps come back to this fragment through the OnItemClicked interface.
        chatPrivadoAdapter.setOnClick(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerViewConversacionesPrivadas.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching when the view is destroyed matches the view's lifetime, so a recreated view
        // attaches a fresh listener instead of stacking a second one.
        dbReferenceListaConversacionesPrivadas.removeEventListener(childEventListenerNuevaConversacion);
    }

    private void insertarConversacionPrivada() {

        childEventListenerNuevaConversacion = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshotChildAgregado, String s) {
                // The child key is the partner's user id, and its children are the messages
                // exchanged with that partner.
                String idUsuarioRemitente = snapshotChildAgregado.getKey();
                String ultimoMensajeTemp = "";
                // Recorremos los mensajes y nos quedamos con el último enviado o recibido.
                for (DataSnapshot snapshotAux : snapshotChildAgregado.getChildren()) {
                    ultimoMensajeTemp = snapshotAux.child("tipoMensaje").getValue().toString()
                            .equals("1") ? snapshotAux.child("mensaje")
                            .getValue().toString() : "Imagen";

                }
                // Newlines become spaces, and then anything longer than 35 characters is cut to
                // its first 35 plus "...". For example, a 50-character message becomes a
                // 38-character preview.
                String ultimoMensaje = ultimoMensajeTemp.replaceAll("\n", " ");
                if (ultimoMensaje.length() > 35) {
                    ultimoMensaje = ultimoMensaje.substring(0, 35) + "...";
                }
                final String ultimoMensajeTemp2 = ultimoMensaje;
                // Acceso a la referencia de UsuariosConectados para obtener la
                // información extra del usuario remitente (nombreUsuario, edad, género, etc)
                dbReferenceUsuariosConectados.child(idUsuarioRemitente).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshotUsuariosConectados) {
                        UsuarioConectado usuarioConectado = snapshotUsuariosConectados.getValue(UsuarioConectado.class);
                        if (usuarioConectado != null) {
                            // A row is added only when the partner's record holds all four fields.
                            // A partner no longer under UsuariosConectados gives a null value and
                            // gets no row.
                            if (snapshotUsuariosConectados.hasChild("idUsuario") &&
                                        snapshotUsuariosConectados.hasChild("nombreUsuario") &&
                                        snapshotUsuariosConectados.hasChild("genero") &&
                                        snapshotUsuariosConectados.hasChild("edad")) {
                                // "Masculino" maps to "Hombre", "Femenino" to "Mujer", and any
                                // other value to "Otro".
                                String generoTemp = "Otro";
                                if (usuarioConectado.getGenero().equals("Masculino")) {
                                    generoTemp = "Hombre";
                                } else if (usuarioConectado.getGenero().equals("Femenino")) {
                                    generoTemp = "Mujer";
                                }
                                ConversacionPrivada conversacionPrivada =
                                        new ConversacionPrivada(
                                                usuarioConectado.getIdUsuario(),
                                                usuarioConectado.getNombreUsuario(),
                                                usuarioConectado.getEdad(),
                                                generoTemp,
                                                ultimoMensajeTemp2);
                                chatPrivadoAdapter.addConversacion(conversacionPrivada);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onChildChanged(DataSnapshot snapshotChildAgregado, String s) {
                // Rebuilds the preview exactly as onChildAdded does. If the partner has no row
                // yet, because its profile read failed the field check or has not returned, the
                // change is dropped.
                String idUsuarioRemitente = snapshotChildAgregado.getKey();
                String ultimoMensajeTemp = "";
                // Recorremos los mensajes y nos quedamos con el último enviado o recibido.
                for (DataSnapshot snapshotAux : snapshotChildAgregado.getChildren()) {
                    ultimoMensajeTemp = snapshotAux.child("tipoMensaje").getValue().toString()
                            .equals("1") ? snapshotAux.child("mensaje")
                            .getValue().toString() : "Imagen";

                }
                String ultimoMensaje = ultimoMensajeTemp.replaceAll("\n", " ");
                if (ultimoMensaje.length() > 35) {
                    ultimoMensaje = ultimoMensaje.substring(0, 35) + "...";
                }
                if (idUsuarioRemitente != null) {
                    int posicion = chatPrivadoAdapter.getConversacionPosition(idUsuarioRemitente);
                    if (posicion != -1) {
                        // Writes straight into the adapter's public list, then redraws only that
                        // position.
                        chatPrivadoAdapter.listConversacionesPrivadas.get(posicion).setUltimoMensaje(ultimoMensaje);
                        chatPrivadoAdapter.notifyItemChanged(posicion);
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshotChildeliminado) {
                String idUsuarioRemitente = snapshotChildeliminado.getKey();
                if (idUsuarioRemitente != null) {
                    int posicion = chatPrivadoAdapter.getConversacionPosition(idUsuarioRemitente);
                    if (posicion != -1) {
                        // Removes the row by position and then refreshes the whole list.
                        chatPrivadoAdapter.listConversacionesPrivadas.remove(posicion);
                        chatPrivadoAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onChildMoved(DataSnapshot snapshotChildMovido, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        dbReferenceListaConversacionesPrivadas.addChildEventListener(childEventListenerNuevaConversacion);
    }

    @Override
    public void onItemClick(ConversacionPrivada conversacionPrivada) {
        Intent intent = new Intent(getContext(), ConversacionPrivadaActivity.class);
        // Only the partner id is passed, under the extra name ID_USUARIO.
        intent.putExtra("ID_USUARIO",conversacionPrivada.getIdUsuarioRemitente());
        startActivity(intent);
    }
}
