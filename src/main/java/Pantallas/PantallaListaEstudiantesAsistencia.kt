/*
 * Shows the students returned by the attendance service for one subject and one date, and lets the
 * user change one student's absence count. Content builds one HTTP client and a set of remembered
 * states, then starts cargarEstudiantes once. That loader posts the screen's institution, group,
 * subject and date, removes repeated rows by code and fills the list state. Tapping a card copies
 * that student into the edit state and opens a dialog. Its Guardar button calls
 * guardarInasistencia, which posts the new count and, on HTTP 200, closes the dialog and calls the
 * loader again. Both helpers run on background coroutines and report back only through the shared
 * MutableState holders.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Voyager screen whose constructor values fill the request bodies: documento is sent as the group
 * id p_id_grupo, and asignatura is used only in the title.
 */
class PantallaListaEstudiantesAsistencia(
    val idInstitucion: String,
    val documento: String,
    val idAsignat: String,
    private val asignatura: String,
    val fecha: String
) : Screen {

    /**
     * One row from obtenerAsistenciaGrupo. nfallas is shown as the count for the screen's date;
     * total_fallas is read but not shown.
     */
    @Serializable
    data class Estudiante(
        val codigo: String,
        val nombres: String,
        val apellidos: String,
        val asignatura: String,
        val nfallas: Double,
        val total_fallas: Double
    )

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        /**
         * Url wraps DirIp. The string from obtenerIP is the base prefix for both endpoint paths,
         * and it is remembered so it is read once per composition entry.
         */
        val ip = remember { DirIp() }
        val url = remember { Url(ip) }
        val ipObtenida = remember { url.obtenerIP() }
        /**
         * One client per composition entry. ignoreUnknownKeys lets the response carry fields that
         * Estudiante lacks without decoding failing.
         */
        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json(Json { ignoreUnknownKeys = true })
                }
            }
        }
        /**
         * Closes the remembered client when the screen leaves composition. The key is the client,
         * which stays the same instance, so this runs only on disposal.
         */
        DisposableEffect(client) { onDispose { client.close() } }
        val navigator = LocalNavigator.currentOrThrow

        /**
         * These holders are passed to both helpers, which write into them from background
         * coroutines. Each write triggers recomposition.
         */
        val estudiantes = remember { mutableStateOf<List<Estudiante>>(emptyList()) }
        /**
         * Starts true so the first frame shows the spinner before the load begins.
         */
        val cargando = remember { mutableStateOf(true) }
        val errorMensaje = remember { mutableStateOf<String?>(null) }
        val estudianteEditando = remember { mutableStateOf<Estudiante?>(null) }
        /**
         * Holds the dialog field's text as a String so any input can be typed; it is converted to
         * Int only when saved.
         */
        val nuevaInasistencia = remember { mutableStateOf("") }
        val mostrandoDialogo = remember { mutableStateOf(false) }

        /**
         * The Unit key makes the initial load run once per composition entry, not on every
         * recomposition.
         */
        LaunchedEffect(Unit) {
            cargarEstudiantes(cargando, client, ipObtenida, this@PantallaListaEstudiantesAsistencia, estudiantes, errorMensaje)
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Asignatura: $asignatura") },
                    navigationIcon = {
                        IconButton(onClick = { navigator.pop() }) {
                            Icon(Icons.Default.Close, contentDescription = "Volver")
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
                )
            }
        ) { padding ->
            Column(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
                // Order matters here. Loading wins over empty, so the spinner replaces the list
                // while a reload is running. A failed first load leaves the list empty, so the
                // empty message appears together with the error text below.
                when {
                    cargando.value -> CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                    estudiantes.value.isEmpty() -> Text("No hay inasistencias registradas para esta asignatura.", color = Color.Gray)
                    else -> {
                        Text("Inasistencia: $fecha", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(8.dp))
                        LazyColumn(modifier = Modifier.weight(1f)) {
                            // Keys must be unique within a LazyColumn, and the code dedupe in
                            // cargarEstudiantes provides that.
                            items(estudiantes.value, key = { it.codigo }) { est ->
                                Card(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 4.dp)
                                        .clickable {
                                            estudianteEditando.value = est
                                            // Seeds the field with the current count. toInt
                                            // truncates, so 2.0 becomes "2" and 1.5 becomes "1".
                                            nuevaInasistencia.value = est.nfallas.toInt().toString()
                                            mostrandoDialogo.value = true
                                        },
                                    elevation = CardDefaults.cardElevation(4.dp)
                                ) {
                                    Column(Modifier.padding(16.dp)) {
                                        Text("${est.nombres} ${est.apellidos}", fontWeight = FontWeight.Bold, fontSize = 16.sp)
                                        Text("Código: ${est.codigo}")
                                        Text("Faltas hoy: ${est.nfallas.toInt()}", color = Color.Red)
                                    }
                                }
                            }
                        }
                    }
                }

                // Sits outside the when, so an error shows under whichever branch is active,
                // including while the previous list is still displayed.
                errorMensaje.value?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, color = Color.Red)
                }
            }
        }

        /**
         * Both conditions must hold, and the null check guards the !! reads in the dialog body.
         * Dismissing only hides the dialog; estudianteEditando and the typed text stay as they
         * were.
         */
        if (mostrandoDialogo.value && estudianteEditando.value != null) {
            AlertDialog(
                onDismissRequest = { mostrandoDialogo.value = false },
                title = { Text("Editar inasistencia") },
                text = {
                    Column {
                        Text("Estudiante: ${estudianteEditando.value!!.nombres} ${estudianteEditando.value!!.apellidos}")
                        Spacer(Modifier.height(8.dp))
                        OutlinedTextField(
                            value = nuevaInasistencia.value,
                            onValueChange = { nuevaInasistencia.value = it },
                            label = { Text("Nueva faltas") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                },
                confirmButton = {
                    Button(onClick = {
                        guardarInasistencia(
                            estudianteEditando, client, ipObtenida, this@PantallaListaEstudiantesAsistencia,
                            nuevaInasistencia, mostrandoDialogo, cargando, estudiantes, errorMensaje
                        )
                    }) {
                        // The click passes every state holder so the helper can close the dialog
                        // and reload. The dialog stays open until the server answers 200.
                        Text("Guardar")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { mostrandoDialogo.value = false }) {
                        Text("Cancelar")
                    }
                }
            )
        }
    }

    /**
     * Fetches the group's rows for the screen's date by posting an insert-shaped request with an
     * empty p_asistencia list. It launches a new IO coroutine and returns at once. cargando is set
     * true before the launch and false in finally, whether the request succeeds or throws. On
     * failure the existing list is kept and only errorMensaje changes.
     */
    private fun cargarEstudiantes(
        cargando: MutableState<Boolean>,
        client: HttpClient,
        ipObtenida: String,
        asistencia: PantallaListaEstudiantesAsistencia,
        estudiantes: MutableState<List<Estudiante>>,
        errorMensaje: MutableState<String?>
    ) {
        cargando.value = true
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val httpResponse = client.post("$ipObtenida/api/programador/obtenerAsistenciaGrupo") {
                    contentType(ContentType.Application.Json)
                    setBody(
                        AsistenciaInsertRequest(
                            p_id_institucion = asistencia.idInstitucion,
                            p_id_grupo = asistencia.documento,
                            p_id_asignat = asistencia.idAsignat,
                            p_fecha = asistencia.fecha,
                            p_asistencia = emptyList()
                        )
                    )
                }
                // body() decodes the JSON array into Estudiante values. A body of another shape
                // throws, and the catch below reports it.
                val lista: List<Estudiante> = httpResponse.body()
                // Descarta registros repetidos
                val codigosVistos = mutableSetOf<String>()
                // Set.add returns false for a code already seen, so only the first row of each
                // student code is kept, whatever its counts; the list below is keyed by code.
                estudiantes.value = lista.filter {
                    codigosVistos.add(it.codigo)
                }
            } catch (e: Exception) {
                errorMensaje.value = "Error al cargar datos: ${e.message}"
            } finally {
                cargando.value = false
            }
        }
    }

    /**
     * Sends the edited count for one student and the screen's date. It returns without doing
     * anything if no student is being edited; otherwise it launches an IO coroutine. On success it
     * reloads from the server instead of patching the local row, so the list shows the stored
     * values.
     */
    private fun guardarInasistencia(
        estudianteEditando: MutableState<Estudiante?>,
        client: HttpClient,
        ipObtenida: String,
        asistencia: PantallaListaEstudiantesAsistencia,
        nuevaInasistencia: MutableState<String>,
        mostrandoDialogo: MutableState<Boolean>,
        cargando: MutableState<Boolean>,
        estudiantes: MutableState<List<Estudiante>>,
        errorMensaje: MutableState<String?>
    ) {
        val est = estudianteEditando.value ?: return
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // toInt on the field text runs while the body is built. Input such as "abc" or
                // "2.5" therefore throws NumberFormatException before anything is sent, the catch
                // turns it into "Error al actualizar", and the dialog remains open.
                val httpResponse = client.post("$ipObtenida/api/programador/actualizarAsistenciaEstudiante") {
                    contentType(ContentType.Application.Json)
                    setBody(
                        AsistenciaUpdateRequest(
                            p_id_institucion = asistencia.idInstitucion,
                            p_id_grupo = asistencia.documento,
                            p_id_asignat = asistencia.idAsignat,
                            p_id_estudiante = est.codigo,
                            p_fecha = asistencia.fecha,
                            p_nuevas_nasistencias = nuevaInasistencia.value.toInt()
                        )
                    )
                }
                // Only exactly 200 counts as success. Any other status, including other 2xx codes,
                // keeps the dialog open and shows the failure text.
                if (httpResponse.status == HttpStatusCode.OK) {
                    mostrandoDialogo.value = false
                    // The reload runs in a second coroutine of its own; this one finishes without
                    // waiting for it.
                    cargarEstudiantes(cargando, client, ipObtenida, asistencia, estudiantes, errorMensaje)
                } else {
                    errorMensaje.value = "No se pudo actualizar"
                }
            } catch (e: Exception) {
                errorMensaje.value = "Error al actualizar: ${e.message}"
            }
        }
    }
}
