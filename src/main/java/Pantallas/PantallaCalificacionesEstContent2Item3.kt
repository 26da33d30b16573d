package Pantallas

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * Confirm button shown inside the dialog composed by PantallaCalificacionesEstContent2. Its click
 * writes false to mostrarDialogo.
 */
internal class PantallaCalificacionesEstContent2Item3(
    private val mostrarDialogo: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Closes the dialog
        TextButton(onClick = { mostrarDialogo.value = false }) {
            Text("No", color = Color.Black)
        }
    }
}
