/*
 * Shows a teacher's virtual board for one institution. Content holds the menu and dialog flags and
 * builds the menu options. It hands them to TopBarContentTablero and ContentBody and calls each
 * returned function at once.
 */
package Pantallas

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

// Tablero virtual del docente: su barra es TopBarContentTablero y su cuerpo ContentBody
class PantallaTablero(val idInstitucion: String) : Screen {

    /**
     * Pairs a menu label with the screen that the menu pushes.
     */
    data class OpcionMenu(val etiqueta: String, val pantalla: Screen)

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val mostrarMenuOpciones = remember { mutableStateOf(false) }
        val mostrarDialogo = remember { mutableStateOf(false) }

        /**
         * Rebuilt on every recomposition, so a new PantallaAcercaApp is created each time.
         */
        val opciones = listOf(
            OpcionMenu("Acerca de la App", PantallaAcercaApp()))

        /**
         * Inside the content lambda, this is the PantallaTablero, so ContentBody can read
         * idInstitucion.
         */
        Scaffold(
            topBar = { TopBarContentTablero(mostrarMenuOpciones, opciones, navigator, mostrarDialogo)() },
            content = { ContentBody(navigator, this, mostrarDialogo)(it) }
        )
    }
}
