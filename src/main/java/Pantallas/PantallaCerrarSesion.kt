package Pantallas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

/** Cierra la sesión: borra los datos del usuario y deja el inicio de sesión como única pantalla. */
class PantallaCerrarSesion : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        LaunchedEffect(Unit) {
            ObjloginLogin.limpiar()
            navigator.replaceAll(Login())
        }
    }
}
