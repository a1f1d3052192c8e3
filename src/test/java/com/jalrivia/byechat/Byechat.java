package com.jalrivia.byechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalrivia.byechat.Activities.ChatActivity;
import com.jalrivia.byechat.Activities.LoginActivity;
import com.jalrivia.byechat.Models.UsuarioConectado;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

// Regla de las pruebas: la base de datos empieza vacía y las actividades abiertas se destruyen al final,
// para que sus oyentes no lleguen a la prueba siguiente.
public class Byechat extends ExternalResource {
    private final List<ActivityController<?>> abiertas = new ArrayList<>();

    @Override
    protected void before() {
        FirebaseDatabase.getInstance().getReference().removeValue();
        idle();
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : abiertas) {
            controller.pause().stop().destroy();
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clase, intent).setup();
        abiertas.add(controller);
        idle();
        return controller.get();
    }

    /** Entra por LoginActivity como un usuario nuevo y abre la ChatActivity que esta inicia. */
    public ChatActivity entrar(String nombre) {
        LoginActivity login = abrir(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.editTextNombre)).setText(nombre);
        ((Spinner) login.findViewById(R.id.spinnerGenero)).setSelection(1);
        ((EditText) login.findViewById(R.id.editTextEdad)).setText("25");
        login.findViewById(R.id.btnEntrar).performClick();
        idle();
        return abrir(ChatActivity.class, shadowOf(login).getNextStartedActivity());
    }

    /** Otro usuario, en otro dispositivo: su app escribe su registro. */
    public static void otroUsuario(String id, String nombre, String genero) {
        escribir("UsuariosConectados/" + id, new UsuarioConectado(id, nombre, genero, 30, "token-" + id, true, true, true));
    }

    public static void escribir(String ruta, Object valor) {
        FirebaseDatabase.getInstance().getReference(ruta).setValue(valor);
        idle();
    }

    public static DataSnapshot leer(String ruta) {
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
        idle();
        return leido[0];
    }
}
