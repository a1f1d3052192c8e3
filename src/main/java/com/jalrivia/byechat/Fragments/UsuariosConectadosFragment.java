/*
 * Shows the other users who are online in a list, kept current by a Firebase Realtime Database
 * child listener on "UsuariosConectados", and lets the user narrow that list by gender. Each
 * accepted user is stored both in an unfiltered backing list and in the adapter's visible list,
 * and refiltering rebuilds the visible list from the backing list using three booleans in the
 * "filtro_genero" preferences. A gender choice made in the options-menu dialog is held in a field
 * array and saved only once a rewarded video ad grants its reward, or at once when a stored "sda"
 * value equals 9229. The listener is attached in onViewCreated and detached in onDestroyView.
 */
package com.jalrivia.byechat.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jalrivia.byechat.Activities.ChatActivity;
import com.jalrivia.byechat.Adapters.UsuarioConectadoAdapter;
import com.jalrivia.byechat.Models.UsuarioConectado;
import com.jalrivia.byechat.R;

import java.util.ArrayList;
import java.util.List;

public class UsuariosConectadosFragment extends Fragment implements RewardedVideoAdListener {

    DatabaseReference databaseReferenceUsuariosConectados;
    DatabaseReference databaseReferenceUsuariosBloqueados;
    ChildEventListener childEventListenerUsuariosConectados;
    RecyclerView recyclerViewUsuariosConectados;
    UsuarioConectadoAdapter usuarioConectadoAdapter;
    /**
     * Every user accepted by onChildAdded, whatever the current filter; the visible list is the
     * adapter's usuarioConectadoList, which is rebuilt from this one.
     */
    List<UsuarioConectado> usuarioConectadoListAuxiliar;

    //Google AdMob
    private RewardedVideoAd mRewardedVideoAdFiltrarGenero;
    /**
     * One editor is kept for the fragment's life and shared by onViewCreated, onRewarded and the
     * dialog's accept button.
     */
    private SharedPreferences.Editor preferenciaFiltroGeneroEditor;
    /**
     * Pending dialog choices that are not yet saved: index 0 is "masculino", 1 "femenino", 2
     * "otro", the same order in which they are written to preferences.
     */
    boolean[] estadosFiltroGenero = new boolean[]{true, true, true};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle("Conectados");
        setHasOptionsMenu(true);
        ChatActivity.hideKeyboard(getContext());
        return inflater.inflate(R.layout.fragment_usuarios_conectados, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All three flags are reset to true each time the view is created, so the list always
        // opens unfiltered.
        preferenciaFiltroGeneroEditor = getActivity().getSharedPreferences("filtro_genero", Context.MODE_PRIVATE).edit();
        preferenciaFiltroGeneroEditor.putBoolean("masculino", true);
        preferenciaFiltroGeneroEditor.putBoolean("femenino", true);
        preferenciaFiltroGeneroEditor.putBoolean("otro", true);
        preferenciaFiltroGeneroEditor.apply();

        // The ad is requested now so that it may already be loaded when the user accepts the
        // filter dialog.
        mRewardedVideoAdFiltrarGenero = MobileAds.getRewardedVideoAdInstance(getActivity());
        mRewardedVideoAdFiltrarGenero.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        usuarioConectadoListAuxiliar = new ArrayList<>();
        databaseReferenceUsuariosConectados = FirebaseDatabase.getInstance().getReference("UsuariosConectados");
        databaseReferenceUsuariosBloqueados = FirebaseDatabase.getInstance().getReference("UsuariosBloqueados");

        recyclerViewUsuariosConectados = view.findViewById(R.id.recyclerViewConectados);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewUsuariosConectados.setLayoutManager(linearLayoutManager);

        // Firebase delivers child events on the main thread after this method returns, so the
        // adapter assigned on the next line exists when the callbacks use it.
        insertarUsuariosConectados();
        usuarioConectadoAdapter = new UsuarioConectadoAdapter(getActivity().getApplicationContext());
        recyclerViewUsuariosConectados.setAdapter(usuarioConectadoAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        recyclerViewUsuariosConectados.addItemDecoration(dividerItemDecoration);

    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAdFiltrarGenero.loadAd(getString(R.string.id_reward_video_filtrar_genero), new AdRequest.Builder().build());
    }

    /**
     * Reward granted: the pending choices are saved, then the visible list is rebuilt with them.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        preferenciaFiltroGeneroEditor.putBoolean("masculino", estadosFiltroGenero[0]);
        preferenciaFiltroGeneroEditor.putBoolean("femenino", estadosFiltroGenero[1]);
        preferenciaFiltroGeneroEditor.putBoolean("otro", estadosFiltroGenero[2]);
        preferenciaFiltroGeneroEditor.apply();
        actualizarListaConectadosFiltroGenero();
    }

    /**
     * A new ad is requested after each close, so that a later accept can show one again.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared first so that items left by another screen are not shown alongside
        // this fragment's items.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.navigation_usuarios_conectados, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.action_filtrar_usuario_genero: {
                filtrarUsuariosPorGenero();
                break;
            }
        }

        // Returning false lets normal menu handling go on past this fragment, even after the
        // filter dialog has been opened.
        return false;
    }

    /**
     * Rebuilds the visible list from the backing list using the saved flags. Example: backing list
     * [A "Masculino", B "Femenino", C named "adview"] with masculino false leaves [B]. A user
     * whose gender is none of the three strings is always kept.
     */
    private void actualizarListaConectadosFiltroGenero() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("filtro_genero", Context.MODE_PRIVATE);
        boolean filtroMasculino = sharedPreferences.getBoolean("masculino", true);
        boolean filtroFemenino = sharedPreferences.getBoolean("femenino", true);
        boolean filtroOtro = sharedPreferences.getBoolean("otro", true);
        List<UsuarioConectado> usersExcluidos = new ArrayList<>();

        usuarioConectadoAdapter.usuarioConectadoList.clear();
        usuarioConectadoAdapter.usuarioConectadoList.addAll(usuarioConectadoListAuxiliar);

        for (UsuarioConectado usuarioConectado : usuarioConectadoListAuxiliar) {
            // Entries named "adview" are dropped on every rebuild, whatever the flags are.
            if (usuarioConectado.getNombreUsuario().equals("adview")) {
                usersExcluidos.add(usuarioConectado);
            } else if (usuarioConectado.getGenero().equals("Masculino") && !filtroMasculino) {
                usersExcluidos.add(usuarioConectado);
            } else if (usuarioConectado.getGenero().equals("Femenino") && !filtroFemenino) {
                usersExcluidos.add(usuarioConectado);
            } else if (usuarioConectado.getGenero().equals("Otro") && !filtroOtro) {
                usersExcluidos.add(usuarioConectado);
            }
        }
        if (usersExcluidos.size() > 0) {
            // removeAll drops every visible entry that is equal to an excluded one.
            usuarioConectadoAdapter.usuarioConectadoList.removeAll(usersExcluidos);
        }

        // The survivors are copied, the list is cleared and each survivor is re-added through
        // addUsuario, then a single notifyDataSetChanged redraws the whole list.
        List<UsuarioConectado> usuarioConectadoList = new ArrayList<>(usuarioConectadoAdapter.usuarioConectadoList);
        usuarioConectadoAdapter.usuarioConectadoList.clear();

        for (int x = 0; x < usuarioConectadoList.size(); x++) {
            usuarioConectadoAdapter.addUsuario(usuarioConectadoList.get(x));
        }
        usuarioConectadoAdapter.notifyDataSetChanged();
    }

