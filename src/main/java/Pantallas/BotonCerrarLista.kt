/*
 * Button labelled Cerrar that hides the list by resetting the flag listarAsignacionesAcademicas
 * sets true.
 */
package Pantallas

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun BotonCerrarLista(mostrarLista: MutableState<Boolean>) {
    TextButton(onClick = { mostrarLista.value = false }) {
        Text("Cerrar")
    }
}
