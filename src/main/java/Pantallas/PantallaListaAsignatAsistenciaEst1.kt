/*
 * Shows a student's subjects and, for a chosen subject and date, a table of absences fetched from
 * the server. On entry it loads the student's subjects. Typing in the search box filters that
 * list, and tapping a card opens a detail view. In the detail view a date dialog starts a second
 * request, whose rows fill the table. Both requests share one HTTP client, one error message and
 * the login code from ObjloginLogin. The back arrow first returns from the detail view to the list
 * and only then leaves the screen.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.Divider
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.serialization.kotlinx.json.json
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * A Voyager screen; idInstitucion is sent only with the absence query, not with the subject list
 * request.
 */
class PantallaListaAsignatAsistenciaEst1(val idInstitucion: String) : Screen {

    // --- Variables globales de usuario
    val codigo = ObjloginLogin.codigo
    /**
     * These properties read ObjloginLogin once, when the screen object is constructed.
     */
    val documento = ObjloginLogin.documento

    /**
     * One subject as decoded from the subject list response; id_asignat is what the absence query
     * sends back to the server.
     */
    @Serializable
    data class Asignatura(
        val id_asignat: String,
        val asignatura: String
    )

    /**
     * One table row per date; the header labels inasistencias as the day's count and
     * total_inasistencias as "Total mes".
     */
    @Serializable
    data class ResumenInasistencias(
        val fecha: String,
        val inasistencias: Int,
        val total_inasistencias: Int
    )

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        /**
         * Content reads the login code again each time it composes, and this local hides the
         * property, so both requests send the value current at composition.
         */
        val codigo = ObjloginLogin.codigo
        val dirIp = remember { DirIp() }
        val url = remember { Url(dirIp) }
        /**
         * remember keeps the DirIp/Url objects and the resolved server base across recompositions;
         * every request URL is built on ipServidor.
         */
        val ipServidor = remember { url.obtenerIP() }

        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    // ignoreUnknownKeys lets the server add fields without breaking decoding, and
                    // isLenient also accepts loosely formatted JSON.
                    json(Json { ignoreUnknownKeys = true; isLenient = true })
                }
            }
        }
        /**
         * The client lives as long as this composition; remember returns the same instance, so the
         * effect runs once and closes it when the screen leaves.
         */
        DisposableEffect(client) { onDispose { client.close() } }

        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()

        // --- Listado de asignaturas y seleccionadas
        val asignaturas = remember { mutableStateOf<List<Asignatura>>(emptyList()) }
        /**
         * Null means the list view is shown and non-null means the detail view; the back button
         * and card clicks switch views only through this value.
         */
        val asignaturaSeleccionada = remember { mutableStateOf<Asignatura?>(null) }
        val filtroTexto = remember { mutableStateOf("") }
        val cargando = remember { mutableStateOf(false) }

        // --- Tabla de resultados
        val cargandoResumen = remember { mutableStateOf(false) }
        /**
         * Shared by both requests: a subject load failure and a query failure both write here, and
         * each view shows it in red.
         */
        val mensajeError = remember { mutableStateOf<String?>(null) }
        val resumenInasistencias = remember { mutableStateOf<List<ResumenInasistencias>>(emptyList()) }

        // --------- Cargar asignaturas al entrar
        LaunchedEffect(Unit) {
            // While true, the spinner at the top of the if chain replaces both views, so no card
            // can be tapped before the list arrives.
            cargando.value = true
            try {
                // body() decodes the response straight into List<Asignatura>; a network error or a
                // non-array reply goes to the catch and leaves the list empty.
                asignaturas.value = client.get("$ipServidor/API_APPMOVIL/asignaturaEst.php") {
                    parameter("codigo", codigo)
                }.body()
            } catch (e: Exception) {
                mensajeError.value = "Error cargando asignaturas: ${e.message}"
            } finally {
                cargando.value = false
            }
        }

        /**
         * Local suspend function, called only from the date dialog through scope; it toggles
         * cargandoResumen so the table area shows a spinner during the call.
         */
        suspend fun cargarResumenYDia(asignatId: String, fecha: String) {
            cargandoResumen.value = true
            try {
                val response = client.get("$ipServidor/API_APPMOVIL/obtenerInasistencias.php") {
                    parameter("id_institucion", idInstitucion)
                    parameter("codigo", codigo)
                    parameter("id_asignat", asignatId)
                    parameter("fecha", fecha)
                }
                // On success the error is cleared, so a failure message from an earlier query or
                // from the subject load disappears once a query works.
                resumenInasistencias.value = response.body()
                mensajeError.value = null
            } catch (e: Exception) {
                mensajeError.value = "Error consultando inasistencias: ${e.message}"
                // On failure the table is emptied, so the detail view shows "Sin registros"
                // together with the error instead of stale rows.
                resumenInasistencias.value = emptyList()
            } finally {
                cargandoResumen.value = false
            }
        }
        // --- UI
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Asistencia Estudiante") },
                    navigationIcon = {
                        IconButton(onClick = {
                            if (asignaturaSeleccionada.value != null) {
                                // Primero regresa del detalle a la lista
                                asignaturaSeleccionada.value = null
                            } else {
                                // Luego sí sale de la pantalla
                                navigator.pop()
                            }
                        }) {

                            // Two-step back: with a subject selected, a tap only clears the
                            // selection and returns to the list; with none selected, it pops the
                            // navigator.
                            Icon(Icons.Filled.ArrowBack, contentDescription = "Atrás")
                        }
                    }
                )
            }
        ) { pad ->
            val mostrarDialogoFecha = remember { mutableStateOf(false) }
            // mostrarDialogoFecha is created inside the Scaffold content lambda, so it belongs to
            // this content and starts false each time the content is composed fresh.
            Column(
                Modifier
                    .padding(pad)
                    .padding(16.dp)
                    .fillMaxSize()
            ) {
                // ---- Buscador
                OutlinedTextField(
                    value = filtroTexto.value,
                    onValueChange = { filtroTexto.value = it },
                    label = { Text("Buscar asignatura") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(12.dp))
                // The subject load spinner is checked first, so the search field stays visible but
                // neither view appears until loading ends.
                if (cargando.value) {
                    Box(
                        Modifier.fillMaxHeight().fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                } else if (asignaturaSeleccionada.value == null) {
                    // --- Lista de asignaturas RESALTADA
                    val filtradas = remember(asignaturas.value, filtroTexto.value) {
                        // The filter is recomputed only when the list or the text changes; an
                        // empty filter matches every subject because contains("") is true, e.g. ""
                        // keeps all 5 of 5 subjects.
                        asignaturas.value.filter {
                            it.asignatura.contains(filtroTexto.value, ignoreCase = true)
                        }
                    }
                    LazyColumn {
                        items(filtradas) { asignatura ->
                            ElevatedCard(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 6.dp)
                                    .clickable {
                                        // Selecting a subject also empties the table, so rows from
                                        // a subject viewed earlier never show under the new title.
                                        asignaturaSeleccionada.value = asignatura
                                        resumenInasistencias.value = emptyList()
                                    },
                                elevation = CardDefaults.elevatedCardElevation(8.dp),
                                colors = CardDefaults.elevatedCardColors(
                                    containerColor = MaterialTheme.colorScheme.secondaryContainer
                                )
                            ) {
                                Text(
                                    asignatura.asignatura,
                                    modifier = Modifier.padding(16.dp),
                                    style = MaterialTheme.typography.bodyLarge
                                )
                            }
                        }
                    }
                    // A failed load of the asignaturas leaves the list empty; its error shows here.
                    mensajeError.value?.let { Text(it, color = Color.Red) }
                } else {
                    // ---- Tabla: ya se seleccionó asignatura
                    Column(Modifier.fillMaxSize()) {
                        // This branch is reached only when a subject is selected, so the !! cannot
                        // throw here.
                        Text("Asignatura: ${asignaturaSeleccionada.value!!.asignatura}",
                            style = MaterialTheme.typography.titleMedium)
                        Spacer(Modifier.height(10.dp))
                        Button(onClick = { mostrarDialogoFecha.value = true }) {
                            Text("Consultar inasistencias")
                        }
                        Spacer(Modifier.height(18.dp))
                        // The spinner wins over both other states; an empty list shows "Sin
                        // registros" before any query is made, after a failed query and when the
                        // server returns no rows.
                        if (cargandoResumen.value) {
                            CircularProgressIndicator()
                        } else if (resumenInasistencias.value.isEmpty()) {
                            Text("Sin registros", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        } else {
                            Surface(
                                color = MaterialTheme.colorScheme.primaryContainer,
                                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                                shape = RoundedCornerShape(8.dp),
                                shadowElevation = 4.dp
                            ) {
                                // Each header column has weight 1f, matching the three weighted
                                // cells in each data row, so headers line up with values.
                                Row(Modifier.padding(8.dp)) {
                                    Text("Fecha", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                                    Text("Inasist.", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                                    Text("Total mes", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                                }
                            }
                            LazyColumn {
                                // Rows are drawn in the order the server returns them; no sorting
                                // happens on the client.
                                items(resumenInasistencias.value) { item ->
                                    Row(
                                        Modifier
                                            .fillMaxWidth()
                                            .padding(vertical = 6.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Text(item.fecha, modifier = Modifier.weight(1f))
                                        Text(item.inasistencias.toString(), modifier = Modifier.weight(1f))
                                        Text(item.total_inasistencias.toString(), modifier = Modifier.weight(1f))
                                    }
                                    Divider()
                                }
                            }
                        }
                        // Diálogo para fecha
                        if (mostrarDialogoFecha.value) {
                            // Remembered inside the dialog's if block, so this state is dropped
                            // when the dialog closes and each opening starts again at today's
                            // date.
                            var fechaSeleccionada by remember { mutableStateOf(LocalDate.now()) }
                            AlertDialog(
                                onDismissRequest = { mostrarDialogoFecha.value = false },
                                confirmButton = {
                                    TextButton(onClick = {
                                        val asignatId = asignaturaSeleccionada.value!!.id_asignat
                                        val fecha = fechaSeleccionada.toString()
                                        scope.launch {
                                            // The subject id and date are read before launching,
                                            // so the request uses the values at confirm time while
                                            // the dialog closes at once and the spinner covers the
                                            // wait.
                                            cargarResumenYDia(asignatId, fecha)
                                        }
                                        mostrarDialogoFecha.value = false
                                    }) {
                                        Text("Consultar")
                                    }
                                },
                                dismissButton = {
                                    TextButton(onClick = { mostrarDialogoFecha.value = false }) { Text("Cancelar") }
                                },
                                title = { Text("Seleccione una fecha") },
                                text = {
                                    DatePicker(
                                        state = rememberDatePickerState(
                                            initialSelectedDateMillis = fechaSeleccionada.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
                                        ).apply {
                                            // The picker state is created with today's UTC
                                            // midnight; the effect keyed on selectedDateMillis
                                            // runs again on every new pick to copy it into
                                            // fechaSeleccionada.
                                            selectedDateMillis?.let { millis ->
                                                LaunchedEffect(this.selectedDateMillis) {
                                                    // The picker reports UTC midnight in milliseconds,
                                                    // so dividing by 86,400,000 gives the epoch day;
                                                    // e.g. 86,400,000 ms becomes day 1, which is
                                                    // 1970-01-02.
                                                    fechaSeleccionada = LocalDate.ofEpochDay(this@apply.selectedDateMillis!! / (1000 * 60 * 60 * 24))
                                                }
                                            }
                                        }
                                    )
                                }
                            )
                        }
                        // Mensaje de error
                        mensajeError.value?.let { Text(it, color = Color.Red) }
                    }
                }
            }
        }
    }
}
