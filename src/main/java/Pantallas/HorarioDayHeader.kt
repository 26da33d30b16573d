/*
 * Two building blocks of the timetable list: a bold blue heading for each day, and a card for each
 * class under it. The card reads only the Horario fields hora, asignatura and aula.
 */
package Pantallas

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Encabezado de cada día del horario
@Composable
fun HorarioDayHeader(dia: String) {
    // The extra top padding separates one day's group from the cards of the day above it.
    Text(
        text = dia,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        color = Color(0xFF003366),
        modifier = Modifier.padding(top = 12.dp, bottom = 4.dp)
    )
}

// Una clase del día: hora, asignatura y aula
@Composable
fun HorarioItemContent(horario: PantallaHorario.Horario) {
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(horario.hora, fontWeight = FontWeight.Bold)
            // Subject and classroom share one grey Text, split by a newline, under the bold hour.
            Text("• ${horario.asignatura}\nAula: ${horario.aula}", color = Color.Gray)
        }
    }
}
