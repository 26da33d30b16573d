package Pantallas

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import cafe.adriel.voyager.navigator.Navigator

fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "AULA MÓVIL") {
        MaterialTheme { Navigator(Login()) }
    }
}
