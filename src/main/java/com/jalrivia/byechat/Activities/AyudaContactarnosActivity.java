/*
 * Shows a contact form and writes the message and the reply email to the CorreoMensajes database
 * node, under the signed-in user's uid. It adds banner and full-screen ads unless the int stored
 * under "sda" in the "sda" preferences equals 9229. The button's click listener runs the two
 * validators and then the send step in a fixed order. Those steps pass their results through the
 * descripcionValidada and correoValidado flags. After a successful write the interstitial is shown
 * if it is loaded and the screen closes; a failed write only shows a toast and keeps the form
 * open.
 */
package com.jalrivia.byechat.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jalrivia.byechat.R;

import java.util.HashMap;
import java.util.Map;

public class AyudaContactarnosActivity extends AppCompatActivity {
    private SharedPreferences sharedPrefPagoRealizado;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    EditText editTxt_Descripcion, editTxt_correo;
    TextInputLayout inputEmail;
    Button enviarInformacion;

    /**
     * Both flags are rewritten on every click, so a result from an earlier click never carries
     * over into the next send attempt.
     */
    boolean descripcionValidada = false;
    boolean correoValidado = false;

    private DatabaseReference databaseReferenceMensajesEnviadosAlCorreo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Contactarnos");

        sharedPrefPagoRealizado = getSharedPreferences("sda", Context.MODE_PRIVATE);

        // getInt defaults to 1, so when nothing is stored yet this takes the ad branch and loads
        // both the banner and the interstitial.
        if (sharedPrefPagoRealizado.getInt("sda", 1) != 9229) {
            setContentView(R.layout.activity_ayuda_contactarnos);

            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            //inicializa el Ad
            mInterstitialAd = new InterstitialAd(this);
            // The interstitial is created only in this branch; the send callback checks the same
            // stored value before touching it.
            mInterstitialAd.setAdUnitId(getString(R.string.id_full_screen_contactarnos));

            //carga la publicidad
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

        } else {
            // The ad-free layout must still contain the form views with the same ids, because they
            // are looked up after this branch whichever layout was chosen.
            setContentView(R.layout.activity_ayuda_contactarnos_sin_ads);
        }

        //instancia la base de datos y la referencia
        databaseReferenceMensajesEnviadosAlCorreo = FirebaseDatabase.getInstance().getReference("CorreoMensajes");

        //instancia los campos de texto
        editTxt_Descripcion = findViewById(R.id.editTextDescipcion);
        editTxt_correo      = findViewById(R.id.editTextEmail);
        inputEmail = findViewById(R.id.inputCorreo);

        enviarInformacion = findViewById(R.id.btnContactarnos);

        // Only wires up the click listener; nothing is validated or sent until the button is
        // pressed.
        enviarInformacion();

    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    private void enviarInformacion() {
        enviarInformacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The description check must run first, because the email check reads
                // descripcionValidada to decide whether to show its error.
                validarDescipcionProblema();
                validarCorreoElectronico();

                verificarInformacion();



            }
        });
    }

    private void validarDescipcionProblema()
    {
        if(!editTxt_Descripcion.getText().toString().equals(""))
            descripcionValidada = true;
        else
        {
            descripcionValidada = false;
            Toast.makeText(this,"Haga una breve descripción del problema", Toast.LENGTH_SHORT).show();
        }
    }

    private void validarCorreoElectronico()
    {
        String email = editTxt_correo.getText().toString().trim();

        // While the description is empty, the email is treated as valid and its error is cleared,
        // so the user sees only the description toast. Nothing is sent because descripcionValidada
        // stays false. Example: an empty description plus "abc" gives correoValidado true and no
        // email error.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() && descripcionValidada) {
            inputEmail.setError("Correo electronico invalido");
            correoValidado = false;
        } else {
            correoValidado = true;
            inputEmail.setError(null);
        }
    }

    private void verificarInformacion() {

        // Re-reads the stored value on each send instead of relying on the one read in onCreate,
        // and keeps it final so the completion callback can use it.
        sharedPrefPagoRealizado = getSharedPreferences("sda", Context.MODE_PRIVATE);
        final int publicidadActiva = sharedPrefPagoRealizado.getInt("sda", 1);
        if (descripcionValidada && correoValidado)
        {
            Map<String,String> mapearMensajeCorreo = new HashMap<>();
            mapearMensajeCorreo.put("mensaje", editTxt_Descripcion.getText().toString());
            mapearMensajeCorreo.put("correo", editTxt_correo.getText().toString());


            // setValue on the uid child replaces whatever was stored there, so each user keeps
            // only their latest message.
            databaseReferenceMensajesEnviadosAlCorreo.child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .setValue(mapearMensajeCorreo)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // On failure the activity stays open with the fields intact, so the
                            // user can press the button again.
                            if (!task.isSuccessful()) {
                                Toast.makeText(AyudaContactarnosActivity.this, "No se pudo enviar el mensaje", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            //muestra el interstitial (anuncio)
                            if (publicidadActiva != 9229) {
                                // If the interstitial has not finished loading, the screen closes
                                // without showing it.
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                }
                            }

                            finish();
                            Toast.makeText(AyudaContactarnosActivity.this,"Mensaje enviado", Toast.LENGTH_SHORT).show();

                        }
                    });

        }
    }

}
