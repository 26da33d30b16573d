/*
 * Draws a dark blue top app bar with no title and a white back arrow that pops the current screen
 * off the Voyager navigator.
 */
package Pantallas

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import cafe.adriel.voyager.navigator.Navigator

@Composable
fun BarraSuperior(navigator: Navigator) {
    val barraColor: Color = Color(0xFF003366)

    TopAppBar(
        title = {

        },
        navigationIcon = {
            IconButton(
                onClick = { navigator.pop() }
            ) {
                // The content description gives screen readers a label, since the icon has no
                // visible text.
                Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White)
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = barraColor
        )
    )
}
