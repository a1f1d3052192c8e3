/*
 * JUnit rule that starts every Robolectric test with an empty Firebase database and records each
 * activity opened through abrir, so that after() can tear them all down. Each helper that reads,
 * writes or opens something then calls idle(), which drains the main looper so queued Firebase and
 * activity callbacks have run before the test asserts. entrar fills the LoginActivity form and
 * clicks it, then opens the ChatActivity from the intent the login started, so a test begins from
 * a logged-in chat screen.
 */
package com.jalrivia.byechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalrivia.byechat.Activities.ChatActivity;
import com.jalrivia.byechat.Activities.LoginActivity;
import com.jalrivia.byechat.Models.UsuarioConectado;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

// Regla de las pruebas: la base de datos empieza vacía y las actividades abiertas se destruyen al final,
// para que sus oyentes no lleguen a la prueba siguiente.
public class Byechat extends ExternalResource {
    /**
     * Controllers in the order abrir created them; after() walks this list to tear each one down.
     */
    private final List<ActivityController<?>> abiertas = new ArrayList<>();

    @Override
    protected void before() {
        // removeValue on the root reference clears every path, and the idle that follows lets the
        // deletion be delivered before the test writes anything.
        FirebaseDatabase.getInstance().getReference().removeValue();
        idle();
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : abiertas) {
            // Pause, stop and destroy follow the normal lifecycle order, so each activity's
            // teardown callbacks run before the next test starts.
            controller.pause().stop().destroy();
        }
        idle();
    }

    public static void idle() {
        // Runs every task already due on the main looper without moving the clock forward, so
        // posts delayed into the future stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        // setup() drives the activity through create, start and resume and makes it visible, so
        // its views are laid out before the test touches them.
        ActivityController<T> controller = Robolectric.buildActivity(clase, intent).setup();
        abiertas.add(controller);
        idle();
        return controller.get();
    }

    /** Entra por LoginActivity como un usuario nuevo y abre la ChatActivity que esta inicia. */
    public ChatActivity entrar(String nombre) {
        // A null intent lets Robolectric build a default intent for the class.
        LoginActivity login = abrir(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.editTextNombre)).setText(nombre);
        ((Spinner) login.findViewById(R.id.spinnerGenero)).setSelection(1);
        ((EditText) login.findViewById(R.id.editTextEdad)).setText("25");
        // Robolectric records the activity that the click starts instead of launching it, so it
        // has to be opened by hand below.
        login.findViewById(R.id.btnEntrar).performClick();
        idle();
        // getNextStartedActivity pops the intent LoginActivity started, and abrir then creates and
        // tracks the real ChatActivity from it.
        return abrir(ChatActivity.class, shadowOf(login).getNextStartedActivity());
    }

    public static void mostrar(ChatActivity chat, int itemMenu) {
        ((NavigationView) chat.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemMenu, 0);
        idle();
    }

    /** Solo una prueba guarda el valor de pago. */
    public static void pagar() {
        // commit() writes synchronously, so the value is already stored when the next line of the
        // test runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("sda", Context.MODE_PRIVATE).edit().putInt("sda", 9229).commit();
    }

    /** Una imagen PNG hecha por la prueba. */
    public static File imagen(String nombre) throws IOException {
        // Each call creates a new temporary directory, so two images with the same name never
        // overwrite each other.
        File archivo = new File(Files.createTempDirectory("imagenes").toFile(), nombre);
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            // PNG is lossless, so the quality argument of 100 has no effect; the result is a small
            // but real 4x4 image file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        return archivo;
    }

    public static byte[] bytes(File archivo) throws IOException {
        return Files.readAllBytes(archivo.toPath());
    }

    /** Lo que se añade o cambia bajo una ruta, en orden. */
    public static List<DataSnapshot> cambios(String ruta) {
        // The list fills in as callbacks arrive, so callers must idle before reading it. Because
        // added and changed snapshots go into the same list, a child that is written and then
        // updated appears twice: first its placeholder value, then its final one.
        final List<DataSnapshot> cambios = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference(ruta).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                cambios.add(dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                cambios.add(dataSnapshot);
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
        });
        return cambios;
    }

    /** Otro usuario, en otro dispositivo: su app escribe su registro. */
    public static void otroUsuario(String id, String nombre, String genero) {
        escribir("UsuariosConectados/" + id, new UsuarioConectado(id, nombre, genero, 30, "token-" + id, true, true, true));
    }

    public static void escribir(String ruta, Object valor) {
        // setValue replaces everything under the path with the given object.
        FirebaseDatabase.getInstance().getReference(ruta).setValue(valor);
        idle();
    }

    public static DataSnapshot leer(String ruta) {
        // The one-element array lets the anonymous listener store the snapshot that the method
        // returns.
        final DataSnapshot[] leido = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(ruta).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                leido[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Without this idle the callback would not have run yet and the method would return null;
        // it also returns null if the read is cancelled.
        idle();
        return leido[0];
    }
}
