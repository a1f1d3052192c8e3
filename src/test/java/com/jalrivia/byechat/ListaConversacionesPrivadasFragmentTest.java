/*
 * Tests the list of private conversations. Three other users are written, plus one message in each
 * of Ana's conversations, including an image whose file is uploaded to storage first. The list
 * must show one row per conversation with the peer's name, gender, age and last message. A new
 * message must update its row, a click must open the conversation, and a long click must delete it
 * from the database and storage.
 */
package com.jalrivia.byechat;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.jalrivia.byechat.Activities.ChatActivity;
import com.jalrivia.byechat.Activities.ConversacionPrivadaActivity;
import com.jalrivia.byechat.Models.MensajePrivado;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

// J7: la lista de conversaciones privadas.
@RunWith(RobolectricTestRunner.class)
public class ListaConversacionesPrivadasFragmentTest {
    @Rule
    public Byechat app = new Byechat();

    /**
     * Joins a row's four text fields, each prefixed with "|", so one comparison checks the whole
     * row, e.g. "|Alex|Otro|30|Hola Alex".
     */
    private static String fila(RecyclerView lista, int posicion) {
        View fila = lista.findViewHolderForAdapterPosition(posicion).itemView;
        String texto = "";
        for (int id : new int[]{R.id.nombreRemitente, R.id.generoRemitente, R.id.edadRemitente, R.id.ultimoMensajeRemitente}) {
            texto += "|" + ((TextView) fila.findViewById(id)).getText();
        }
        return texto;
    }

    @Test
    public void unaFilaPorConversacionQueSeActualizaSeAbreYSeElimina() throws Exception {
        ChatActivity chat = app.entrar("Ana");
        String yo = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Byechat.otroUsuario("alex", "Alex", "Otro");
        Byechat.otroUsuario("eva", "Eva", "Femenino");
        Byechat.otroUsuario("luis", "Luis", "Masculino");
        // The stored file exists so that deleting the conversation can later be shown to remove it
        // from storage as well.
        FirebaseStorage.getInstance().getReference().child("Imagenes/-2.png").putFile(Uri.fromFile(Byechat.imagen("foto.png")));
        MensajePrivado imagen = new MensajePrivado("eva", null, 2);
        imagen.setUrlImagen("gs://byechat/Imagenes/-2.png");
        // Keys -1, -2 and -3 with peers alex, eva and luis; the rows are expected in that same
        // order.
        Byechat.escribir("Chat privado/" + yo + "/alex/-1", new MensajePrivado(yo, "Hola Alex", 1));
        Byechat.escribir("Chat privado/" + yo + "/eva/-2", imagen);
        Byechat.escribir("Chat privado/" + yo + "/luis/-3", new MensajePrivado("luis", "Hola", 1));

        Byechat.mostrar(chat, R.id.nav_conversaciones);
        RecyclerView lista = chat.findViewById(R.id.recyclerViewConversacionesPrivadas);
        assertEquals("|Alex|Otro|30|Hola Alex", fila(lista, 0));
        // "Femenino" is shown as "Mujer", "Masculino" as "Hombre" and "Otro" unchanged, while an
        // image message is shown as "Imagen".
        assertEquals("|Eva|Mujer|30|Imagen", fila(lista, 1));
        assertEquals("|Luis|Hombre|30|Hola", fila(lista, 2));

        Byechat.escribir("Chat privado/" + yo + "/luis/-4", new MensajePrivado("luis", "Una línea\nY otra línea que es más larga", 1));
        // Luis's row updates in place: the newline becomes a space and the text is cut after 35
        // characters ("Una línea Y otra línea que es más l"), then "..." is added.
        assertEquals("|Luis|Hombre|30|Una línea Y otra línea que es más l...", fila(lista, 2));

        lista.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ConversacionPrivadaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("luis", intent.getStringExtra("ID_USUARIO"));

        // A long click opens a dialog whose option 0 deletes the conversation.
        lista.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Byechat.idle();
        assertFalse(Byechat.leer("Chat privado/" + yo + "/eva").exists());
        // After deletion, a download URL for the uploaded image must not resolve.
        assertFalse(FirebaseStorage.getInstance().getReferenceFromUrl(imagen.getUrlImagen()).getDownloadUrl().isSuccessful());
        // Only the Alex and Luis rows remain.
        assertEquals(2, lista.getAdapter().getItemCount());
    }
}
