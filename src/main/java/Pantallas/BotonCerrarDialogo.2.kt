package Pantallas

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun BotonCerrarDialogo(mostrarDialogo: MutableState<Boolean>) {
    TextButton(onClick = { mostrarDialogo.value = false }) {
        Text("Cerrar")
    }
}
