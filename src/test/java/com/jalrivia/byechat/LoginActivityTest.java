package com.jalrivia.byechat;

import android.content.Context;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.jalrivia.byechat.Activities.ChatActivity;
import com.jalrivia.byechat.Activities.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

// J1: entrar al chat.
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * JUnit builds a new test instance, and so a new Byechat rule, for every test method.
     */
    @Rule
    public Byechat app = new Byechat();

    @Test
    public void entrarRegistraAlUsuarioYAbreElChat() {
        ChatActivity chat = app.entrar("Ana");

        // Read only after entrar, because the anonymous sign-in used here gives a new random uid
        // on each call.
        String idUsuario = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DataSnapshot usuario = Byechat.leer("UsuariosConectados/" + idUsuario);
        assertEquals(idUsuario, usuario.child("idUsuario").getValue());
        assertEquals("Ana", usuario.child("nombreUsuario").getValue());
        assertEquals("Femenino", usuario.child("genero").getValue());
        // Expected as 25L because the database keeps whole numbers as Long, not Integer.
        assertEquals(25L, usuario.child("edad").getValue());
        assertEquals(true, usuario.child("online").getValue());
        assertEquals(true, usuario.child("notificacionesActivadas").getValue());
        assertEquals(true, usuario.child("chatPrivadoActivado").getValue());
        // The device token is one random value per process, so it must match what
        // FirebaseInstanceId hands out now.
        assertEquals(usuario.child("tokenDevice").getValue(), com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken());
        assertEquals("Ana", chat.getSharedPreferences("DatosUsuario", Context.MODE_PRIVATE).getString("nombre", null));

        // Quien bloqueó los chats privados en Ajustes vuelve a entrar bloqueado.
        Byechat.mostrar(chat, R.id.nav_ajustes);
        ((SwitchPreference) ((PreferenceFragment) chat.getFragmentManager().findFragmentById(R.id.contenedor))
                .findPreference("bloquearPrivados")).setChecked(true);
        // The uid is fetched again below instead of reusing idUsuario, since a new sign-in gets a
        // new uid.
        app.entrar("Ana");
        usuario = Byechat.leer("UsuariosConectados/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(false, usuario.child("chatPrivadoActivado").getValue());
        assertEquals(false, usuario.child("notificacionesActivadas").getValue());
    }

    @Test
    public void sinNombreOSinEdadValidaMuestraUnErrorYNoEscribeNada() {
        LoginActivity login = app.abrir(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.editTextEdad)).setText("25");
        login.findViewById(R.id.btnEntrar).performClick();
        Byechat.idle();
        assertEquals("Escriba su nombre", ((EditText) login.findViewById(R.id.editTextNombre)).getError());

        ((EditText) login.findViewById(R.id.editTextNombre)).setText("Ana");
        ((EditText) login.findViewById(R.id.editTextEdad)).setText("99999999999");
        login.findViewById(R.id.btnEntrar).performClick();
        Byechat.idle();
        assertEquals("Escriba su edad", ((EditText) login.findViewById(R.id.editTextEdad)).getError());
        // No node under UsuariosConectados exists, so neither attempt wrote anything.
        assertFalse(Byechat.leer("UsuariosConectados").exists());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
