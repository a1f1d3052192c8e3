/*
 * Implements the public chat by fan-out: the sender writes one copy of each message into every
 * connected user's own inbox under "Chat publico/<uid>", and each client listens only to its own
 * inbox. A child listener on UsuariosConectados keeps listaIdUsuariosConectados in step with who
 * is connected, and the send button iterates that list. Incoming messages are appended to
 * MensajePublicoAdapter, and two scroll hooks keep the newest message visible when items arrive or
 * when the list shrinks. Both database listeners are attached in onViewCreated and detached in
 * onDestroy.
 */
package com.jalrivia.byechat.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jalrivia.byechat.Activities.ChatActivity;
import com.jalrivia.byechat.Adapters.MensajePublicoAdapter;
import com.jalrivia.byechat.Models.MensajePublico;
import com.jalrivia.byechat.Models.UsuarioConectado;
import com.jalrivia.byechat.R;

import java.util.ArrayList;

public class ChatPublicoFragment extends Fragment {

    private View header;

    private RecyclerView recyclerViewListaMensajes;
    private MensajePublicoAdapter mensajePublicoAdapter;

    private NavigationView navigationView;
    /**
     * The sender name attached to each outgoing message is read from this TextView in the
     * activity's navigation header, not from the database.
     */
    private TextView nombreUsuarioNavigation;

    private EditText editTextMensaje;
    private ImageButton imageButtonSendMessage;

    private DatabaseReference databaseReferenceMensajes;
    private DatabaseReference databaseReferenceUsuarios;
    /**
     * Filled by onChildAdded and pruned by onChildRemoved. Firebase delivers callbacks on the main
     * thread, the same thread as the send click, so the list is not modified while the send loop
     * iterates it.
     */
    private ArrayList<String> listaIdUsuariosConectados;

    private ChildEventListener childEventListenerRecibirMensajes;
    private ChildEventListener childEventListenerUsuarios;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getActivity().setTitle("Chat público");

        // Para ocultar el teclado cuando se selecciona esta opción en el menú lateral.
        ChatActivity.hideKeyboard(getContext());

        return inflater.inflate(R.layout.fragment_chat_publico, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerViewListaMensajes = view.findViewById(R.id.recyclerViewMensajes);
        editTextMensaje = view.findViewById(R.id.editTextChatEscribir);
        imageButtonSendMessage = view.findViewById(R.id.sendMessage);

        // Looks the view up in the hosting activity, so the activity layout must contain nav_view
        // with a header at index 0 holding nombre_usuario_navigation.
        navigationView = getActivity().findViewById(R.id.nav_view);
        // Obtener el contenedor del header donde se muestra el nombre del usuario.
        header = navigationView.getHeaderView(0);
        nombreUsuarioNavigation = header.findViewById(R.id.nombre_usuario_navigation);

        databaseReferenceMensajes = FirebaseDatabase.getInstance().getReference(
                "Chat publico");
        // Referencia para saber los id de todos los usuarios conectados
        // y así poder enviar el mensaje a chat de cada uno de ellos.
        databaseReferenceUsuarios = FirebaseDatabase.getInstance().getReference(
                        "UsuariosConectados");
        // Lista de id usuarios conectados.
        listaIdUsuariosConectados = new ArrayList<>();
        // onChildAdded fires once for each existing child and then for later arrivals, so the list
        // ends up holding every user already connected plus those who join.
        insertarIdUsuariosConectados();

        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewListaMensajes.setLayoutManager(linearLayoutManager);
        // Lista vacía de mensajes.
        mensajePublicoAdapter = new MensajePublicoAdapter(getActivity().getApplicationContext(),
                    editTextMensaje);
        recyclerViewListaMensajes.setAdapter(mensajePublicoAdapter);

        // Both scroll hooks are installed before recibirMensaje attaches the inbox listener, so
        // messages already in the inbox also trigger the scroll to the end.
        verUltimoMensajeConTecladoDesplegado();

        verUltimoMensajeEnviado();

        // Botón para enviar un mensaje.
        enviarMensaje();
        // Recibimos el mensaje.
        recibirMensaje();
    }

