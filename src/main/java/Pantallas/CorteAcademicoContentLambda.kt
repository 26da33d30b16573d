/*
 * Renders either a list of academic cuts or an edit form for one, depending on whether the shared
 * selected-id state is null. All four states are passed in by the caller. Clicking a row stores
 * its id and copies its name and percentage into the edit states. The text fields then write user
 * input back into those same states.
 */
package Pantallas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

// Lista de cortes; al elegir uno se muestran los campos para editarlo
@Composable
internal fun CorteAcademicoContent(
    selectedIdState: MutableState<String?>,
    cortesState: MutableState<List<Map<String, String>>>,
    editCorteState: MutableState<String>,
    editPorcentajeState: MutableState<String>
) {
            // Delegating with `by` reads and writes the caller's MutableState objects, so
            // assignments here trigger recomposition and are visible outside this function.
            var selectedId by selectedIdState
            val cortes by cortesState
            var editCorte by editCorteState
            var editPorcentaje by editPorcentajeState
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // A null selection means list mode and any non-null id means edit mode.
                if (selectedId == null) {
                    if (cortes.isEmpty()) {
                        Text("No hay cortes registrados.")
                    } else {
                        cortes.forEach { corte ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // If a map has no "id_corte" key, selectedId stays null
                                        // and the list remains shown, although the edit states
                                        // below are still filled.
                                        selectedId = corte["id_corte"]
                                        // Missing keys become empty strings so the text fields
                                        // never receive null.
                                        editCorte = corte["corteacad"] ?: ""
                                        editPorcentaje = corte["porcentaje"] ?: ""
                                    }
                                    .padding(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // String interpolation prints a missing key as the text "null".
                                Text("Corte: ${corte["corteacad"]}, ${corte["porcentaje"]}%")
                            }
                        }
                    }
                } else {
                    OutlinedTextField(
                        value = editCorte,
                        onValueChange = { editCorte = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 8.dp),
                        label = { Text("Corte académico") },
                        singleLine = true
                    )
                    // Every non-digit is dropped on each change, so pasting "12.5%" leaves "125".
                    OutlinedTextField(
                        value = editPorcentaje,
                        onValueChange = { input ->
                            // Conservar solo los dígitos
                            editPorcentaje = input.filter { it.isDigit() }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Porcentaje") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number) // Mostrar teclado numérico
                    )
                }
            }
        }
