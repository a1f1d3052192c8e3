/*
 * Collects name, age and gender, then signs in anonymously with Firebase Auth. Only after a
 * successful sign-in does it publish the user's record under "UsuariosConectados" and open
 * ChatActivity. The record's private-chat and notification flags come from the settings
 * AjustesFragment keeps in the default SharedPreferences. The name is also saved locally for the
 * drawer header, and the login screen finishes so back does not return to it.
 */
package com.jalrivia.byechat.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalrivia.byechat.Fragments.AjustesFragment;
import com.jalrivia.byechat.Models.UsuarioConectado;
import com.jalrivia.byechat.R;

public class LoginActivity extends AppCompatActivity {
    EditText editTextNombre, editTextEdad;
    Spinner spinnerGenero;
    Button btnEntrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editTextNombre = findViewById(R.id.editTextNombre);
        editTextEdad = findViewById(R.id.editTextEdad);
        spinnerGenero = findViewById(R.id.spinnerGenero);
        btnEntrar = findViewById(R.id.btnEntrar);

        btnEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                entrar();
            }
        });
    }

    private void entrar() {
        final String nombre = editTextNombre.getText().toString().trim();
        // The name must be non-empty after trimming; otherwise the error shows on the field and no
        // sign-in starts.
        if (nombre.equals("")) {
            editTextNombre.setError("Escriba su nombre");
            return;
        }
        final int edad;
        try {
            // Any text that is not a plain integer, including an empty field, throws
            // NumberFormatException and stops the login.
            edad = Integer.parseInt(editTextEdad.getText().toString().trim());
        } catch (NumberFormatException e) {
            editTextEdad.setError("Escriba su edad");
            return;
        }
        final String genero = spinnerGenero.getSelectedItem().toString();

        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // On a failed sign-in nothing happens and the user stays on this screen.
                if (task.isSuccessful()) {
                    String idUsuario = task.getResult().getUser().getUid();
                    // Los ajustes que dejó el usuario (bloquear privados apaga también las notificaciones).
                    SharedPreferences ajustes = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                    // The stored key means block, so it is negated, and with no saved value
                    // private chat is on. The notification flag written below is true only when
                    // private chat is on and the notification setting is true (default true). For
                    // example, not blocked with notifications turned off gives true then false.
                    boolean chatPrivadoActivado = !ajustes.getBoolean(AjustesFragment.KEY_BLOQUEAR_CHAT_PRIVADO, false);
                    // Registro que leen las demás pantallas y los demás usuarios.
                    FirebaseDatabase.getInstance().getReference("UsuariosConectados").child(idUsuario).setValue(
                            new UsuarioConectado(idUsuario, nombre, genero, edad,
                                    FirebaseInstanceId.getInstance().getToken(), true,
                                    chatPrivadoActivado && ajustes.getBoolean(AjustesFragment.KEY_NOTIFICACION, true),
                                    chatPrivadoActivado));
                    // Saved after the database write has been started; ChatActivity reads it for
                    // the drawer header.
                    getSharedPreferences("DatosUsuario", Context.MODE_PRIVATE).edit().putString("nombre", nombre).apply();

                    startActivity(new Intent(LoginActivity.this, ChatActivity.class));
                    // Finishing removes the login screen from the back stack.
                    finish();
                }
            }
        });
    }
}
