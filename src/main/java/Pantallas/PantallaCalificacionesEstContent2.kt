package Pantallas

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.Navigator

internal class PantallaCalificacionesEstContent2(
    private val navigator: Navigator,
    private val pantalla: PantallaCalificacionesEst,
    private val mostrarDialogo: MutableState<Boolean>
) : @Composable (PaddingValues) -> Unit {

    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        // The column fills the screen, is inset by the padding passed in, and then gets 16 dp more
        // on every side.
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(16.dp)) {
            // Title box
            // Center alignment in a full-width box puts the title in the horizontal middle.
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text(
                    "Calificaciones",
                    style = TextStyle(color = Color.Blue, fontSize = 28.sp, fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic)
                )
            }

            // Two 16 dp spacers leave a 32 dp gap between the title and the first button.
            Spacer(modifier = Modifier.height(16.dp))
            Spacer(modifier = Modifier.height(16.dp))

            // Button that opens the subject list
            // This button is 70 % of the column width and centred. For a 360 dp column that is 252 dp.
            Button(
                onClick = { navigator.push(PantallaListaAsignatCalificacionEst1(pantalla.idInstitucion)) },
                modifier = Modifier.align(Alignment.CenterHorizontally).fillMaxWidth(0.7f),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1565C0))
            ) {
                Text("Lista de tus asignaturas", color = Color.White, fontSize = 24.sp)
            }

            // Two 24 dp spacers leave 48 dp before the info card.
            Spacer(modifier = Modifier.height(24.dp))
            Spacer(modifier = Modifier.height(24.dp))

            // Info card
            // Only the default elevation is set, to 6 dp; the pressed, focused, hovered, dragged and
            // disabled values keep their defaults.
            Card(
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFE3F2FD)),
                elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
            ) {
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Back button
            // The back button is narrower at 60 %, about 216 dp in a 360 dp column.
            Button(
                onClick = { navigator.pop() },
                modifier = Modifier.align(Alignment.CenterHorizontally).fillMaxWidth(0.6f)
            ) {
                Text("Volver")
            }
        }

        // The dialog exists in composition only while mostrarDialogo is true. Writing false
        // removes it on the next recomposition. Dismissing by tapping outside or pressing back
        // sets the flag false, just as the confirm button does.
        if (mostrarDialogo.value) {
            AlertDialog(
                onDismissRequest = { mostrarDialogo.value = false },
                confirmButton = { PantallaCalificacionesEstContent2Item3(mostrarDialogo)() },
                title = { Text("¿Estas seguro que deseas cerrar sesión?", color = Color.Black) },
                text = { Text("Si no has guardado los cambios, podrías perder información.", color = Color.Black) }
            )
        }
    }
}
