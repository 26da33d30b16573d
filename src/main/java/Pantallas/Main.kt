package Pantallas

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.Navigator

fun main() = application {
    // Portrait, like the phone the screens were made for.
    Window(onCloseRequest = ::exitApplication, title = "AULA MÓVIL", state = rememberWindowState(width = 480.dp, height = 900.dp)) {
        MaterialTheme {
            Navigator(Login()) { navigator ->
                // The window turns Escape into the phone's back key; an open dialog takes it first.
                NavigationBackHandler(rememberNavigationEventState(NavigationEventInfo.None), isBackEnabled = navigator.canPop) { navigator.pop() }
                CurrentScreen()
            }
        }
    }
}
