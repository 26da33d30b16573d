package Pantallas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

/** La institución elegida en ListaInstitucion: la guarda en la sesión y abre su menú en lugar de esta pantalla. */
class ListaGrupos2(private val inst: ListaInstitucion.Institucion) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        LaunchedEffect(Unit) {
            navigator.pop()
            SeleccionarInstitucionAction(inst, navigator)()
        }
    }
}
