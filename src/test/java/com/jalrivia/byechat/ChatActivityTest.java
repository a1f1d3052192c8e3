/*
 * Checks the navigation of ChatActivity. After login, the drawer header must show the user's name
 * and the public chat must be the first screen. Each drawer item in turn must then set its action
 * bar title and put the matching fragment in the container. Ajustes is held by the framework
 * fragment manager and the other screens by the support one, so assertPantalla looks in both. A
 * second test shows the soft keyboard on the message box and expects hideKeyboard to hide it.
 */
package com.jalrivia.byechat;

import android.support.design.widget.NavigationView;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrivia.byechat.Activities.ChatActivity;
import com.jalrivia.byechat.Fragments.AjustesFragment;
import com.jalrivia.byechat.Fragments.AyudaFragment;
import com.jalrivia.byechat.Fragments.ChatPublicoFragment;
import com.jalrivia.byechat.Fragments.ListaConversacionesPrivadasFragment;
import com.jalrivia.byechat.Fragments.UsuariosConectadosFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J2: moverse entre pantallas con el menú lateral.
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    @Rule
    public Byechat app = new Byechat();

    @Test
    public void elMenuLateralAbreCadaPantallaConSuTitulo() {
        ChatActivity chat = app.entrar("Ana");
        NavigationView navigationView = chat.findViewById(R.id.nav_view);
        assertEquals("Ana", ((TextView) navigationView.getHeaderView(0).findViewById(R.id.nombre_usuario_navigation)).getText().toString());
        assertPantalla(chat, "Chat público", ChatPublicoFragment.class);

        // Each row holds a menu id, the expected title and the fragment class, where null stands
        // for Ajustes. The last row goes back to the public chat, which checks that leaving
        // Ajustes removes the framework fragment.
        Object[][] pantallas = {
                {R.id.nav_conectados, "Conectados", UsuariosConectadosFragment.class},
                {R.id.nav_conversaciones, "Conversaciones", ListaConversacionesPrivadasFragment.class},
                {R.id.nav_ajustes, "Ajustes", null},
                {R.id.nav_ayuda, "Ayuda", AyudaFragment.class},
                {R.id.nav_chat_publico, "Chat público", ChatPublicoFragment.class}};
        for (Object[] pantalla : pantallas) {
            // Stored as Object, the autoboxed id must be cast back to Integer.
            Byechat.mostrar(chat, (Integer) pantalla[0]);
            assertPantalla(chat, (String) pantalla[1], (Class<?>) pantalla[2]);
        }
    }

    // Ajustes es un fragment del framework (fragmentClass null); los demás, de la librería de soporte.
    private static void assertPantalla(ChatActivity chat, String titulo, Class<?> fragmentClass) {
        assertEquals(titulo, chat.getSupportActionBar().getTitle().toString());
        // Checking both managers proves that switching between the two kinds of fragment leaves
        // nothing behind in the other manager.
        android.app.Fragment ajustes = chat.getFragmentManager().findFragmentById(R.id.contenedor);
        if (fragmentClass == null) {
            assertTrue(ajustes instanceof AjustesFragment);
            assertNull(chat.getSupportFragmentManager().findFragmentById(R.id.contenedor));
        } else {
            assertNull(ajustes);
            assertEquals(fragmentClass, chat.getSupportFragmentManager().findFragmentById(R.id.contenedor).getClass());
        }
    }

    @Test
    public void hideKeyboardOcultaElTeclado() {
        ChatActivity chat = app.entrar("Ana");
        EditText editText = chat.findViewById(R.id.editTextChatEscribir);
        editText.requestFocus();
        InputMethodManager inputMethodManager = chat.getSystemService(InputMethodManager.class);
        inputMethodManager.showSoftInput(editText, 0);
        // This precondition keeps the final assertion from passing trivially when the keyboard was
        // never shown.
        assertTrue(shadowOf(inputMethodManager).isSoftInputVisible());

        ChatActivity.hideKeyboard(chat);

        assertFalse(shadowOf(inputMethodManager).isSoftInputVisible());
    }
}
