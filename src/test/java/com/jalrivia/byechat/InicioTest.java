/*
 * Resolves the launcher intent from the manifest, builds whichever activity it names, checks that
 * this is LoginActivity, then draws the decor view into a bitmap and writes it to
 * target/inicio.png.
 */
package com.jalrivia.byechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

// El inicio de la app en su anfitrión: lanza la actividad launcher del manifest y guarda su pantalla en target/inicio.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InicioTest {

    @Test
    public void lanzaLaPantallaDeEntrada() throws Exception {
        // getLaunchIntentForPackage returns null when no launcher activity is declared, which
        // would make the next line throw.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalrivia.byechat");
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        assertEquals("com.jalrivia.byechat.Activities.LoginActivity", activity.getClass().getName());
        guardarPantalla(activity, "target/inicio.png");
    }

    static void guardarPantalla(Activity activity, String archivo) throws Exception {
        View pantalla = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; createBitmap throws if the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so FileOutputStream throws if the target
        // directory is missing.
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
    }
}
