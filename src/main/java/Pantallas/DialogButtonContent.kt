/*
 * Renders the dialog's "Aceptar" button, which closes the dialog by setting the shared
 * mostrarDialogo state to false.
 */
package Pantallas

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Clase para crear el botón del diálogo
internal class DialogButtonContent(
    private val mostrarDialogo: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Remembered once per composition, so recomposition does not create a new lambda.
        val onClick = remember {
            { mostrarDialogo.value = false }
        }

        TextButton(
            onClick = onClick,
            content = { Text("Aceptar") }
        )
    }
}
