/*
 * Shows a student's class timetable with Compose. The class reads a list of schedule entries and
 * an optional error message from two MutableState holders. It groups the entries by day and shows
 * each day as a bold header followed by one text row per entry, with any error in red below the
 * list. Because both values are read inside the composable, a change to either holder recomposes
 * the screen.
 */
package Pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class PantallaHorarioEstContent3(private val listaHorario: MutableState<List<PantallaHorarioEst.Horario>>, private val errorMensaje: MutableState<String?>) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("Horario de clases", fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(8.dp))
            val horarios = listaHorario.value
            // groupBy keeps days in the order they first appear and keeps the list order within
            // each day, so entries for Lunes, Martes, Lunes give a Lunes header with two rows,
            // then Martes.
            val byDia: Map<String, List<PantallaHorarioEst.Horario>> = horarios.groupBy { it.dia }
            LazyColumn {
                byDia.forEach { (dia, lista) ->
                    item { PantallaHorarioEstContent3Header(dia) }
                    // Each row gets the whole day's list plus its index and builds its text from
                    // lista[i].
                    items(lista.size) { i -> PantallaHorarioEstContent3Items(lista, i) }
                }
            }
            // A null message leaves out both the spacer and the red text.
            val mensaje = errorMensaje.value
            if (mensaje != null) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(mensaje, color = Color.Red)
            }
        }
    }
}

@Composable
private fun PantallaHorarioEstContent3Header(dia: String) {
    Text(dia, fontWeight = FontWeight.Bold, color = Color(0xFF003366), modifier = Modifier.padding(top = 8.dp))
}

@Composable
private fun PantallaHorarioEstContent3Items(lista: List<PantallaHorarioEst.Horario>, i: Int) {
    Text("${lista[i].hora}  ${lista[i].asignatura}  Aula: ${lista[i].aula}")
}
