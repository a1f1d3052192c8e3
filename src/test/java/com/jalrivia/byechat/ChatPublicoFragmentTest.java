/*
 * Tests for the public chat screen and for the dialog about a message's author. entrarConLuis
 * writes Luis's user record before Ana logs in, then keeps Ana's uid and the message list. recibir
 * plays another device writing into Ana's own "Chat publico/<uid>" branch. elegir taps a row and
 * picks one option from the three-item dialog. The tests cover sending to every connected user,
 * mention highlighting, the dialog's mention, private-chat and block options, and being blocked.
 */
package com.jalrivia.byechat;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.jalrivia.byechat.Activities.ChatActivity;
import com.jalrivia.byechat.Activities.ConversacionPrivadaActivity;
import com.jalrivia.byechat.Models.MensajePrivado;
import com.jalrivia.byechat.Models.MensajePublico;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

// J3: el chat público; J4: el diálogo sobre el autor de un mensaje.
@RunWith(RobolectricTestRunner.class)
public class ChatPublicoFragmentTest {
    @Rule
    public Byechat app = new Byechat();

    private ChatActivity chat;
    private String yo;
    private RecyclerView lista;

    private void entrarConLuis() {
        // Luis is connected before Ana enters, so a message she sends has a second recipient to be
        // copied to.
        Byechat.otroUsuario("luis", "Luis", "Masculino");
        chat = app.entrar("Ana");
        // The uid Firebase Auth gave Ana at login; every per-user path is keyed by it.
        yo = FirebaseAuth.getInstance().getCurrentUser().getUid();
        lista = chat.findViewById(R.id.recyclerViewMensajes);
    }

    // La app de otro usuario deja su mensaje en mi chat público.
    private void recibir(String idUsuario, String nombre, String mensaje) {
        // push() only generates a time-ordered key on the client, and the write happens in the
        // next line.
        String idMensaje = FirebaseDatabase.getInstance().getReference().push().getKey();
        Byechat.escribir("Chat publico/" + yo + "/" + idMensaje, new MensajePublico(idUsuario, nombre, mensaje));
    }

    private void enviar(String mensaje) {
        ((EditText) chat.findViewById(R.id.editTextChatEscribir)).setText(mensaje);
        chat.findViewById(R.id.sendMessage).performClick();
        Byechat.idle();
    }

    private View fila(int posicion) {
        return lista.findViewHolderForAdapterPosition(posicion).itemView;
    }

    private void elegir(int posicionMensaje, int opcion) {
        fila(posicionMensaje).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must offer exactly three options. In these tests, 0 opens the private chat, 1
        // adds a mention and 2 blocks the author.
        assertEquals(3, dialogo.getListView().getAdapter().getCount());
        // performItemClick with a null view still calls the list's item click listener for that
        // position.
        dialogo.getListView().performItemClick(null, opcion, opcion);
        Byechat.idle();
    }

    @Test
    public void unMensajeLlegaATodosLosConectadosYSeVeConElNombre() {
        entrarConLuis();
        // A message of only spaces must write nothing anywhere under "Chat publico".
        enviar("   ");
        assertFalse(Byechat.leer("Chat publico").exists());

        // The observer records the start position of the latest insertion; -1 means no insertion
        // has been seen.
        final int[] insertada = {-1};
        lista.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                insertada[0] = positionStart;
            }
        });
        enviar("Hola a todos");
        assertEquals(0, insertada[0]);

        // The sent message must reach both Ana's branch and Luis's branch.
        for (String idUsuario : new String[]{yo, "luis"}) {
            DataSnapshot mensaje = Byechat.leer("Chat publico/" + idUsuario).getChildren().iterator().next();
            assertEquals("Ana", mensaje.child("nombre").getValue());
            assertEquals("Hola a todos", mensaje.child("mensaje").getValue());
        }
        assertEquals("Ana", ((TextView) fila(0).findViewById(R.id.nombre)).getText().toString());
        assertEquals("Hola a todos", ((TextView) fila(0).findViewById(R.id.mensaje)).getText().toString());
    }

    @Test
    public void soloSeResaltaLaMencionQueOtroMeHace() {
        entrarConLuis();
        recibir("luis", "Luis", "@Ana: hola");
        recibir("luis", "Luis", "@Eva: hola");
        recibir(yo, "Ana", "@Ana: yo misma");
        recibir("luis", "Luis", "Ana: sin arroba");

        // Backgrounds follow arrival order. Only row 0, where someone else writes "@Ana:", is
        // tinted; a mention of another name, Ana mentioning herself and a name without "@" all
        // stay white.
        int[] fondos = {0xFFD1EDEB, Color.WHITE, Color.WHITE, Color.WHITE};
        for (int i = 0; i < fondos.length; i++) {
            assertEquals(fondos[i], ((ColorDrawable) fila(i).getBackground()).getColor());
        }
        // In the highlighted row the author's name also changes color.
        assertEquals(Color.parseColor("#2daac6"), ((TextView) fila(0).findViewById(R.id.nombre)).getCurrentTextColor());
    }

    @Test
    public void elDialogoNombraAbreElChatPrivadoYBloquea() {
        entrarConLuis();
        recibir("luis", "Luis", "Hola Ana");

        elegir(0, 1);
        // Option 1 prefills the input with the author's name in the form "@Luis: ".
        assertEquals("@Luis: ", ((EditText) chat.findViewById(R.id.editTextChatEscribir)).getText().toString());

        elegir(0, 0);
        android.content.Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ConversacionPrivadaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("luis", intent.getStringExtra("ID_USUARIO"));

        // An existing private message lets the next step show that blocking also deletes the
        // conversation.
        Byechat.escribir("Chat privado/" + yo + "/luis/-m", new MensajePrivado("luis", "Hola", 1));
        elegir(0, 2);
        assertEquals("Luis", Byechat.leer("UsuariosBloqueados/" + yo + "/luis/nombreUsuarioBloqueado").getValue());
        assertFalse(Byechat.leer("Chat privado/" + yo + "/luis").exists());

        // Once Luis is blocked, option 0 shows a toast and starts no activity.
        elegir(0, 0);
        assertEquals("Bloqueaste a este usuario", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void quienMeBloqueoNoAbreChatYMisMensajesNoTienenDialogo() {
        entrarConLuis();
        // Luis has blocked Ana, so the record sits under Luis's uid with Ana's uid as the child.
        Byechat.escribir("UsuariosBloqueados/luis/" + yo, Collections.singletonMap("nombreUsuarioBloqueado", "Ana"));
        recibir("luis", "Luis", "Hola Ana");
        recibir(yo, "Ana", "Hola Luis");

        elegir(0, 0);
        assertEquals("Este usuario te ha bloqueado", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chat).getNextStartedActivity());

        // Clearing the latest dialog makes the null check below see only what the click on Ana's
        // own row opens.
        ShadowDialog.reset();
        fila(1).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
