/*
 * Mirrors two settings-screen switches into the current user's node under UsuariosConectados in
 * Firebase Realtime Database. onCreate builds that database reference, opens the "sda" preferences
 * file, inflates the preference XML and starts loading an interstitial ad. While the fragment is
 * resumed it listens for shared-preference changes and sends the notification and private-chat
 * keys to helper methods that write booleans to the user node. The listener is registered in
 * onResume and removed in onPause, so a switch changed while the fragment is paused is not pushed
 * to the database.
 */
package com.jalrivia.byechat.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jalrivia.byechat.R;

public class AjustesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Both keys are compared against the key passed to onSharedPreferenceChanged, so they must
     * match the keys of the preference entries in the XML or the switches never reach the
     * database.
     */
    public static final String KEY_NOTIFICACION = "notificacionChat";
    public static final String KEY_BLOQUEAR_CHAT_PRIVADO = "bloquearPrivados";

    private DatabaseReference databaseReferenceUsuariosConectados;

    private SharedPreferences sharedPrefPagoRealizado;

    private InterstitialAd mInterstitialAdBloquearPrivados;
    private AdRequest adRequestInter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getCurrentUser() is dereferenced directly, so the fragment requires a signed-in user,
        // and the path ends in that user's uid.
        databaseReferenceUsuariosConectados = FirebaseDatabase.getInstance().getReference(
                "UsuariosConectados/" + FirebaseAuth.getInstance().getCurrentUser().getUid());

        sharedPrefPagoRealizado =
                getActivity().getSharedPreferences("sda", Context.MODE_PRIVATE);

        addPreferencesFromResource(R.xml.pref_ajuste);

        // Anuncio a pantalla completa que se muestra al bloquear los chats privados.
        mInterstitialAdBloquearPrivados = new InterstitialAd(getActivity());
        mInterstitialAdBloquearPrivados.setAdUnitId(getString(R.string.id_full_screen_bloquear_privados));
        // Loading starts here so the ad may be ready when the block switch is turned on; show()
        // runs later only if isLoaded() is already true.
        mInterstitialAdBloquearPrivados.loadAd(new AdRequest.Builder().build());

    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Any other key falls through the switch without effect.
        switch (key) {
            case KEY_NOTIFICACION:
                activarODesactivarNotificaciones(sharedPreferences, KEY_NOTIFICACION);
                break;
            case KEY_BLOQUEAR_CHAT_PRIVADO:
                activarODesactivarChatPrivado(sharedPreferences, KEY_BLOQUEAR_CHAT_PRIVADO);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();

    }

    /**
     * Writes the switch state to notificacionesActivadas, reading false when the key is absent.
     */
    private void activarODesactivarNotificaciones(SharedPreferences sharedPreferences, String key) {
        boolean notificacionEstaActivada = sharedPreferences.getBoolean(key, false);
        if (notificacionEstaActivada) {
            databaseReferenceUsuariosConectados.child("notificacionesActivadas").setValue(true);
        } else {
            databaseReferenceUsuariosConectados.child("notificacionesActivadas").setValue(false);
        }
    }

    /**
     * Turning the block switch on writes false to both chatPrivadoActivado and
     * notificacionesActivadas and greys out the notification switch. Turning it off writes true to
     * both and re-enables it. The notification flag is set to true at that point whatever value
     * the notification switch holds.
     */
    private void activarODesactivarChatPrivado(SharedPreferences sharedPreferences, String key) {
        boolean chatPrivadoEstaActivado = sharedPreferences.getBoolean(key, false);
        if (chatPrivadoEstaActivado) {

            // The interstitial appears only when the int under "sda" is not 9229 (it defaults to
            // 1) and the ad has finished loading. In every other case blocking goes ahead without
            // an ad.
            if (sharedPrefPagoRealizado.getInt("sda", 1) != 9229) {
                if (mInterstitialAdBloquearPrivados.isLoaded()) {
                    mInterstitialAdBloquearPrivados.show();
                }
            }
            getPreferenceScreen().findPreference(KEY_NOTIFICACION)
                    .setEnabled(false);
            databaseReferenceUsuariosConectados.child("chatPrivadoActivado").setValue(false);
            databaseReferenceUsuariosConectados.child("notificacionesActivadas").setValue(false);
        } else {
            getPreferenceScreen().findPreference(KEY_NOTIFICACION)
                    .setEnabled(true);
            databaseReferenceUsuariosConectados.child("chatPrivadoActivado").setValue(true);
            databaseReferenceUsuariosConectados.child("notificacionesActivadas").setValue(true);
        }
    }
}
