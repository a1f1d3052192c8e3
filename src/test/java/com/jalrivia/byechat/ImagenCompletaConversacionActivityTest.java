/*
 * Opens a conversation, receives Luis's image and taps it, then opens the full-screen image
 * activity with the captured intent. It checks the title, waits until the image has a drawable,
 * and expects each tap to toggle the action bar. Back must finish the activity only after the
 * clock has moved forward. Native graphics mode gives the test real bitmap rendering.
 */
package com.jalrivia.byechat;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;

import com.github.chrisbanes.photoview.PhotoView;
import com.jalrivia.byechat.Activities.ConversacionPrivadaActivity;
import com.jalrivia.byechat.Activities.ImagenCompletaConversacionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J10: ver una imagen a pantalla completa, abierta desde la imagen recibida en una conversación.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagenCompletaConversacionActivityTest {
    @Rule
    public Byechat app = new Byechat();

    @Test
    public void muestraLaImagenConSuTituloUnToqueOcultaLaBarraYAtrasCierra() throws Exception {
        // Setting this rule on the helper instance means activities opened through it are tracked
        // and torn down by this test's rule.
        ConversacionPrivadaActivityTest conversacionTest = new ConversacionPrivadaActivityTest();
        conversacionTest.app = app;
        ConversacionPrivadaActivity conversacion = conversacionTest.abrirConversacionConLuis();
        ConversacionPrivadaActivityTest.recibirImagenDeLuis(conversacionTest.yo,
                conversacion.findViewById(R.id.recyclerViewMensajesPrivados), Byechat.imagen("foto.png"))
                .findViewById(R.id.mensajeImagenRecibido).performClick();
        Intent intent = shadowOf(conversacion).getNextStartedActivity();

        ImagenCompletaConversacionActivity imagenCompleta = app.abrir(ImagenCompletaConversacionActivity.class, intent);
        ActionBar actionBar = imagenCompleta.getSupportActionBar();
        assertEquals("Luis", actionBar.getTitle().toString());
        PhotoView imagen = imagenCompleta.findViewById(R.id.imagenCompletaConversacion);
        // Up to 100 rounds of 20 ms, about two seconds, each sleeping in real time and then
        // advancing the looper clock, stopping as soon as a drawable is set.
        for (int i = 0; i < 100 && imagen.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertNotNull(imagen.getDrawable());

        imagen.performClick();
        // Advancing the clock by a second lets any delayed hide or show work run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(actionBar.isShowing());
        imagen.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(actionBar.isShowing());

        imagenCompleta.onBackPressed();
        // Back does not finish the activity at once; it only finishes after the looper has
        // advanced.
        assertFalse(imagenCompleta.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(imagenCompleta.isFinishing());
    }
}
