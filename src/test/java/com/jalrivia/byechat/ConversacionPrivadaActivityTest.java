/*
 * Tests for the private conversation screen. abrirConversacionConLuis logs Ana in, keeps her uid,
 * writes Luis's record and opens ConversacionPrivadaActivity with ID_USUARIO "luis". Each message
 * has two copies, one under "Chat privado/<owner>/<peer>" for each participant. The
 * package-visible helpers, including recibirImagenDeLuis, are reused by the full-screen image
 * test. recibirImagenDeLuis plays Luis's device through an image's life: a "cargando" placeholder,
 * the upload to storage, and finally the URL. The tests cover sending text, each row's layout,
 * sending a chosen image, receiving and opening one, and sending while blocked.
 */
package com.jalrivia.byechat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.jalrivia.byechat.Activities.ChatActivity;
import com.jalrivia.byechat.Activities.ConversacionPrivadaActivity;
import com.jalrivia.byechat.Activities.ImagenCompletaConversacionActivity;
import com.google.firebase.storage.FirebaseStorage;
import com.jalrivia.byechat.Models.MensajePrivado;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

// J8: chatear en privado.
@RunWith(RobolectricTestRunner.class)
public class ConversacionPrivadaActivityTest {
    @Rule
    public Byechat app = new Byechat();

    /**
     * Ana's uid, set by abrirConversacionConLuis and also read by the full-screen image test.
     */
    String yo;

    ConversacionPrivadaActivity abrirConversacionConLuis() {
        ChatActivity chat = app.entrar("Ana");
        yo = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The test later expects "Luis" as the screen title, so this record must exist before the
        // activity is opened.
        Byechat.otroUsuario("luis", "Luis", "Masculino");
        return app.abrir(ConversacionPrivadaActivity.class,
                new Intent(chat, ConversacionPrivadaActivity.class).putExtra("ID_USUARIO", "luis"));
    }

    static View enviar(android.app.Activity activity, String texto) {
        ((EditText) activity.findViewById(R.id.editTextMensajePrivado)).setText(texto);
        activity.findViewById(R.id.btnEnviarMensajePrivado).performClick();
        Byechat.idle();
        // The message list is returned so callers can inspect its rows after the send.
        return activity.findViewById(R.id.recyclerViewMensajesPrivados);
    }

    static View fila(View recyclerView, int posicion) {
        return ((RecyclerView) recyclerView).findViewHolderForAdapterPosition(posicion).itemView;
    }

    @Test
    public void unTextoLlegaALasDosCopiasYCadaMensajeSaleEnSuLayout() {
        ConversacionPrivadaActivity conversacion = abrirConversacionConLuis();
        assertEquals("Luis", conversacion.getSupportActionBar().getTitle().toString());

        View lista = enviar(conversacion, "Hola Luis");
        // Ana's copy holds the only message, and Luis's copy is looked up by the same key, so both
        // copies must share one push key.
        DataSnapshot mia = Byechat.leer("Chat privado/" + yo + "/luis").getChildren().iterator().next();
        DataSnapshot suya = Byechat.leer("Chat privado/luis/" + yo).child(mia.getKey());
        for (DataSnapshot copia : new DataSnapshot[]{mia, suya}) {
            assertEquals("Hola Luis", copia.child("mensaje").getValue());
            // Type 1 is text and type 2 an image in these tests; Firebase returns whole numbers as
            // Long, hence 1L.
            assertEquals(1L, copia.child("tipoMensaje").getValue());
            assertEquals(yo, copia.child("idUsuarioRemitente").getValue());
        }

        // La app de Luis contesta en las dos copias.
        Byechat.escribir("Chat privado/" + yo + "/luis/-respuesta", new MensajePrivado("luis", "Hola Ana", 1));
        // Row 0 is Ana's sent message and row 1 is Luis's reply; each is told apart by a view id
        // that exists only in its own layout.
        View enviado = fila(lista, 0), recibido = fila(lista, 1);
        assertEquals("Hola Luis", ((TextView) enviado.findViewById(R.id.text_message_body)).getText().toString());
        assertNotNull(enviado.findViewById(R.id.mensajeImagenEnviado));
        assertEquals("Hola Ana", ((TextView) recibido.findViewById(R.id.text_message_body)).getText().toString());
        assertNotNull(recibido.findViewById(R.id.mensajeImagenRecibido));
    }

