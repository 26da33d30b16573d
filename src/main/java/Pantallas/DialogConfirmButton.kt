/*
 * Supplies the dialog's confirm slot as a composable function object: a button labelled No that
 * only sets the shared mostrarDialogo flag to false, which hides the AlertDialog drawn by
 * BodyContent.
 */
package Pantallas

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

class DialogConfirmButton(
    private val mostrarDialogo: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(onClick = { mostrarDialogo.value = false // Cerrar el diálogo
        }) {
            Text("No", color = Color.Black)
        }
    }
}
