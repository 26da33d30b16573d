/*
 * Renders a text button that closes a dialog by setting the visibility flag it shares with that
 * dialog to false.
 */
package Pantallas

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun CerrarDialogoButton(mostrarDialogo: MutableState<Boolean>) {
    TextButton(onClick = { mostrarDialogo.value = false }) {
        Text("Cerrar")
    }
}
