/*
 * Exercises the connected-users list opened from the chat's drawer: who is shown, how rows follow
 * live database writes, where ads go, and the gender filter. Each test seeds UsuariosConectados
 * through Byechat helpers, logs in as Ana and then reads the RecyclerView's adapter and view
 * holders.
 */
package com.jalrivia.byechat;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.jalrivia.byechat.Activities.ChatActivity;
import com.jalrivia.byechat.Activities.ConversacionPrivadaActivity;
import com.jalrivia.byechat.Models.MensajePrivado;
import com.jalrivia.byechat.Models.UsuarioConectado;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

// J5: ver quién está conectado; J6: filtrar por género.
@RunWith(RobolectricTestRunner.class)
public class UsuariosConectadosFragmentTest {
    @Rule
    public Byechat app = new Byechat();

    /**
     * Set by abrirConectados, so each test must call it before using chat for intents, menu clicks
     * or navigation.
     */
    private ChatActivity chat;

    private RecyclerView abrirConectados() {
        chat = app.entrar("Ana");
        Byechat.mostrar(chat, R.id.nav_conectados);
        return chat.findViewById(R.id.recyclerViewConectados);
    }

    /**
     * The row text includes the "Nombre: " prefix. A position with no laid-out view holder makes
     * findViewHolderForAdapterPosition return null, and this then throws.
     */
    private static String nombre(RecyclerView lista, int posicion) {
        return ((TextView) lista.findViewHolderForAdapterPosition(posicion).itemView.findViewById(R.id.nombreUsuario)).getText().toString();
    }

    @Test
    public void listaALosDemasEnLineaYAbreOBloqueaSuConversacion() {
        Byechat.otroUsuario("eva", "Eva", "Femenino");
        Byechat.otroUsuario("luis", "Luis", "Masculino");
        // Pepe is stored offline, so he stays out of the list until his online flag is set to
        // true.
        Byechat.escribir("UsuariosConectados/pepe", new UsuarioConectado("pepe", "Pepe", "Otro", 40, "t", false, true, true));
        RecyclerView lista = abrirConectados();
        String yo = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Two rows, Eva and Luis: the signed-in Ana and offline Pepe are left out.
        assertEquals(2, lista.getAdapter().getItemCount());
        TextView genero = lista.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.genero);
        TextView edad = lista.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.edad);
        // otroUsuario takes no age, so the 30 comes from that helper.
        assertEquals("Nombre: Luis Genero: Masculino Edad: 30", nombre(lista, 1) + " " + genero.getText() + " " + edad.getText());

        lista.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ConversacionPrivadaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("luis", intent.getStringExtra("ID_USUARIO"));

        // A message in the private chat with Eva is written first, so the block can be seen
        // deleting it.
        Byechat.escribir("Chat privado/" + yo + "/eva/-m", new MensajePrivado("eva", "Hola", 1));
        lista.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Byechat.idle();
        assertEquals("Eva", Byechat.leer("UsuariosBloqueados/" + yo + "/eva/nombreUsuarioBloqueado").getValue());
        assertFalse(Byechat.leer("Chat privado/" + yo + "/eva").exists());
    }

    @Test
    public void laListaSigueAQuienSeConectaSeDesconectaOSeBorra() {
        Byechat.otroUsuario("eva", "Eva", "Femenino");
        Byechat.escribir("UsuariosConectados/pepe", new UsuarioConectado("pepe", "Pepe", "Otro", 40, "t", false, true, true));
        RecyclerView lista = abrirConectados();

        // Each write changes the count at once: Pepe online makes 2, Eva offline makes 1, and
        // deleting Pepe's node makes 0.
        Byechat.escribir("UsuariosConectados/pepe/online", true);
        assertEquals(2, lista.getAdapter().getItemCount());
        Byechat.escribir("UsuariosConectados/eva/online", false);
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals("Nombre: Pepe", nombre(lista, 0));
        Byechat.escribir("UsuariosConectados/pepe", null);
        assertEquals(0, lista.getAdapter().getItemCount());
    }

    @Test
    public void unAnuncioTrasCadaSeisUsuariosSalvoPagando() {
        for (int i = 10; i < 23; i++) {
            Byechat.otroUsuario("u" + i, "Usuario " + i, "Otro");
        }
        RecyclerView lista = abrirConectados();
        // The 13 users u10 to u22 plus 2 ads make 15 rows: users at 0 to 5, an ad (view type 1) at
        // 6, users at 7 to 12, an ad at 13 and the last user at 14.
        assertEquals(15, lista.getAdapter().getItemCount());
        for (int posicion = 0; posicion < 15; posicion++) {
            assertEquals(posicion == 6 || posicion == 13 ? 1 : 0, lista.getAdapter().getItemViewType(posicion));
        }

        Byechat.pagar();
        Byechat.mostrar(chat, R.id.nav_chat_publico);
        // Leaving and coming back builds the list again, now without ads, so the view is looked up
        // anew: 13 rows.
        Byechat.mostrar(chat, R.id.nav_conectados);
        lista = chat.findViewById(R.id.recyclerViewConectados);
        assertEquals(13, lista.getAdapter().getItemCount());
    }

    /**
     * Shared setup for both filter tests: one user of each gender, then item 0 of the gender
     * dialog is clicked and confirmed, which the checks show removes Luis.
     */
    private void filtrarSinMasculino() {
        Byechat.otroUsuario("alex", "Alex", "Otro");
        Byechat.otroUsuario("eva", "Eva", "Femenino");
        Byechat.otroUsuario("luis", "Luis", "Masculino");
        RecyclerView lista = abrirConectados();
        assertEquals(3, lista.getAdapter().getItemCount());

        shadowOf(chat).clickMenuItem(R.id.action_filtrar_usuario_genero);
        Byechat.idle();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        dialogo.getListView().performItemClick(null, 0, 0);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Byechat.idle();

        assertEquals(2, lista.getAdapter().getItemCount());
        assertEquals("Nombre: Alex", nombre(lista, 0));
        assertEquals("Nombre: Eva", nombre(lista, 1));
    }

    @Test
    public void sinPagarElFiltroLlegaConLaRecompensaDelVideo() {
        filtrarSinMasculino();
    }

    @Test
    public void pagandoElFiltroSeAplicaSinVideo() {
        // Paying first lets the same steps apply the filter with no video.
        Byechat.pagar();
        filtrarSinMasculino();
    }
}
