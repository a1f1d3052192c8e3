package com.jalrivia.byechat.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalrivia.byechat.Adapters.MensajePrivadoAdapter;
import com.jalrivia.byechat.Models.MensajePrivado;
import com.jalrivia.byechat.Models.UsuarioConectado;
import com.jalrivia.byechat.R;

public class ConversacionPrivadaActivity extends AppCompatActivity {
    private String idUsuarioActual, idUsuarioReceptor;

    private RecyclerView recyclerViewMensajes;
    private MensajePrivadoAdapter mensajePrivadoAdapter;
    private EditText editTextMensaje;

    private DatabaseReference databaseReferenceChatPrivado;
    private DatabaseReference databaseReferenceUsuariosConectados;
    private DatabaseReference databaseReferenceUsuariosBloqueados;
    private ChildEventListener childEventListenerMensajes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversacion_privada);

        idUsuarioActual = FirebaseAuth.getInstance().getCurrentUser().getUid();
        idUsuarioReceptor = getIntent().getStringExtra("ID_USUARIO");

        databaseReferenceChatPrivado = FirebaseDatabase.getInstance().getReference("Chat privado");
        databaseReferenceUsuariosConectados = FirebaseDatabase.getInstance().getReference("UsuariosConectados");
        databaseReferenceUsuariosBloqueados = FirebaseDatabase.getInstance().getReference("UsuariosBloqueados");

        // El título es el nombre del otro usuario.
        databaseReferenceUsuariosConectados.child(idUsuarioReceptor).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                UsuarioConectado usuarioReceptor = dataSnapshot.getValue(UsuarioConectado.class);
                if (usuarioReceptor != null) {
                    setTitle(usuarioReceptor.getNombreUsuario());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        recyclerViewMensajes = findViewById(R.id.recyclerViewMensajesPrivados);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(true);
        recyclerViewMensajes.setLayoutManager(linearLayoutManager);
        mensajePrivadoAdapter = new MensajePrivadoAdapter(this);
        recyclerViewMensajes.setAdapter(mensajePrivadoAdapter);

        editTextMensaje = findViewById(R.id.editTextMensajePrivado);
        ImageButton btnEnviarMensaje = findViewById(R.id.btnEnviarMensajePrivado);
        btnEnviarMensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mensaje = editTextMensaje.getText().toString().trim();
                if (!mensaje.equals("")) {
                    editTextMensaje.setText("");
                    enviarMensaje(new MensajePrivado(idUsuarioActual, mensaje, 1));
                }
            }
        });

        recibirMensajes();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        databaseReferenceChatPrivado.child(idUsuarioActual).child(idUsuarioReceptor).removeEventListener(childEventListenerMensajes);
    }

    private void recibirMensajes() {
        childEventListenerMensajes = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                mensajePrivadoAdapter.addMensaje(dataSnapshot.getValue(MensajePrivado.class));
                recyclerViewMensajes.scrollToPosition(mensajePrivadoAdapter.getItemCount() - 1);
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
        databaseReferenceChatPrivado.child(idUsuarioActual).child(idUsuarioReceptor).addChildEventListener(childEventListenerMensajes);
    }

    // El mensaje va a la copia de cada usuario, salvo si el otro me bloqueó o desactivó los chats privados.
    private void enviarMensaje(final MensajePrivado mensajePrivado) {
        databaseReferenceUsuariosBloqueados.child(idUsuarioReceptor).child(idUsuarioActual).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot snapshotUsuarioBloqueado) {
                databaseReferenceUsuariosConectados.child(idUsuarioReceptor).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshotUsuarioReceptor) {
                        UsuarioConectado usuarioReceptor = snapshotUsuarioReceptor.getValue(UsuarioConectado.class);
                        if (snapshotUsuarioBloqueado.exists() || usuarioReceptor == null || !usuarioReceptor.isChatPrivadoActivado()) {
                            mensajePrivadoAdapter.addMensaje(new MensajePrivado("byechat",
                                    "Este usuario no recibe tus mensajes privados", 1));
                        } else {
                            String idMensaje = databaseReferenceChatPrivado.push().getKey();
                            databaseReferenceChatPrivado.child(idUsuarioActual).child(idUsuarioReceptor).child(idMensaje).setValue(mensajePrivado);
                            databaseReferenceChatPrivado.child(idUsuarioReceptor).child(idUsuarioActual).child(idMensaje).setValue(mensajePrivado);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
