/*
 * Draws the body of a virtual-board screen as a function object that takes padding: a title, a
 * button that opens the list of records, a static card and a button that goes back. The caller
 * owns three MutableState values. Two flags decide whether each dialog shows, and a string holds
 * the result text. This class only reads them and sets the flags back to false. Navigation goes
 * through the given Navigator, which pushes one screen and pops this one.
 */
package Pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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

/**
 * Contenido de PantallaTableroEst: título, botón para ver los registros,
 * tarjeta informativa y botón para volver.
 * También incluye dos diálogos:
 * 1. Diálogo de resultado
 * 2. Diálogo de indicaciones iniciales
 */
class PantallaTableroEstContent2(
    private val navigator: Navigator,
    private val pantalla: PantallaTableroEst,
    private val mostrarDialogoResultado: MutableState<Boolean>,
    private val mensajeResultado: MutableState<String>,
    private val mostrarDialogo: MutableState<Boolean>,
) : @Composable ((PaddingValues) -> Unit) {
  /**
   * Overriding invoke lets an instance be passed wherever a composable (PaddingValues) -> Unit
   * content lambda is expected. The caller's paddingValues is applied first, then a fixed 16.dp
   * inset.
   */
  @Composable
  override fun invoke(paddingValues: PaddingValues) {
    Column(
        modifier =
            Modifier.fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
      Text(
          text = "Tablero Virtual",
          style =
              TextStyle.Default.copy(
                  color = Color.Blue,
                  fontSize = 28.sp,
                  fontWeight = FontWeight.Bold,
                  fontStyle = FontStyle.Italic,
              ),
      )
      Spacer(modifier = Modifier.height(24.dp))
      // Passes pantalla.idInstitucion so the pushed list screen is bound to the same institution as
      // this board.
      Button(
          onClick = { navigator.push(ListaTableroEst(pantalla.idInstitucion)) },
          modifier = Modifier.fillMaxWidth(),
      ) { Text("Ver Registros") }
      Spacer(modifier = Modifier.height(24.dp))
      // The card reads no state, so its label shows on every composition.
      Card(
          modifier = Modifier.fillMaxWidth().padding(8.dp),
          colors = CardDefaults.cardColors(containerColor = Color(0xFFE3F2FD)),
          elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
      ) {
        Column(
        ) {
          Text("Modo Offline Activo", fontWeight = FontWeight.Bold)
        }
      }
      Spacer(modifier = Modifier.height(24.dp))
      // pop removes this screen from the navigator stack and returns to the previous one.
      Button(
          onClick = { navigator.pop() },
          modifier = Modifier.align(Alignment.CenterHorizontally).fillMaxWidth(),
      ) { Text("Cerrar") }
    }
    // The dialogs are composed after the Column, not inside it. Reading .value makes this block
    // recompose when the caller changes the flag. Dismissing and pressing Cerrar both only set the
    // flag to false.
    if (mostrarDialogoResultado.value) {
      // The replace turns the platform line separator into "\n". Where it is "\r\n", "a\r\nb"
      // becomes "a\nb". Where it is already "\n", the text stays the same.
      AlertDialog(
          onDismissRequest = { mostrarDialogoResultado.value = false },
          confirmButton = {
            TextButton(onClick = { mostrarDialogoResultado.value = false }) { Text("Cerrar") }
          },
          title = { Text("Resultado de posicionamiento") },
          text = { Text(mensajeResultado.value.replace(System.lineSeparator(), "\n")) },
      )
    }
    // This flag is separate from the result flag. If both are true, both dialogs are composed.
    if (mostrarDialogo.value) {
      AlertDialog(
          onDismissRequest = { mostrarDialogo.value = false },
          confirmButton = {
            TextButton(onClick = { mostrarDialogo.value = false }) { Text("Cerrar") }
          },
          title = { Text("Indicaciones iniciales") },
          text = { Text(text = "1) Pulse el botón \"Guardar QR\" para generar el QR con los datos de: [Curso, Estación].\n 2) Pulse el botón \"Escanear\" para escanear una estación de respuesta desconocida." ) },
      )
    }
  }
}
