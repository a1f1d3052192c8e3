/*
 * Robolectric tests of the settings screen and the help menu. Each test enters through app.entrar
 * and opens a drawer item with Byechat.mostrar. It then calls Byechat.idle before reading stored
 * values back with Byechat.leer. abrirAyuda adds two steps: clicking a help row and launching
 * whatever activity that click requested.
 */
package com.jalrivia.byechat;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.jalrivia.byechat.Activities.AyudaContactarnosActivity;
import com.jalrivia.byechat.Activities.AyudaInfoAppActivity;
import com.jalrivia.byechat.Activities.AyudaPreguntasFrecuentesActivity;
import com.jalrivia.byechat.Activities.ChatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J11: ajustes; J12-J15: el menú de ayuda y sus tres pantallas.
@RunWith(RobolectricTestRunner.class)
public class AjustesYAyudaTest {
    /**
     * A JUnit rule field, so the Byechat rule runs around every test in this class.
     */
    @Rule
    public Byechat app = new Byechat();

    private ChatActivity chat;

    @Test
    public void losInterruptoresDeAjustesEscribenEnMiUsuario() {
        chat = app.entrar("Ana");
        String usuario = "UsuariosConectados/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        Byechat.mostrar(chat, R.id.nav_ajustes);
        PreferenceFragment ajustes = (PreferenceFragment) chat.getFragmentManager().findFragmentById(R.id.contenedor);
        SwitchPreference notificaciones = (SwitchPreference) ajustes.findPreference("notificacionChat");
        SwitchPreference bloquearPrivados = (SwitchPreference) ajustes.findPreference("bloquearPrivados");

        // Turning the notification switch off must write false to the user's record.
        notificaciones.setChecked(false);
        Byechat.idle();
        assertEquals(false, Byechat.leer(usuario + "/notificacionesActivadas").getValue());

        // Each pass checks three effects of the block switch together: the private chat flag, the
        // notifications flag and whether the notification switch is enabled. bloquear=true expects
        // false for all three. The second pass expects notifications back to true even though that
        // switch was turned off above.
        for (boolean bloquear : new boolean[]{true, false}) {
            bloquearPrivados.setChecked(bloquear);
            Byechat.idle();
            assertEquals(!bloquear, Byechat.leer(usuario + "/chatPrivadoActivado").getValue());
            assertEquals(!bloquear, Byechat.leer(usuario + "/notificacionesActivadas").getValue());
            assertEquals(!bloquear, notificaciones.isEnabled());
        }
    }

    // Desde el menú lateral, la fila de la ayuda y la pantalla que abre.
    private Activity abrirAyuda(int fila) throws Exception {
        chat = app.entrar("Ana");
        Byechat.mostrar(chat, R.id.nav_ayuda);
        ListView lista = chat.findViewById(R.id.listAyuda);
        // Passing the row's view, position and id makes the list run its click handler as a tap
        // would.
        lista.performItemClick(lista.getChildAt(fila), fila, fila);
        // The click must have requested an activity; its class is loaded from the recorded
        // intent's component and opened with that same intent.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        return app.abrir(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    @Test
    public void lasTresFilasDeAyudaAbrenSusPantallas() throws Exception {
        Class<?>[] pantallas = {AyudaPreguntasFrecuentesActivity.class, AyudaInfoAppActivity.class, AyudaContactarnosActivity.class};
        // Rows 0, 1 and 2 must open frequent questions, app info and contact, in that order.
        for (int fila = 0; fila < 3; fila++) {
            assertEquals(pantallas[fila], abrirAyuda(fila).getClass());
        }
        // The joined row text also fixes each label and its order in the list.
        assertEquals("Preguntas Frecuentes Información de la App Contactarnos",
                shadowOf((ListView) chat.findViewById(R.id.listAyuda)).innerText());
    }

    @Test
    public void sinPagarLasPantallasLlevanAnuncioYPagandoNo() throws Exception {
        // Runs once unpaid and once after Byechat.pagar, reopening each screen so its ad view is
        // checked against the current state. A non-null view means an ad is shown.
        for (boolean pagado : new boolean[]{false, true}) {
            if (pagado) {
                Byechat.pagar();
            }
            assertEquals(!pagado, abrirAyuda(0).findViewById(R.id.adViewPreguntasFrecuentes) != null);
            assertEquals(!pagado, chat.findViewById(R.id.adViewAyuda) != null);
            assertEquals(!pagado, abrirAyuda(2).findViewById(R.id.adView) != null);
            // Switches to the private conversations screen, whose ad view is checked under the
            // same rule.
            Byechat.mostrar(chat, R.id.nav_conversaciones);
            assertEquals(!pagado, chat.findViewById(R.id.adViewConversacionesPrivadas) != null);
        }
    }

    @Test
    public void lasPreguntasFrecuentesHablanDeLaApp() throws Exception {
        String pagina = shadowOf(abrirAyuda(0).getWindow().getDecorView()).innerText();
        // Each topic is also the assertion message, so a failure names the missing topic.
        for (String tema : new String[]{"chat público", "@nombre", "chat privado", "imágenes", "bloquear", "Ajustes"}) {
            assertTrue(tema, pagina.contains(tema));
        }
    }

    @Test
    public void laInformacionMuestraVersionYAnio() throws Exception {
        Activity info = abrirAyuda(1);
        assertEquals("Versión 1.0", ((TextView) info.findViewById(R.id.versionApp)).getText().toString());
        // The expected year is read from the clock when the test runs.
        assertEquals("© " + Calendar.getInstance().get(Calendar.YEAR) + " Acme Studio", ((TextView) info.findViewById(R.id.year)).getText().toString());
    }

    @Test
    public void contactarnosCompruebaLosCamposYEnviaElMensaje() throws Exception {
        Activity contacto = abrirAyuda(2);
        EditText descripcion = contacto.findViewById(R.id.editTextDescipcion);
        EditText correo = contacto.findViewById(R.id.editTextEmail);
        String enviado = "CorreoMensajes/" + FirebaseAuth.getInstance().getCurrentUser().getUid();

        // With both fields empty, only the toast asking for a description is expected.
        contacto.findViewById(R.id.btnContactarnos).performClick();
        Byechat.idle();
        assertEquals("Haga una breve descripción del problema", ShadowToast.getTextOfLatestToast());

        descripcion.setText("No me llegan las imágenes");
        // An address with nothing after "@" must show an error on the TextInputLayout and write
        // nothing under CorreoMensajes.
        correo.setText("ana@");
        contacto.findViewById(R.id.btnContactarnos).performClick();
        Byechat.idle();
        assertEquals("Correo electronico invalido", ((TextInputLayout) contacto.findViewById(R.id.inputCorreo)).getError().toString());
        assertFalse(Byechat.leer(enviado).exists());

        // With a valid address, both fields are stored under CorreoMensajes/user id, a
        // confirmation toast appears and the screen finishes.
        correo.setText("ana@correo.es");
        contacto.findViewById(R.id.btnContactarnos).performClick();
        Byechat.idle();
        assertEquals("No me llegan las imágenes", Byechat.leer(enviado + "/mensaje").getValue());
        assertEquals("ana@correo.es", Byechat.leer(enviado + "/correo").getValue());
        assertEquals("Mensaje enviado", ShadowToast.getTextOfLatestToast());
        assertTrue(contacto.isFinishing());
    }
}
