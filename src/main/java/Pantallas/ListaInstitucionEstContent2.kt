/*
 * Shows the institutions a student belongs to, loaded once through two calls on the
 * ListaInstitucionEst screen: first the student's enrollments by code and address, then the
 * institutions matching those enrollments. The class keeps no state of its own. The caller owns
 * the three MutableState holders, and this composable reads and writes them so that results, error
 * text and the dialog flag survive recomposition. Tapping a card swaps this screen for
 * PantallaInstituts, and the button pops back.
 */
package Pantallas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each constructor value is shared with the caller, which can also read or set the list, error and
 * dialog states.
 */
internal class ListaInstitucionEstContent2(
    private val scope: CoroutineScope,
    private val codigo: String,
    private val pantalla: ListaInstitucionEst,
    private val navigator: Navigator,
    private val ip: String,
    private val instituciones: MutableState<List<ListaInstitucionEst.Institucion>>,
    private val error: MutableState<String?>,
    private val mostrarDialogo: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp)
        ) {
            // Carga las instituciones del estudiante una sola vez al mostrar la pantalla
            LaunchedEffect(Unit) {
                // The load runs in the passed scope, not the effect's own, so it keeps going even
                // if this content leaves composition before it finishes.
                scope.launch {
                    try {
                        val matriculas = pantalla.listaEst(codigo, ip = ip)
                        println("Estudiantes recibidos: ${matriculas.lista}")

                        // An empty enrollment list skips the second call, shows the message and
                        // clears any list shown before.
                        if (matriculas.lista.isEmpty()) {
                            error.value = "No se encontraron instituciones para este estudiante."
                            instituciones.value = emptyList()
                            return@launch
                        }

                        // Only reached with at least one enrollment, which is passed on to find
                        // the matching institutions.
                        val encontradas = pantalla.institucionesEst(
                            matriculas = matriculas.lista,
                            ipAddress = ip
                        )
                        instituciones.value = encontradas
                        // Clearing the error removes a message left by an earlier attempt.
                        error.value = null

                    } catch (e: Exception) {
                        // Failures from either call end here, and a null exception message is
                        // shown as the text "null".
                        error.value = "Error al cargar instituciones: ${e.message}"
                        instituciones.value = emptyList()
                    }
                }
            }

            // With weight 1, the list takes the leftover height, so the back button below stays on
            // screen.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(16.dp)
            ) {
                Text(
                    text = "Mi Institución",
                    style = MaterialTheme.typography.headlineSmall,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(bottom = 12.dp)
                )

                error.value?.let {
                    Text(
                        text = it,
                        color = Color.Red,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }

                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Reading instituciones.value here makes a newly assigned list recompose the
                    // cards.
                    items(instituciones.value) { inst ->
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The navigator uses replace, not push, so going back from the
                                    // institution screen skips this list.
                                    navigator.replace(PantallaInstituts(inst, navigator))
                                },
                            elevation = CardDefaults.cardElevation(4.dp)
                        ) {
                            Text(
                                text = inst.nombre,
                                style = MaterialTheme.typography.titleMedium,
                                modifier = Modifier.padding(16.dp)
                            )
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(24.dp))
            Button(
                onClick = { navigator.pop() },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .fillMaxWidth(0.6f)
            ) {
                Text("Volver")
            }
        }
        // The dialog is drawn outside the column. Dismissing it and pressing Aceptar both reset
        // the flag, and this code never sets it to true.
        if (mostrarDialogo.value) {
            AlertDialog(
                onDismissRequest = { mostrarDialogo.value = false },
                confirmButton = {
                    TextButton(onClick = { mostrarDialogo.value = false }) {
                        Text("Aceptar")
                    }
                },
                title = { Text("Mensaje") },
                text = { Text("No tiene asignaturas inscritas") }
            )
        }
    }
}
