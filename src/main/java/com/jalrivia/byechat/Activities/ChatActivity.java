/*
 * Hosts the main screen: a toolbar with a navigation drawer whose items swap what is shown in
 * R.id.contenedor. The chats, help and users screens are support-library fragments, while settings
 * is a framework fragment. onCreate wires the drawer toggle and puts the stored user name in the
 * drawer header. On a fresh start only, it selects and shows the public chat. Each drawer choice
 * goes through mostrarFragment or mostrarAjustes, which first clear whatever the other fragment
 * manager holds in the container, and the drawer is then closed.
 */
package com.jalrivia.byechat.Activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jalrivia.byechat.Fragments.AjustesFragment;
import com.jalrivia.byechat.Fragments.AyudaFragment;
import com.jalrivia.byechat.Fragments.ChatPublicoFragment;
import com.jalrivia.byechat.Fragments.ListaConversacionesPrivadasFragment;
import com.jalrivia.byechat.Fragments.UsuariosConectadosFragment;
import com.jalrivia.byechat.R;

public class ChatActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Kept as a field because both the item handler and onBackPressed close the drawer after
     * onCreate has found it.
     */
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.abrir_menu, R.string.cerrar_menu);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state once
        // the toggle is registered.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Nombre con el que entró el usuario.
        TextView nombreUsuarioNavigation = navigationView.getHeaderView(0).findViewById(R.id.nombre_usuario_navigation);
        // Reads the name LoginActivity saved under "DatosUsuario"/"nombre"; with nothing saved the
        // header shows an empty string.
        nombreUsuarioNavigation.setText(getSharedPreferences("DatosUsuario", Context.MODE_PRIVATE).getString("nombre", ""));

        // After a recreation such as a rotation, the fragment managers restore the previous
        // screen. The default is therefore set only when there is no saved state; otherwise a new
        // public chat would replace the restored screen.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_chat_publico);
            mostrarFragment(new ChatPublicoFragment());
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_chat_publico:
                mostrarFragment(new ChatPublicoFragment());
                break;
            case R.id.nav_conectados:
                mostrarFragment(new UsuariosConectadosFragment());
                break;
            case R.id.nav_conversaciones:
                mostrarFragment(new ListaConversacionesPrivadasFragment());
                break;
            case R.id.nav_ajustes:
                mostrarAjustes();
                break;
            case R.id.nav_ayuda:
                mostrarFragment(new AyudaFragment());
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning true makes the tapped item show as selected in the drawer.
        return true;
    }

    // AjustesFragment es un PreferenceFragment del framework y los demás son de la librería de soporte:
    // al cambiar de pantalla se quita el del otro tipo.
    private void mostrarFragment(Fragment fragment) {
        // In this activity the framework manager only ever receives AjustesFragment, so anything
        // found here is the settings screen.
        android.app.Fragment ajustes = getFragmentManager().findFragmentById(R.id.contenedor);
        if (ajustes != null) {
            getFragmentManager().beginTransaction().remove(ajustes).commit();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.contenedor, fragment).commit();
    }

    private void mostrarAjustes() {
        setTitle("Ajustes");
        // The previous screen may have left a text field focused, so the keyboard is hidden before
        // the settings list appears.
        ChatActivity.hideKeyboard(this);
        Fragment actual = getSupportFragmentManager().findFragmentById(R.id.contenedor);
        if (actual != null) {
            getSupportFragmentManager().beginTransaction().remove(actual).commit();
        }
        getFragmentManager().beginTransaction().replace(R.id.contenedor, new AjustesFragment()).commit();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does the activity handle
        // back normally.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    // Oculta el teclado de la actividad dada.
    public static void hideKeyboard(Context context) {
        // Callers must pass an Activity; any other Context fails this cast with
        // ClassCastException.
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null) {
            // When no view has focus, a new unattached View is created so the call below still has
            // a view to take a window token from.
            view = new View(activity);
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