    /**
     * Each added child is read as UsuarioConectado and its idUsuario is appended. Each removed
     * child drops that id. Changes inside an existing child are ignored, so an edited idUsuario is
     * not picked up.
     */
    private void insertarIdUsuariosConectados() {
        childEventListenerUsuarios = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                UsuarioConectado usuarioConectado = dataSnapshot.getValue(UsuarioConectado.class);
                if (usuarioConectado != null) {
                    listaIdUsuariosConectados.add(usuarioConectado.getIdUsuario());
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                UsuarioConectado usuarioConectado = dataSnapshot.getValue(UsuarioConectado.class);
                if (usuarioConectado != null) {
                    // Eliminamos el id del usuario desconectado de la lista
                    // de usuarios conectados.
                    listaIdUsuariosConectados.remove(usuarioConectado.getIdUsuario());
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        databaseReferenceUsuarios.addChildEventListener(childEventListenerUsuarios);
    }

    /**
     * On every insert it scrolls to getItemCount() - 1 rather than to positionStart, so the view
     * always jumps to the final item wherever the insert landed.
     */
    private void verUltimoMensajeEnviado() {


        mensajePublicoAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                recyclerViewListaMensajes.scrollToPosition(mensajePublicoAdapter.getItemCount() - 1);
            }
        });
    }

    private void verUltimoMensajeConTecladoDesplegado() {
        recyclerViewListaMensajes.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // bottom < oldBottom means the list got shorter, as when the soft keyboard opens.
                // The 100 ms delay lets the resize settle before the smooth scroll to the last
                // item.
                if (bottom < oldBottom) {
                    recyclerViewListaMensajes.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerViewListaMensajes.smoothScrollToPosition(
                                    recyclerViewListaMensajes.getAdapter().getItemCount() - 1);
                        }
                    }, 100);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            // The inbox listener is removed from the same uid path it was added to; that path is
            // worked out again here from the current user.
            databaseReferenceMensajes.child(firebaseUser.getUid()).removeEventListener(
                    childEventListenerRecibirMensajes);
        }
        // Eliminar oyente de Childs de usuarios conectados.
        databaseReferenceUsuarios.removeEventListener(childEventListenerUsuarios);
    }

    private void enviarMensaje() {
        imageButtonSendMessage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is trimmed, so input made only of whitespace sends nothing and
                        // leaves the field unchanged.
                        String mensaje = editTextMensaje.getText().toString().trim();
                        if (!mensaje.equals("")) {
                            // The field is cleared before the writes start, so the user can type
                            // the next message at once.
                            editTextMensaje.setText("");
                            enviarMensajeATodos(mensaje);
                        }
                    }
                });
    }

    /**
     * Makes one push() per connected id, so a message sent while N users are connected creates N
     * separate nodes with separate keys. The sender sees its own message only if its own id is in
     * the list.
     */
    private void enviarMensajeATodos(String mensaje) {
        for (String idUsuario : listaIdUsuariosConectados) {
            if (idUsuario != null) {
                // Each copy carries the sender's uid, the name shown in the navigation header and
                // the trimmed text.
                databaseReferenceMensajes.child(idUsuario).push()
                        .setValue(new MensajePublico(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                                nombreUsuarioNavigation.getText().toString(), mensaje));
            }
        }
    }

    /**
     * Listens only to this user's inbox. onChildAdded fires for every message already stored there
     * as well as for new ones, so opening the fragment again replays the inbox in push-key order
     * before live messages.
     */
    private void recibirMensaje() {
        childEventListenerRecibirMensajes = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                MensajePublico mensajePublico = dataSnapshot.getValue(MensajePublico.class);

                if (mensajePublico != null) {
                    mensajePublicoAdapter.addMensaje(mensajePublico);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            databaseReferenceMensajes.child(firebaseUser.getUid()).addChildEventListener(
                    childEventListenerRecibirMensajes);
        }
    }
}
