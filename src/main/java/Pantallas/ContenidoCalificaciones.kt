/*
 * Shows one student's grades for a term section and lets the user edit one of them in place. The
 * caller owns all edit state as MutableState. Tapping a row stores its index and copies its
 * detail, value and grade into the shared edit fields, so that row recomposes as three text fields
 * and a save button. Saving launches editarCalificacionRemota on the caller's scope with the row
 * index and the states it may update.
 */
package Pantallas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import io.ktor.client.HttpClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Only one row can be in edit mode at a time, because the selection is a single nullable index,
 * and null means every row shows as plain text.
 */
@Composable
internal fun ContenidoCalificaciones(
    calificaciones: MutableState<List<PantallaListaEstudiantesAsignatura.Calificacion>>,
    califSeleccionadaIndex: MutableState<Int?>,
    detalleEditado: MutableState<String>,
    valorEditado: MutableState<String>,
    notaEditada: MutableState<String>,
    scope: CoroutineScope,
    client: HttpClient,
    asignatura: PantallaListaEstudiantesAsignatura,
    estudianteSeleccionado: MutableState<PantallaListaEstudiantesAsignatura.Estudiante?>,
    ip: String,
    errorMensaje: MutableState<String?>,
    mostrarConfirmacion: MutableState<Boolean>
) {
            Column {
                if (calificaciones.value.isEmpty()) {
                    Text("No hay calificaciones registradas en este corte.")
                } else {
                    // Rows are identified by their position i rather than by a key, so an index
                    // only points at the right grade while the list is not reordered or shortened.
                    calificaciones.value.forEachIndexed { i, calif ->
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(6.dp)
                                // Selecting a row loads its values into the edit fields
                                .clickable {
                                    // For example, tapping the third row sets the index to 2.
                                    // Tapping another row overwrites the edit fields with that
                                    // row's values and discards any unsaved edits.
                                    califSeleccionadaIndex.value = i
                                    detalleEditado.value = calif.detalleAct
                                    valorEditado.value = calif.vlorAct
                                    notaEditada.value = calif.nota
                                }
                        ) {
                            if (califSeleccionadaIndex.value == i) {
                                OutlinedTextField(detalleEditado.value, { detalleEditado.value = it }, label = { Text("Detalle") }, modifier = Modifier.fillMaxWidth())
                                OutlinedTextField(valorEditado.value, { valorEditado.value = it }, label = { Text("Valor (%)") }, modifier = Modifier.fillMaxWidth())
                                // Only the grade field asks for a numeric keyboard. Nothing here
                                // parses or validates the input, and all three values stay
                                // strings.
                                OutlinedTextField(notaEditada.value, { notaEditada.value = it }, label = { Text("Nota") }, modifier = Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                                Button({
                                    // If no student is selected, the click does nothing and shows
                                    // no error.
                                    val estudiante = estudianteSeleccionado.value ?: return@Button
                                    // The row is read again when the button is clicked, and
                                    // getOrNull turns a list that has shrunk below i into a no-op.
                                    val calif = calificaciones.value.getOrNull(i) ?: return@Button

                                    // The MutableState objects themselves are passed, not their
                                    // current values, so the launched call reads the edit fields
                                    // as they are when it runs.
                                    scope.launch {
                                        editarCalificacionRemota(client, ip, asignatura, estudiante, calif, detalleEditado, valorEditado, notaEditada,
                                            calificaciones, errorMensaje, i, mostrarConfirmacion, califSeleccionadaIndex)
                                    }
                                }) { Text("Guardar") }
                            } else {
                                Text("\uD83D\uDCD8 ${calif.detalleAct} | Vlor.:${calif.vlorAct}% | Nota: ${calif.nota}")
                            }
                        }
                        // A divider follows every row, including the last one.
                        Divider(color = Color.LightGray)
                    }
                }
            }
}
