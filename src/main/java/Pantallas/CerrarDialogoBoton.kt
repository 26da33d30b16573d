/*
 * Renders a "Cerrar" text button that sets the caller-supplied Boolean state to false when tapped.
 */
package Pantallas

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Botón del diálogo de RegEstudiante que lo oculta al pulsarlo.
class CerrarDialogoBoton(private val mostrarDialogo: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // remember with no keys keeps one click lambda across recompositions instead of creating a
        // new one each time.
        TextButton(onClick = remember {
            {
                mostrarDialogo.value = false
            }
        }) {
            Text("Cerrar")
        }
    }
}
