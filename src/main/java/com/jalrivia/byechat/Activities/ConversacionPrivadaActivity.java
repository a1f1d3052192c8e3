/*
 * Shows a one-to-one chat between the signed-in user and the user whose id arrives in the
 * "ID_USUARIO" extra, and sends text or image messages to them. Each user keeps their own copy of
 * the conversation under "Chat privado"/own id/other id. A child listener on the current user's
 * copy feeds MensajePrivadoAdapter, and each send writes the same message under the same push key
 * into both copies. Before sending, enviarMensaje checks "UsuariosBloqueados" and the receiver's
 * record in "UsuariosConectados". An image goes through three steps: the sender copies the file
 * locally and writes the message with url "cargando", then uploads it and writes the URL, and
 * finally the receiver downloads it and sets imagenDescargada.
 */
package com.jalrivia.byechat.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.jalrivia.byechat.Adapters.MensajePrivadoAdapter;
import com.jalrivia.byechat.Models.MensajePrivado;
import com.jalrivia.byechat.Models.UsuarioConectado;
import com.jalrivia.byechat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConversacionPrivadaActivity extends AppCompatActivity {
    /**
     * Request code that ties the picker started from the image button to the check in
     * onActivityResult.
     */
    private static final int CODIGO_ELEGIR_IMAGEN = 1;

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

        // Precondition: a Firebase user is signed in; getCurrentUser() is null otherwise.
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
        // Stacking from the end keeps the newest messages at the bottom, next to the input field.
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
                // Empty input after trimming is ignored. The field is cleared before the
                // asynchronous send, so a second tap finds it empty and sends nothing.
                if (!mensaje.equals("")) {
                    editTextMensaje.setText("");
                    // Type 1 marks a text message, as listed in MensajePrivado.
                    enviarMensaje(new MensajePrivado(idUsuarioActual, mensaje, 1));
                }
            }
        });

        ImageButton btnEnviarImagen = findViewById(R.id.btnEnviarImagen);
        btnEnviarImagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, CODIGO_ELEGIR_IMAGEN);
            }
        });

        // Listening starts only after the adapter exists, because every stored message arrives
        // through onChildAdded and is written straight into it.
        recibirMensajes();
    }

    // La imagen elegida se guarda en "ByeChat Imagenes/", donde la busca MensajePrivadoAdapter, y se envía.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result for any other request code, sends nothing.
        if (requestCode == CODIGO_ELEGIR_IMAGEN && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            // Type 2 with null text marks an image message; "cargando" is its url until the upload
            // writes the real one.
            MensajePrivado mensajePrivado = new MensajePrivado(idUsuarioActual, null, 2);
            mensajePrivado.setUrlImagen("cargando");
            // A fresh push key gives the image a unique file name. This is not the key the message
            // is stored under, which enviarMensaje pushes separately. onChildChanged finds the row
            // by this name.
            mensajePrivado.setNombreImagen(databaseReferenceChatPrivado.push().getKey());
            String tipoImagen = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            // The extension comes from the URI when it has one, otherwise from the MIME type. For
            // example, a content URI with no extension and type image/png gives "png".
            mensajePrivado.setTipoImagen(tipoImagen.equals("") ? getContentResolver().getType(uri).replace("image/", "") : tipoImagen);
            File archivo = archivoImagen(mensajePrivado);
            // Creates the "ByeChat Imagenes" folder on external storage if it does not exist yet.
            archivo.getParentFile().mkdirs();
            try (InputStream entrada = getContentResolver().openInputStream(uri);
                 OutputStream salida = new FileOutputStream(archivo)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB blocks until read returns -1 at end of stream; both streams are
                // closed when the try block exits.
                for (int leidos; (leidos = entrada.read(buffer)) != -1; ) {
                    salida.write(buffer, 0, leidos);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // If the local copy fails, the message is not sent.
                return;
            }
            enviarMensaje(mensajePrivado);
        }
    }

    // El archivo de la imagen de un mensaje en "ByeChat Imagenes/": aquí se guarda y aquí la busca MensajePrivadoAdapter.
    public static File archivoImagen(MensajePrivado mensajePrivado) {
        // Wrapping the name in a File and taking getName() keeps only the part after the last "/".
        // For example, name "k1" and type "png" give ByeChat Imagenes/k1.png.
        return new File(new File(Environment.getExternalStorageDirectory(), "ByeChat Imagenes"),
                new File(mensajePrivado.getNombreImagen() + "." + mensajePrivado.getTipoImagen()).getName());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like back and returns to the previous screen.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener from the same path it was added to, so no more callbacks reach the
        // adapter once the screen is gone.
        databaseReferenceChatPrivado.child(idUsuarioActual).child(idUsuarioReceptor).removeEventListener(childEventListenerMensajes);
    }

    private void recibirMensajes() {
        childEventListenerMensajes = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                MensajePrivado mensajePrivado = dataSnapshot.getValue(MensajePrivado.class);
                mensajePrivadoAdapter.addMensaje(mensajePrivado);
                // getItemCount() - 1 is the row just added, so the list follows each new message.
                recyclerViewMensajes.scrollToPosition(mensajePrivadoAdapter.getItemCount() - 1);
                // Any listed message may be an image still waiting to be fetched; descargarImagen
                // decides whether to fetch it.
                descargarImagen(dataSnapshot.getRef(), mensajePrivado);
            }

            // Solo cambian las imágenes: primero llega su URL y después, en quien la recibe, imagenDescargada.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                MensajePrivado mensajePrivado = dataSnapshot.getValue(MensajePrivado.class);
                // The adapter finds the row by nombreImagen, which is the same in both copies. A
                // result of -1 means the row is not listed, and the list is left unchanged.
                int posicion = mensajePrivadoAdapter.getMensajePosition(mensajePrivado.getNombreImagen());
                if (posicion != -1) {
                    // The adapter's own list entry is replaced in place, then only that row is
                    // redrawn.
                    mensajePrivadoAdapter.listMensajesPrivados.set(posicion, mensajePrivado);
                    mensajePrivadoAdapter.notifyItemChanged(posicion);
                }
                // On the receiver's side, the change that brings the URL is what starts the
                // download.
                descargarImagen(dataSnapshot.getRef(), mensajePrivado);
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
        // Only the current user's copy is read. Its path is own id then other id, the mirror of
        // the second write in escribirEnLasDosCopias.
        databaseReferenceChatPrivado.child(idUsuarioActual).child(idUsuarioReceptor).addChildEventListener(childEventListenerMensajes);
    }

    // El mensaje va a la copia de cada usuario, salvo si el otro me bloqueó o desactivó los chats privados.
    private void enviarMensaje(final MensajePrivado mensajePrivado) {
        // Looks for the current user inside the receiver's own block list, which tells whether the
        // receiver blocked the sender.
        databaseReferenceUsuariosBloqueados.child(idUsuarioReceptor).child(idUsuarioActual).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot snapshotUsuarioBloqueado) {
                databaseReferenceUsuariosConectados.child(idUsuarioReceptor).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshotUsuarioReceptor) {
                        UsuarioConectado usuarioReceptor = snapshotUsuarioReceptor.getValue(UsuarioConectado.class);
                        // A block entry, a missing receiver record or private chat switched off
                        // each stop the send. The notice is only added to the local adapter and is
                        // not written to the database, so it is gone when the screen is reopened.
                        if (snapshotUsuarioBloqueado.exists() || usuarioReceptor == null || !usuarioReceptor.isChatPrivadoActivado()) {
                            mensajePrivadoAdapter.addMensaje(new MensajePrivado("byechat",
                                    "Este usuario no recibe tus mensajes privados", 1));
                        } else {
                            // One key serves both copies, so later writes to urlImagen and
                            // imagenDescargada reach the same message in each copy.
                            String idMensaje = databaseReferenceChatPrivado.push().getKey();
                            escribirEnLasDosCopias(idMensaje, mensajePrivado);
                            if (mensajePrivado.getTipoMensaje() == 2) {
                                // The upload starts after the message with "cargando" is written,
                                // so both sides first see a pending image.
                                subirImagen(idMensaje, mensajePrivado);
                            }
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

    private void escribirEnLasDosCopias(String ruta, Object valor) {
        // ruta may be a message id or a deeper path such as id + "/urlImagen". The two setValue
        // calls are independent writes.
        databaseReferenceChatPrivado.child(idUsuarioActual).child(idUsuarioReceptor).child(ruta).setValue(valor);
        databaseReferenceChatPrivado.child(idUsuarioReceptor).child(idUsuarioActual).child(ruta).setValue(valor);
    }

    // Sube la imagen y pone su URL en las dos copias del mensaje, que hasta entonces dicen "cargando".
    private void subirImagen(final String idMensaje, MensajePrivado mensajePrivado) {
        File archivo = archivoImagen(mensajePrivado);
        // Stored under "Imagenes/" with the same file name used locally, for example
        // Imagenes/k1.png.
        final StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("Imagenes/" + archivo.getName());
        storageReference.putFile(Uri.fromFile(archivo)).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL is requested inside the upload's success callback, after the
                // file is in storage.
                storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        escribirEnLasDosCopias(idMensaje + "/urlImagen", uri.toString());
                    }
                });
            }
        });
    }

    // Una imagen recibida y ya subida se descarga a "ByeChat Imagenes/" y se marca imagenDescargada.
    private void descargarImagen(final DatabaseReference referenciaMensaje, MensajePrivado mensajePrivado) {
        // Downloads only when all four conditions hold: it is an image message, it is not yet
        // downloaded, it is already uploaded (url no longer "cargando"), and it was sent by the
        // other user. The sender already has the file locally.
        if (mensajePrivado.getTipoMensaje() == 2 && !mensajePrivado.isImagenDescargada()
                && !mensajePrivado.getUrlImagen().equals("cargando") && !mensajePrivado.getIdUsuarioRemitente().equals(idUsuarioActual)) {
            File archivo = archivoImagen(mensajePrivado);
            archivo.getParentFile().mkdirs();
            FirebaseStorage.getInstance().getReferenceFromUrl(mensajePrivado.getUrlImagen()).getFile(archivo)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // Writes the flag into the copy the message was read from. This fires
                            // onChildChanged again, and the flag check above then prevents a
                            // second download.
                            referenciaMensaje.child("imagenDescargada").setValue(true);
                        }
                    });
        }
    }
}
