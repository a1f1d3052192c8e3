package com.jalrivia.byechat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.jalrivia.byechat.Activities.ChatActivity;
import com.jalrivia.byechat.Activities.ConversacionPrivadaActivity;
import com.jalrivia.byechat.Models.MensajePrivado;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

// J8: chatear en privado.
@RunWith(RobolectricTestRunner.class)
public class ConversacionPrivadaActivityTest {
    @Rule
    public Byechat app = new Byechat();

    private String yo;

    private ConversacionPrivadaActivity abrirConversacionConLuis() {
        ChatActivity chat = app.entrar("Ana");
        yo = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Byechat.otroUsuario("luis", "Luis", "Masculino");
        return app.abrir(ConversacionPrivadaActivity.class,
                new Intent(chat, ConversacionPrivadaActivity.class).putExtra("ID_USUARIO", "luis"));
    }

    static View enviar(android.app.Activity activity, String texto) {
        ((EditText) activity.findViewById(R.id.editTextMensajePrivado)).setText(texto);
        activity.findViewById(R.id.btnEnviarMensajePrivado).performClick();
        Byechat.idle();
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
        DataSnapshot mia = Byechat.leer("Chat privado/" + yo + "/luis").getChildren().iterator().next();
        DataSnapshot suya = Byechat.leer("Chat privado/luis/" + yo).child(mia.getKey());
        for (DataSnapshot copia : new DataSnapshot[]{mia, suya}) {
            assertEquals("Hola Luis", copia.child("mensaje").getValue());
            assertEquals(1L, copia.child("tipoMensaje").getValue());
            assertEquals(yo, copia.child("idUsuarioRemitente").getValue());
        }

        // La app de Luis contesta en las dos copias.
        Byechat.escribir("Chat privado/" + yo + "/luis/-respuesta", new MensajePrivado("luis", "Hola Ana", 1));
        View enviado = fila(lista, 0), recibido = fila(lista, 1);
        assertEquals("Hola Luis", ((TextView) enviado.findViewById(R.id.text_message_body)).getText().toString());
        assertNotNull(enviado.findViewById(R.id.mensajeImagenEnviado));
        assertEquals("Hola Ana", ((TextView) recibido.findViewById(R.id.text_message_body)).getText().toString());
        assertNotNull(recibido.findViewById(R.id.mensajeImagenRecibido));
    }

    @Test
    public void siElOtroMeBloqueoNoSeEnviaYSaleUnAvisoDeByechat() {
        ConversacionPrivadaActivity conversacion = abrirConversacionConLuis();
        Byechat.escribir("UsuariosBloqueados/luis/" + yo, Collections.singletonMap("nombreUsuarioBloqueado", "Ana"));

        View lista = enviar(conversacion, "Hola Luis");

        assertFalse(Byechat.leer("Chat privado").exists());
        TextView aviso = fila(lista, 0).findViewById(R.id.text_message_body_usuario_bloqueado);
        assertEquals("Este usuario no recibe tus mensajes privados", aviso.getText().toString());
    }
}
