package Pantallas

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.Navigator

fun main() = application {
    var navegador: Navigator? = null
    // Portrait, like the phone the screens were made for; Escape is the phone's back key.
    Window(
        onCloseRequest = ::exitApplication, title = "AULA MÓVIL", state = rememberWindowState(width = 480.dp, height = 900.dp),
        onKeyEvent = { it.key == Key.Escape && it.type == KeyEventType.KeyDown && navegador?.pop() == true }
    ) {
        MaterialTheme { Navigator(Login()) { navegador = it; CurrentScreen() } }
    }
}
