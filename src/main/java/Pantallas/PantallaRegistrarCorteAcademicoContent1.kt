/*
 * Renders a scrolling form for an academic cut and its percentage, with buttons to save, to load
 * cuts for deletion, and to go back. Every value lives in a MutableState handed in by the caller.
 * Reading those states inside invoke makes Compose redraw the form when they change, and the
 * caller sees every edit. Saving and loading run as coroutines on the given scope, passing the
 * HTTP client, the ip and the states to enviarDatos or cargarCortesAcademicos. Those functions
 * write their results back into the same states, and messages surface through responseMessageState
 * at the bottom of the form.
 */
package Pantallas

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cafe.adriel.voyager.navigator.Navigator

import io.ktor.client.HttpClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The class keeps no values of its own beyond these constructor references, all shared with the
 * caller, and invoke must be called from composition because it is composable.
 */
internal class PantallaRegistrarCorteAcademicoContent1(
    private val focusManager: FocusManager,
    private val scope: CoroutineScope,
    private val client: HttpClient,
    private val academico: PantallaRegistrarCorteAcademico,
    private val navigator: Navigator,
    private val corteacadState: MutableState<String>,
    private val porcentajeState: MutableState<String>,
    private val responseMessageState: MutableState<String>,
    private val ip: String,
    private val cortesState: MutableState<List<Map<String, String>>>,
    private val selectedIdState: MutableState<String?>,
    private val editCorteState: MutableState<String>,
    private val editPorcentajeState: MutableState<String>,
    private val showDialogState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The values are read once per recomposition. A field is flagged as an error only while
        // blank, so whitespace such as "  " also counts as missing.
        val corteacad = corteacadState.value
        val corteacadIsError = corteacadState.value.isBlank()
        val porcentaje = porcentajeState.value
        val porcentajeIsError = porcentajeState.value.isBlank()
        val responseMessage = responseMessageState.value
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(16.dp).verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Corte Académico",
                style = TextStyle(
                    color = Color.Blue,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    fontStyle = FontStyle.Italic
                )
            )
            Spacer(modifier = Modifier.height(24.dp))
            OutlinedTextField(
                value = corteacad,
                onValueChange = { corteacadState.value = it },
                label = { Text("Corte Académico") },
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                singleLine = true,
                isError = corteacadIsError,
                enabled = true
            )
            OutlinedTextField(
                value = porcentaje,
                onValueChange = { input ->
                    porcentajeState.value =
                        input.filter { it.isDigit() } // Filtra solo números
                },
                label = { Text("Porcentaje") },
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                singleLine = true,
                isError = porcentajeIsError,
                enabled = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number // Configura el teclado para solo números
                )
            )
            Spacer(modifier = Modifier.height(16.dp))
            Button(
                onClick = {
                    if (corteacadState.value.isNotBlank() && porcentajeState.value.isNotBlank()) {
                        // Focus is cleared before the request starts, so the text fields stop
                        // editing while the save is in flight.
                        focusManager.clearFocus()
                        scope.launch {
                            try {

                                enviarDatos(
                                    client,
                                    ip,
                                    academico,
                                    corteacadState,
                                    porcentajeState,
                                    responseMessageState
                                )

                            } catch (e: Exception) {
                                // Any exception thrown by enviarDatos ends up here. The "Error:"
                                // prefix is what turns the message red below.
                                responseMessageState.value = "Error: ${e.message}"
                            }
                        }
                    } else {
                        // This prompt does not start with "Error", so the colour rule below draws
                        // it in green.
                        responseMessageState.value = "Por favor, completa todos los campos."
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = true
            ) {
                Text("Guardar")
            }
            Button(
                onClick = {
                    scope.launch {
                        // The same client and ip are used here, together with the list, selection,
                        // edit and dialog states. Whatever cargarCortesAcademicos sets in those
                        // states is shared with the caller.
                        cargarCortesAcademicos(
                            client,
                            ip,
                            academico,
                            cortesState,
                            selectedIdState,
                            editCorteState,
                            editPorcentajeState,
                            showDialogState,
                            responseMessageState
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                enabled = true
            ) {
                Text("Eliminar Corte")
            }
            Button(
                onClick = { navigator.pop() },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                enabled = true
            ) {
                Text("Atras")
            }
            // Nothing is drawn for a blank message. Otherwise the colour depends on the prefix:
            // "Error: timeout" is drawn in red and any other text in green.
            if (!responseMessage.isNullOrBlank()) {
                Text(
                    text = responseMessage,
                    color = if (responseMessage.startsWith("Error")) Color.Red else Color.Green,
                    modifier = Modifier.padding(top = 16.dp)
                )
            }
        }
    }

}
