/*
 * Button labelled Aceptar that hides the success alert by resetting the flag
 * actualizarAsignacionAcademica sets true.
 */
package Pantallas

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun BotonCerrarAlertaExito(mostrarAlertaExito: MutableState<Boolean>) {
    TextButton(onClick = { mostrarAlertaExito.value = false }) {
        Text("Aceptar")
    }
}
