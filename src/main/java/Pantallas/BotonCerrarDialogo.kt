/*
 * Renders a "Cerrar" text button that sets a caller-owned Boolean state to false when clicked.
 */
package Pantallas

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Botón que cierra el diálogo.
 */
@Composable
fun BotonCerrarDialogo(mostrarDialogo: MutableState<Boolean>) {
    // Writing false recomposes any composable that reads this state.
    TextButton(onClick = { mostrarDialogo.value = false }) {
        Text("Cerrar")
    }
}
