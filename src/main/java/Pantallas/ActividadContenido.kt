/*
 * Shows one board activity as four labelled lines with an Editar button. The calling screen owns
 * both states, and the button hands the activity back to it through them.
 */
package Pantallas

import Pantallas.PantallaEditarTablero.Actividad
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Datos de una actividad y su botón "Editar", que la selecciona y abre el diálogo de edición
@Composable
fun ActividadContenido(
    actividad: Actividad,
    actividadSeleccionada: MutableState<Actividad?>,
    mostrarDialogo: MutableState<Boolean>
) {
    Column(Modifier.padding(10.dp)) {
        Text("Asignatura: ${actividad.asignatura}")
        Text("Asunto: ${actividad.asunto}")
        Text("Actividad: ${actividad.actividad}")
        Text("Fecha: ${actividad.fecha}")
        Spacer(Modifier.height(8.dp))
        // The click only writes the caller's states. The selection is set first, then the flag, so
        // whoever reads mostrarDialogo finds actividadSeleccionada already holding this activity.
        Button(onClick = {
            actividadSeleccionada.value = actividad
            mostrarDialogo.value = true
        }) { Text("Editar") }
    }
}