    /**
     * The checkboxes start from the saved flags, but a tap changes only estadosFiltroGenero;
     * nothing is saved until accept leads to a reward or to the direct branch.
     */
    public void filtrarUsuariosPorGenero() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Filtrar por Genero").create();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("filtro_genero", Context.MODE_PRIVATE);
        boolean filtroMasculino = sharedPreferences.getBoolean("masculino", true);
        boolean filtroFemenino = sharedPreferences.getBoolean("femenino", true);
        boolean filtroOtro = sharedPreferences.getBoolean("otro", true);
        boolean[] selectedItems = new boolean[]{filtroMasculino, filtroFemenino, filtroOtro};

        builder.setMultiChoiceItems(R.array.filtrarGenero, selectedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                estadosFiltroGenero[which] = isChecked;
            }
        });

        SharedPreferences sharedPreferencesJava = getActivity().getSharedPreferences("sda", Context.MODE_PRIVATE);
        // When no "sda" value is stored, the default 1 sends accept down the ad path.
        final int publicidadActiva = sharedPreferencesJava.getInt("sda", 1);

        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (publicidadActiva != 9229) {
                    // When the ad has not loaded yet, accepting shows nothing and saves nothing.
                    if (mRewardedVideoAdFiltrarGenero.isLoaded()) {
                        mRewardedVideoAdFiltrarGenero.show();
                    }
                } else {
                    preferenciaFiltroGeneroEditor.putBoolean("masculino", estadosFiltroGenero[0]);
                    preferenciaFiltroGeneroEditor.putBoolean("femenino", estadosFiltroGenero[1]);
                    preferenciaFiltroGeneroEditor.putBoolean("otro", estadosFiltroGenero[2]);
                    preferenciaFiltroGeneroEditor.apply();
                    actualizarListaConectadosFiltroGenero();
                }
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listener stops database callbacks from touching the adapter and views
        // after the view is destroyed.
        databaseReferenceUsuariosConectados.removeEventListener(childEventListenerUsuariosConectados);
    }

    private void insertarUsuariosConectados() {
        childEventListenerUsuariosConectados = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                final UsuarioConectado usuarioConectado = dataSnapshot.getValue(UsuarioConectado.class);
                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                final FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

                // A child is accepted only when it has all five fields, is not the signed-in user
                // and is marked online.
                if (usuarioConectado != null && firebaseUser != null && dataSnapshot.hasChild("nombreUsuario") && dataSnapshot.hasChild("idUsuario") && dataSnapshot.hasChild("genero") && dataSnapshot.hasChild("edad")
                        && dataSnapshot.hasChild("tokenDevice") && !usuarioConectado.getIdUsuario().equals(firebaseUser.getUid()) && usuarioConectado.isOnline()) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("filtro_genero", Context.MODE_PRIVATE);
                    boolean filtroMasculino = sharedPreferences.getBoolean("masculino", true);
                    boolean filtroFemenino = sharedPreferences.getBoolean("femenino", true);
                    boolean filtroOtro = sharedPreferences.getBoolean("otro", true);
                    // With every flag on, the user is added without checking gender. Otherwise
                    // only a matching gender is added. Example: if only masculino is on, a
                    // "Femenino" user is not added to either list, so a later rebuild cannot bring
                    // them back.
                    if ((filtroMasculino && filtroFemenino && filtroOtro)) {
                        usuarioConectadoListAuxiliar.add(usuarioConectado);
                        usuarioConectadoAdapter.addUsuario(usuarioConectado);
                    } else {
                        if (filtroMasculino && usuarioConectado.getGenero().equals("Masculino")) {
                            usuarioConectadoListAuxiliar.add(usuarioConectado);
                            usuarioConectadoAdapter.addUsuario(usuarioConectado);
                        } else if (filtroFemenino && usuarioConectado.getGenero().equals("Femenino")) {
                            usuarioConectadoListAuxiliar.add(usuarioConectado);
                            usuarioConectadoAdapter.addUsuario(usuarioConectado);
                        } else if (filtroOtro && usuarioConectado.getGenero().equals("Otro")) {
                            usuarioConectadoListAuxiliar.add(usuarioConectado);
                            usuarioConectadoAdapter.addUsuario(usuarioConectado);
                        }
                    }
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                UsuarioConectado usuarioConectadoActualizado = dataSnapshot.getValue(UsuarioConectado.class);
                // getUserPosition gives -1 when the user is not in the visible list; a change for
                // a user who is offline and not shown is ignored.
                if (usuarioConectadoActualizado.getIdUsuario() != null) {
                    int usuarioConectadoPosicion = usuarioConectadoAdapter.getUserPosition(usuarioConectadoActualizado);
                    if (usuarioConectadoActualizado.isOnline() || usuarioConectadoPosicion != -1) {
                        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                        final FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                        if (firebaseUser != null) {
                            if (!usuarioConectadoActualizado.getIdUsuario().equals(firebaseUser.getUid())) {
                                // A user who came online and is not shown is handled as an
                                // addition. One still online and shown gets only a name update.
                                // One shown but now offline is handled as a removal.
                                if (usuarioConectadoActualizado.isOnline() && usuarioConectadoPosicion == -1) {
                                    onChildAdded(dataSnapshot, s);
                                } else if (usuarioConectadoActualizado.isOnline() && usuarioConectadoPosicion != -1) {
                                    // Only the name is copied onto the shown object; its other
                                    // fields keep their earlier values.
                                    usuarioConectadoAdapter.usuarioConectadoList.get(usuarioConectadoPosicion).setNombreUsuario(usuarioConectadoActualizado.getNombreUsuario());
                                    usuarioConectadoAdapter.notifyItemChanged(usuarioConectadoPosicion);
                                } else {
                                    onChildRemoved(dataSnapshot);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                UsuarioConectado usuarioConectado = dataSnapshot.getValue(UsuarioConectado.class);
                if (usuarioConectado.getIdUsuario() != null) {
                    int usuarioConectadoPosicion = usuarioConectadoAdapter.getUserPosition(usuarioConectado);
                    if (usuarioConectadoPosicion != -1) {
                        // The visible instance at that position is removed from the backing list,
                        // and the rebuild then makes the visible list match. A user not currently
                        // shown is left alone.
                        usuarioConectadoListAuxiliar.remove(usuarioConectadoAdapter.usuarioConectadoList.get(usuarioConectadoPosicion));
                        actualizarListaConectadosFiltroGenero();
                    }
                }
            }

            // Reordering is ignored; the list keeps the order in which users were added.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            // A cancelled listener is ignored, so the list simply stops updating.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        databaseReferenceUsuariosConectados.addChildEventListener(childEventListenerUsuariosConectados);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    /**
     * After a failed load, isLoaded stays false, so accepting the dialog does nothing until a
     * later load succeeds.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }
}
