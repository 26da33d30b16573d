/*
 * Shared top bar with a white title on dark blue and a back arrow that removes the current screen
 * from the Voyager stack.
 */
package Pantallas

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import cafe.adriel.voyager.navigator.Navigator

// Barra superior con título y botón para regresar
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(titulo: String, navigator: Navigator) {
    TopAppBar(
        title = { Text(titulo, color = Color.White) },
        navigationIcon = {
            IconButton(onClick = { navigator.pop() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Regresar", tint = Color.White)
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
    )
}
