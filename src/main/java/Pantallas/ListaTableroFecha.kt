/*
 * Draws the two parts of the activity report: a bold "Fecha: …" heading for each date, and a
 * full-width card for one activity. The card's bold title joins the subject and the activity, so
 * "Matemáticas" and "Taller" give "Matemáticas (Taller)"; the subject line follows below it.
 */
package Pantallas

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Encabezado de cada fecha del reporte de actividades
@Composable
fun ListaTableroFecha(fecha: String) {
    Text("Fecha: $fecha", fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 6.dp))
}

// Una actividad de la fecha, como en la lista de ListaTablero
@Composable
fun ListaTableroItem(items: List<ListaTablero.Actividad>, index: Int) {
    // The caller passes the whole list and a position; an index outside the list throws
    // IndexOutOfBoundsException.
    val actividad = items[index]
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Column {
            Text(actividad.asignatura + " (" + actividad.actividad + ")", fontWeight = FontWeight.Bold)
            Text("Asunto: ${actividad.asunto}")
        }
    }
}
