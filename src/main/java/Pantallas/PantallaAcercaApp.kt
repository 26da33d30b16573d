/*
 * Shows a static about page for the app: a title bar, the app name, a one-line description and a
 * button that pops this screen off the Voyager stack. It holds no state and makes no requests. It
 * is pushed from the students' options menus, and "Volver" returns to whichever screen pushed it.
 */
package Pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

class PantallaAcercaApp : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow fails if the screen is composed outside a Voyager Navigator, so this
        // screen must be shown through a navigator push.
        val navigator = LocalNavigator.currentOrThrow
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Acerca de la App", color = Color.White) },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
                )
            }
        ) { padding ->
            Column(
                modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Text("AULA MÓVIL", fontSize = 26.sp, fontWeight = FontWeight.Bold, color = Color(0xFF003366))
                Text("Aplicación de gestión académica para administradores, docentes y estudiantes: instituciones, asignaturas, calificaciones, asistencia, horario y tablero virtual.")
                // pop removes only this screen, leaving the rest of the stack as it was.
                Button(onClick = { navigator.pop() }) { Text("Volver") }
            }
        }
    }
}
