/*
 * Shows the frequently asked questions screen with a banner ad, unless the int under "sda" in the
 * "sda" preferences equals 9229, in which case the ad-free layout is used.
 */
package com.jalrivia.byechat.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalrivia.byechat.R;

public class AyudaPreguntasFrecuentesActivity extends AppCompatActivity {
    private SharedPreferences sharedPrefPagoRealizado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Preguntas frecuentes");

        sharedPrefPagoRealizado = getSharedPreferences("sda", Context.MODE_PRIVATE);

        // A missing value defaults to 1, so the layout with the ad is used by default.
        if (sharedPrefPagoRealizado.getInt("sda", 1) != 9229) {
            setContentView(R.layout.activity_ayuda_preguntas_frecuentes);
            // The banner is kept local because nothing else in the activity uses it after loading
            // starts.
            AdView mAdView = findViewById(R.id.adViewPreguntasFrecuentes);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            setContentView(R.layout.activity_ayuda_preguntas_frecuentes_sin_ads);
        }
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Up navigation goes through onBackPressed, exactly like the system back button.
        onBackPressed();
        return true;
    }
}
