/*
 * Cancel button for the grade dialog: clicking it hides the dialog and empties the typed grade, so
 * the next opening starts blank.
 */
package Pantallas

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DialogoCalificacionBoton(
    private val mostrarDialogoCalificacion: MutableState<Boolean>,
    private val calificacion: MutableState<String>,
) {
        @Composable operator fun invoke() {
        TextButton(
            onClick = {
                mostrarDialogoCalificacion.value = false
                calificacion.value = ""
            },
            content = { Text("Cancelar") },
        )
    }
}
