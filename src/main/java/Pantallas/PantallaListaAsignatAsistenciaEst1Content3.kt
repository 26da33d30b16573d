/*
 * Runs an absence-summary screen: a subject picker, a date field with a search button, and then
 * the summary rows, along with loading spinners and an error line. All screen state lives in
 * MutableState objects passed in from the caller, so this class and its owner read and write the
 * same values. A click goes through buscarResumen, which checks the inputs and launches
 * cargarResumenInasistencias on the given scope. That call sends a GET to the server at ip and
 * writes the returned rows into resumen. Picking another subject clears the rows already shown.
 */
package Pantallas

import Pantallas.PantallaListaAsignatAsistenciaEst1.Asignatura
import Pantallas.PantallaListaAsignatAsistenciaEst1.ResumenInasistencias
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.ktor.client.HttpClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: each MutableState parameter is shared with the creator, and every
 * write here is seen by anyone else observing that state.
 */
class PantallaListaAsignatAsistenciaEst1Content3(
    private val scope: CoroutineScope,
    private val client: HttpClient,
    private val pantalla: PantallaListaAsignatAsistenciaEst1,
    private val codigo: String,
    private val cargandoAsignaturas: MutableState<Boolean>,
    private val asignaturaSeleccionada: MutableState<Asignatura?>,
    private val listaAsignaturas: MutableState<List<Asignatura>>,
    private val resumen: MutableState<List<ResumenInasistencias>>,
    private val fecha: MutableState<String>,
    private val ip: String,
    private val cargandoResumen: MutableState<Boolean>,
    private val errorMensaje: MutableState<String?>,
) {
    // Validates the selection and date (expected 10 characters) before loading the summary
    private fun buscarResumen() {
        val asignatSeleccionada = asignaturaSeleccionada.value
        // The id is null when no subject has been picked yet, and the check below treats that the
        // same as a blank id.
        val asignaturaId = asignatSeleccionada?.id_asignat
        val fechaValor = fecha.value
        // A date of exactly 10 characters passes, while a 9-character one sets the error and sends
        // no request. A successful load later clears this error.
        if (fechaValor.isBlank() || fechaValor.length != 10 || asignaturaId.isNullOrBlank()) {
            errorMensaje.value = "Debe seleccionar asignatura y fecha válida"
            return
        }

        // asignaturaId is passed as a plain value captured now, while fecha is passed as state and
        // is read only when the request is built.
        scope.launch {
            cargarResumenInasistencias(
                asignaturaId = asignaturaId,
                fecha = fecha,
                client = client,
                codigo = codigo,
                cargandoResumen = cargandoResumen,
                pantalla = pantalla,
                ip = ip,
                resumen = resumen,
                errorMensaje = errorMensaje
            )
        }
    }

    @Composable
    operator fun invoke(padding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Text(
                text = "Inasistencias...",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(6.dp))

            // While subjects are still loading, the spinner replaces the picker entirely.
            if (cargandoAsignaturas.value) {
                CircularProgressIndicator()
            } else {
                // Whether the menu is open is kept only while this branch stays in composition, so
                // it starts closed again after any reload of the subjects.
                var showMenu by remember { mutableStateOf(false) }

                OutlinedButton(
                    onClick = { showMenu = true },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(
                        text = asignaturaSeleccionada.value?.asignatura ?: "Seleccionar asignatura",
                        fontWeight = FontWeight.Bold,
                        style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                        color = Color.Blue,
                        maxLines = 1
                    )
                }

                DropdownMenu(
                    expanded = showMenu,
                    onDismissRequest = { showMenu = false }
                ) {
                    // Each pick stores the subject and empties resumen, so rows from the previous
                    // subject never sit under the new name.
                    listaAsignaturas.value.forEach { asignatura ->
                        val nombre = asignatura.asignatura ?: "Desconocido"
                        DropdownMenuItem(
                            text = { Text(nombre) },
                            onClick = {
                                asignaturaSeleccionada.value = asignatura
                                resumen.value = emptyList()
                                showMenu = false
                            }
                        )
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // The date field and search button appear only after a subject has been chosen.
            if (asignaturaSeleccionada.value != null) {

                Text("Ingrese la Fecha:", fontWeight = FontWeight.Bold)

                OutlinedTextField(
                    value = fecha.value,
                    onValueChange = { fecha.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { }
                )

                Spacer(Modifier.height(12.dp))

                // The remembered lambda calls buscarResumen, which reads the selection and date at
                // click time, so typing a new date needs no new lambda.
                val onBuscar = remember(scope, client, pantalla, codigo) { { buscarResumen() } }
                Button(
                    onClick = onBuscar,
                    modifier = Modifier.fillMaxWidth()
                ) {
                }

                Spacer(Modifier.height(12.dp))
            }

            // The spinner is drawn above any rows already shown. Those rows stay visible until new
            // ones arrive.
            if (cargandoResumen.value) {
                CircularProgressIndicator()
            }

            // If the response has no rows, this area stays empty, with no message of its own.
            if (resumen.value.isNotEmpty()) {
                LazyColumn(
                ) {
                    items(resumen.value) { item ->
                        FilaResumenInasistencias(item)
                    }
                }
            }

            // The error text sits below the summary and remains until a later successful load or a
            // failed validation replaces it.
            errorMensaje.value?.let {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = it,
                    color = Color.Red
                )
            }
        }
    }

    /** Same request as PantallaListaAsignatAsistenciaEst1's own summary. */
    private suspend fun cargarResumenInasistencias(
        asignaturaId: String,
        fecha: MutableState<String>,
        client: HttpClient,
        codigo: String,
        cargandoResumen: MutableState<Boolean>,
        pantalla: PantallaListaAsignatAsistenciaEst1,
        ip: String,
        resumen: MutableState<List<ResumenInasistencias>>,
        errorMensaje: MutableState<String?>
    ) {
        // The flag is raised before the request, and the finally block lowers it whether the
        // request succeeds or throws.
        cargandoResumen.value = true
        try {
            // body() turns the response into the list of summary rows, and a response that cannot
            // be converted throws into the catch below.
            val filas: List<ResumenInasistencias> = client.get("$ip/API_APPMOVIL/obtenerInasistencias.php") {
                // The institution id comes from the owning screen, and the code and subject
                // identify whose absences are fetched.
                parameter("id_institucion", pantalla.idInstitucion)
                parameter("codigo", codigo)
                parameter("id_asignat", asignaturaId)
                parameter("fecha", fecha.value)
            }.body()
            // A load that ends after another asignatura was picked is not shown under it.
            if (asignaturaSeleccionada.value?.id_asignat == asignaturaId) resumen.value = filas
            // The error is cleared on any successful response, even when the rows were dropped
            // because the selection had changed.
            errorMensaje.value = null
        } catch (e: Exception) {
            // Any exception, whether from the network or from conversion, ends up here with its
            // message appended, and the rows already shown are removed.
            errorMensaje.value = "Error consultando inasistencias: ${e.message}"
            resumen.value = emptyList()
        } finally {
            cargandoResumen.value = false
        }
    }

    @Composable
    private fun FilaResumenInasistencias(item: ResumenInasistencias) {
        // Three columns of equal width show the date, that entry's absences and the running total.
        Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
            Text(item.fecha, modifier = Modifier.weight(1f))
            Text(item.inasistencias.toString(), modifier = Modifier.weight(1f))
            Text(item.total_inasistencias.toString(), modifier = Modifier.weight(1f))
        }
    }
}
