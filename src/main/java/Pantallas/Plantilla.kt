/*
 * Shows the "Mantenimiento App" screen, with an info button in its top bar. The screen owns the
 * dialog flag, and PlantillaContent2 receives the same state object. It renders the body inside
 * the Scaffold padding.
 */
package Pantallas

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

/** "Mantenimiento App": el cuerpo es PlantillaContent2; el icono de información abre su diálogo. */
class Plantilla : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // Remembered here and shared by reference with PlantillaContent2, so both see the same
        // flag.
        val mostrarDialogo = remember { mutableStateOf(false) }
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Mantenimiento App", color = Color.White) },
                    actions = {
                        IconButton(onClick = { mostrarDialogo.value = true }) {
                            // The button only sets the flag to true; nothing in this screen sets
                            // it back.
                            Icon(Icons.Filled.Info, contentDescription = "Información", tint = Color.White)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
                )
            }
        ) { padding -> PlantillaContent2(navigator, mostrarDialogo)(padding) }
    }
}
