/*
 * Assembles the student's attendance screen from separate pieces. It keeps two remembered flags,
 * one for the options menu and one for a dialog, and a single option that pushes the about screen.
 */
package Pantallas

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

/** The student's attendance: top bar TopBarContent, body BodyContent. */
class PantallaAsistenciaEst(val idInstitucion: String) : Screen {
    data class OpcionMenu(val titulo: String, val accion: () -> Unit)

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val menuExpanded = remember { mutableStateOf(false) }
        val mostrarDialogo = remember { mutableStateOf(false) }
        val opciones = listOf(OpcionMenu("Acerca de la App") { navigator.push(PantallaAcercaApp()) })
        /**
         * Each piece returns a composable function that is invoked at once. Scaffold's content
         * lambda has no receiver, so this is the screen itself there, and it is passed along with
         * the padding.
         */
        Scaffold(
            topBar = { TopBarContent(menuExpanded, opciones, navigator, mostrarDialogo)() },
            content = { BodyContent(navigator, this, mostrarDialogo)(it) }
        )
    }
}
