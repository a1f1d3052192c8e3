/*
 * Shows the help screen as a list of three fixed entries, each opening its own help activity, with
 * a banner ad in one of two layouts. onCreateView reads the int under "sda" from the "sda"
 * preferences file into publicidadActiva and uses it to pick the layout with or without an ad
 * view. onViewCreated checks the same field to decide whether to load the banner, so the two
 * checks must stay in step. The list is built from Ayuda objects, and the click handler maps each
 * row position directly to an activity.
 */
package com.jalrivia.byechat.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalrivia.byechat.Activities.AyudaContactarnosActivity;
import com.jalrivia.byechat.Activities.AyudaInfoAppActivity;
import com.jalrivia.byechat.Activities.AyudaPreguntasFrecuentesActivity;
import com.jalrivia.byechat.Activities.ChatActivity;
import com.jalrivia.byechat.Adapters.AyudaAdapter;
import com.jalrivia.byechat.Models.Ayuda;
import com.jalrivia.byechat.R;

import java.util.ArrayList;
import java.util.List;

public class AyudaFragment extends Fragment {
    ListView lista_ayuda;
    List<Ayuda> ayudaLista;
    private AdView mAdViewAyuda;

    /**
     * Defaults to 1, which, like any value other than 9229, selects the layout with ads.
     */
    int publicidadActiva = 1;
    SharedPreferences sharedPrefPagoRealizado;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getActivity().setTitle("Ayuda");

        sharedPrefPagoRealizado = getActivity().getSharedPreferences("sda", Context.MODE_PRIVATE);
        // Read again each time the view is created, so a new stored value takes effect the next
        // time this fragment builds its view.
        publicidadActiva = sharedPrefPagoRealizado.getInt("sda", 1);

        // Para ocultar el teclado cuando se selecciona esta opción en el menú lateral.
        ChatActivity.hideKeyboard(getContext());
        View vistaAyuda;
        // Only the value 9229 selects fragment_ayuda_sin_ads; anything else, including the default
        // 1, inflates the ad layout.
        if (publicidadActiva != 9229) {
            vistaAyuda = inflater.inflate(R.layout.fragment_ayuda, container, false);
        } else {
            vistaAyuda =
                    inflater.inflate(R.layout.fragment_ayuda_sin_ads, container, false);
        }
        return vistaAyuda;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Mirrors the layout choice in onCreateView, so the banner is only looked up and loaded
        // when the ad layout was inflated.
        if (publicidadActiva != 9229) {
            // Obtener el adView.
            mAdViewAyuda = view.findViewById(R.id.adViewAyuda);
            // Iniciar la solicitud de carga para el adView.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdViewAyuda.loadAd(adRequest);
        }

        lista_ayuda = view.findViewById(R.id.listAyuda);
        // The order of the add calls sets the click positions below: index 0 is frequently asked
        // questions, 1 is app information and 2 is contact. The ints passed to Ayuda are not read
        // by the click handler.
        ayudaLista = new ArrayList<>();
        ayudaLista.add(
                new Ayuda(
                        1,
                        "Preguntas Frecuentes"));
        ayudaLista.add(
                new Ayuda(
                        2,
                        "Información de la App"));
        ayudaLista.add(
                new Ayuda(
                        3,
                        "Contactarnos"));

        // The adapter gets the application context rather than the activity.
        AyudaAdapter ayudaAdapter = new AyudaAdapter(getContext().getApplicationContext(), ayudaLista);

        lista_ayuda.setAdapter(ayudaAdapter);
        lista_ayuda.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posición del elemento pulsado en la lista.
                switch (position) {
                    case 0:
                        // Each entry starts an explicit activity from the application context. A
                        // row added to the list needs a matching case here, or tapping it does
                        // nothing.
                        Intent intentPreguntasFrecuentes = new Intent(getActivity().getApplicationContext(),
                                AyudaPreguntasFrecuentesActivity.class);
                        startActivity(intentPreguntasFrecuentes);
                        break;
                    case 1:
                        Intent intentInfoApp = new Intent(getActivity().getApplicationContext(),
                                AyudaInfoAppActivity.class);
                        startActivity(intentInfoApp);
                        break;
                    case 2:
                        Intent intentContactarnos = new Intent(getActivity().getApplicationContext(),
                                AyudaContactarnosActivity.class);
                        startActivity(intentContactarnos);
                        break;
                }
            }
        });

    }
}
