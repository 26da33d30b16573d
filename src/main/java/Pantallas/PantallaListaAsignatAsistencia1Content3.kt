/*
 * Renders the body of an attendance screen: an editable date field, a list of subjects and an
 * optional error line. All state lives in MutableState holders passed in by the caller, so typing
 * a date or setting an error recomposes this content. Each subject row is drawn by ItemAsignatura
 * on the shared PantallaListaAsignatAsistencia1 instance, which gets the navigator, the document
 * and the current date. Errors come back through a callback.
 */
package Pantallas

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cafe.adriel.voyager.navigator.Navigator

/**
 * Creates no state of its own; writes to fecha and errorMensaje land in holders the caller also
 * reads.
 */
internal class PantallaListaAsignatAsistencia1Content3(
    private val navigator: Navigator,
    private val asistencia: PantallaListaAsignatAsistencia1,
    private val documento: String,
    private val fecha: MutableState<String>,
    private val listaAsignaturas: MutableState<List<PantallaListaAsignatAsistencia1.Asignatura>>,
    private val errorMensaje: MutableState<String?>
) {
    // Scaffold content: date field, subject list and optional error message
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Scaffold insets are applied first so content clears the bars, then a fixed 16dp margin
        // is added inside them.
        val modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(16.dp)
        Column(modifier = modifier) {
            Text("Fecha:", fontWeight = FontWeight.Bold)
            // Every keystroke is stored unvalidated, so an empty or partial date reaches the
            // subject items as is.
            OutlinedTextField(
                value = fecha.value,
                onValueChange = { fecha.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Fecha") }
            )
            Spacer(Modifier.height(8.dp))
            Text("Asignaturas:", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            LazyColumn {
                // Each item gets the date as typed at the time of recomposition. Errors come back
                // through the callback and are stored in errorMensaje, so the message
                // shows below the list.
                items(listaAsignaturas.value) { asignatura ->
                    asistencia.ItemAsignatura(
                        asignatura,
                        navigator,
                        documento,
                        fecha.value
                    ) { errorMensaje.value = it }
                }
            }
            // Copying into a local allows the smart cast to String, which a MutableState property
            // read does not permit.
            val error = errorMensaje.value
            if (error != null) {
                Spacer(Modifier.height(8.dp))
                Text(error, color = Color.Red)
            }
        }
    }
}