    @Test
    public void unaImagenElegidaSeGuardaSeEnviaCargandoYDespuesConSuUrl() throws Exception {
        ConversacionPrivadaActivity conversacion = abrirConversacionConLuis();
        // Recording starts before the send so that the first snapshot, the "cargando" placeholder,
        // is captured.
        List<DataSnapshot> copiaDeLuis = Byechat.cambios("Chat privado/luis/" + yo);
        File foto = Byechat.imagen("foto.png");

        conversacion.findViewById(R.id.btnEnviarImagen).performClick();
        // The click must start an ACTION_GET_CONTENT activity for result, which the test answers
        // with the file's Uri as if the user had picked it.
        Intent elegir = shadowOf(conversacion).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, elegir.getAction());
        shadowOf(conversacion).receiveResult(elegir, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        Byechat.idle();

        assertEquals("cargando", copiaDeLuis.get(0).child("urlImagen").getValue());
        // The last recorded snapshot is the final state of the message, holding its real URL.
        DataSnapshot mensaje = copiaDeLuis.get(copiaDeLuis.size() - 1);
        assertEquals(2L, mensaje.child("tipoMensaje").getValue());
        String url = (String) mensaje.child("urlImagen").getValue();
        assertEquals(url, Byechat.leer("Chat privado/" + yo + "/luis/" + mensaje.getKey() + "/urlImagen").getValue());
        // The chosen image is also saved on external storage as "ByeChat
        // Imagenes/<nombreImagen>.png", and its bytes must match the original.
        File guardada = new File(Environment.getExternalStorageDirectory(), "ByeChat Imagenes/" + mensaje.child("nombreImagen").getValue() + ".png");
        assertArrayEquals(Byechat.bytes(foto), Byechat.bytes(guardada));
        File subida = new File(foto.getParent(), "subida.png");
        // The uploaded object is read back through its URL into subida.png, so its bytes can be
        // compared with the original.
        FirebaseStorage.getInstance().getReferenceFromUrl(url).getFile(subida);
        assertArrayEquals(Byechat.bytes(foto), Byechat.bytes(subida));
        // Once the URL arrives, the sent row hides its progress bar.
        assertEquals(View.GONE, fila(conversacion.findViewById(R.id.recyclerViewMensajesPrivados), 0).findViewById(R.id.progressBarImagenEnviado).getVisibility());
    }

    /** La app de Luis escribe su imagen "cargando", la sube y pone su URL; devuelve la fila que la muestra. */
    static View recibirImagenDeLuis(String yo, View lista, File foto) {
        // A null text and type 2 make this an image message.
        MensajePrivado mensaje = new MensajePrivado("luis", null, 2);
        mensaje.setUrlImagen("cargando");
        mensaje.setNombreImagen("-img");
        mensaje.setTipoImagen("png");
        Byechat.escribir("Chat privado/" + yo + "/luis/-img", mensaje);
        // While the URL is still "cargando", the row shows progress and no file has been
        // downloaded.
        assertEquals(View.VISIBLE, fila(lista, 0).findViewById(R.id.progressBarImagenRecibido).getVisibility());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ByeChat Imagenes/-img.png").exists());

        // The file is uploaded before its URL is written, so the object already exists when Ana's
        // app reacts to the URL.
        FirebaseStorage.getInstance().getReference().child("Imagenes/-img.png").putFile(Uri.fromFile(foto));
        Byechat.escribir("Chat privado/" + yo + "/luis/-img/urlImagen", "gs://byechat/Imagenes/-img.png");
        return fila(lista, 0);
    }

    @Test
    public void unaImagenRecibidaSeDescargaSeMarcaYSeAbreAPantallaCompleta() throws Exception {
        ConversacionPrivadaActivity conversacion = abrirConversacionConLuis();
        File foto = Byechat.imagen("foto.png");
        View fila = recibirImagenDeLuis(yo, conversacion.findViewById(R.id.recyclerViewMensajesPrivados), foto);

        File descargada = new File(Environment.getExternalStorageDirectory(), "ByeChat Imagenes/-img.png");
        assertArrayEquals(Byechat.bytes(foto), Byechat.bytes(descargada));
        // After the download, Ana's app marks her copy of the message with imagenDescargada set to
        // true.
        assertEquals(true, Byechat.leer("Chat privado/" + yo + "/luis/-img/imagenDescargada").getValue());
        assertEquals(View.GONE, fila.findViewById(R.id.progressBarImagenRecibido).getVisibility());

        fila.findViewById(R.id.mensajeImagenRecibido).performClick();
        Intent intent = shadowOf(conversacion).getNextStartedActivity();
        assertEquals(ImagenCompletaConversacionActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the path of the local file, not the storage URL.
        assertEquals(descargada.getAbsolutePath(), intent.getStringExtra("URL_IMAGEN"));
        assertEquals("Luis", intent.getCharSequenceExtra("USUARIO_REMITENTE_IMAGEN").toString());
    }

    @Test
    public void siElOtroMeBloqueoNoSeEnviaYSaleUnAvisoDeByechat() {
        ConversacionPrivadaActivity conversacion = abrirConversacionConLuis();
        // Luis blocks Ana before she sends anything.
        Byechat.escribir("UsuariosBloqueados/luis/" + yo, Collections.singletonMap("nombreUsuarioBloqueado", "Ana"));

        View lista = enviar(conversacion, "Hola Luis");

        // No copy is written for either participant.
        assertFalse(Byechat.leer("Chat privado").exists());
        // Instead a local notice row appears, identified by a view id found only in its own
        // layout.
        TextView aviso = fila(lista, 0).findViewById(R.id.text_message_body_usuario_bloqueado);
        assertEquals("Este usuario no recibe tus mensajes privados", aviso.getText().toString());
    }
}
