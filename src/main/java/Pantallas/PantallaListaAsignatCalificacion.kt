/*
 * Lists the subjects that the logged-in teacher (identified by `documento`) has in one
 * institution, and shows each subject's students on request. `cargarAsignaturas` fills the subject
 * list once when the screen is first composed. Tapping a subject card stores its id in
 * `asignaturaSeleccionada`, which starts `cargarEstudiantes` and then opens a dialog. The
 * selection, the student list and the dialog flags are shared `MutableState`s that tie these steps
 * together. From a card's "Calificar" button or from a student in the dialog, the user moves on to
 * the grading screens.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.Navigator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Voyager screen for one institution. All requests and the screens it opens reuse `idInstitucion`
 * and `documento`.
 */
class PantallaListaAsignatCalificacion(private val idInstitucion: String) : Screen {
    /**
     * Read once, when the screen object is built, and then sent with every request and passed to
     * the screens this one pushes.
     */
    val documento = ObjloginLogin.documento
    @Composable
    override fun Content() {
        val scope = rememberCoroutineScope()
        // Unknown keys are ignored, so extra fields in the server's JSON do not break decoding
        // into the two data classes below.
        val client = remember { HttpClient { install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true; isLenient = true }) } } }
        // Ties the client's lifetime to this composition, so it is closed when the screen leaves
        // it.
        DisposableEffect(client) { onDispose { client.close() } }
        val navigator = LocalNavigator.currentOrThrow
        val asignaturas = remember { mutableStateOf<List<Asignatura>>(emptyList()) }
        val cargando = remember { mutableStateOf(true) }
        val asignaturaSeleccionada = remember { mutableStateOf<String?>(null) }
        val estudiantes = remember { mutableStateOf<List<Estudiante>>(emptyList()) }
        val mostrarDialogo = remember { mutableStateOf(false) }
        val mensajeDialogo = remember { mutableStateOf("") }
        val ip = remember { DirIp() }
        val urls = remember { Url(ip) }
        // The base address is worked out once and remembered. Both endpoints are built by
        // appending a path to it.
        val ipApi = remember { urls.obtenerIP() }

        // Cargar asignaturas desde la API
        LaunchedEffect(true) {
            cargarAsignaturas(client, ipApi, idInstitucion, asignaturas, asignaturaSeleccionada, cargando)
        }
        // Tapping a subject selects it: its students are loaded and shown in the dialog
        LaunchedEffect(asignaturaSeleccionada.value) {
            // The effect also runs while the key is null, at first composition and after a reset.
            // Returning here means no request is made then.
            val id = asignaturaSeleccionada.value ?: return@LaunchedEffect
            cargarEstudiantes(client, ipApi, idInstitucion, documento, id) {
                estudiantes.value = it
                // The dialog title comes from the loaded list. For example, id "7" matching
                // `Asignatura("7", "Matemáticas")` gives "Estudiantes de Matemáticas", and no
                // match leaves the title as "Estudiantes de ".
                mensajeDialogo.value = asignaturas.value.firstOrNull { a -> a.id_asignat == id }?.asignatura ?: ""
                mostrarDialogo.value = true
            }
        }
        // Closing the dialog clears the selection, so the same subject can be opened again
        LaunchedEffect(mostrarDialogo.value) { if (!mostrarDialogo.value) asignaturaSeleccionada.value = null }
        Scaffold(
            topBar = { BarraSuperior(navigator) },
            content = { innerPadding ->
                contenidoPantalla(navigator, idInstitucion, cargando, asignaturaSeleccionada, asignaturas, innerPadding)
            }
        )
        // Drawn after the Scaffold so that it appears over the subject list.
        if (mostrarDialogo.value) {
            AlertDialog(
                onDismissRequest = { mostrarDialogo.value = false },
                confirmButton = { botonAceptarDialogo(mostrarDialogo) },
                title = { tituloDialogo(mensajeDialogo) },
                text = { textoDialogo(estudiantes, asignaturaSeleccionada) }
            )
        }
    }
    private suspend fun cargarEstudiantes(
        client: HttpClient,
        baseUrl: String,
        idInstitucion: String,
        documento: String,
        idAsignatura: String,
        onResult: (List<Estudiante>) -> Unit
    ) {
        try {
            // This endpoint takes the institution as `id_inst`, while the subject-list endpoint
            // calls it `idInstitucion`.
            val estudiantes: List<Estudiante> = client.get("$baseUrl/API_APPMOVIL/listadoEstudiantesAsignatura.php") {
                parameter("id_inst", idInstitucion)
                parameter("documento", documento)
                parameter("id_asignat", idAsignatura)
            }.body()
            // Runs only if the JSON decodes into the list. A missing `codigo`, `nombre` or
            // `apellido` field throws and ends up in the catch.
            onResult(estudiantes)
        } catch (e: Exception) {
            println("\u274c Error al cargar estudiantes: ${e.message}")
            // On failure the caller still gets a result, so the dialog opens with the "no
            // students" text instead of not appearing.
            onResult(emptyList())
        }
    }
    /** Loads the teacher's subjects of this institution; a new list clears the selection. */
    private suspend fun cargarAsignaturas(
        client: HttpClient,
        ip: String,
        idInstitucion: String,
        asignaturas: MutableState<List<Asignatura>>,
        asignaturaSeleccionada: MutableState<String?>,
        cargando: MutableState<Boolean>
    ) {
        try {
            // On failure this assignment does not happen, so the previous list is kept. On the
            // first load that list is empty.
            asignaturas.value = client.get(ip + "/API_APPMOVIL/listaAsignatCalificacion.php") {
                parameter("idInstitucion", idInstitucion)
                parameter("documento", documento)
            }.body()
            asignaturaSeleccionada.value = null
        } catch (e: Exception) {
            println("\u274c Error al cargar asignaturas: ${e.message}")
        } finally {
            // In `finally` so the spinner stops on errors too. An error then shows up as the "no
            // subjects" message.
            cargando.value = false
        }
    }

    @Composable
    fun contenidoPantalla(
        navigator: Navigator,
        idInstitucion: String,
        cargando: MutableState<Boolean>,
        asignaturaSeleccionada: MutableState<String?>,
        asignaturas: MutableState<List<Asignatura>>,
        innerPadding: PaddingValues
    ) {
        Column(Modifier.fillMaxSize().padding(innerPadding).padding(16.dp)) {
            Text("Asignaturas", fontWeight = FontWeight.Bold, fontSize = 18.sp)
            // The spinner and the empty message are shown only before and after loading. The
            // LazyColumn below is always composed and is simply empty while loading.
            if (cargando.value) {
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            } else if (asignaturas.value.isEmpty()) {
                Text("No se encontraron asignaturas para este docente.", color = Color.Gray)
            }
            LazyColumn {
                items(asignaturas.value) { asignatura ->
                    Card(
                        Modifier.fillMaxWidth().padding(vertical = 6.dp).clickable { asignaturaSeleccionada.value = asignatura.id_asignat },
                        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                    ) {
                        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(asignatura.asignatura, Modifier.weight(1f))
                            // Skips the dialog and goes straight to the full student list screen
                            // for this subject.
                            TextButton(onClick = {
                                navigator.push(PantallaListaEstudiantesAsignatura(idInstitucion, documento, asignatura.id_asignat, asignatura.asignatura))
                            }) { Text("Calificar") }
                        }
                    }
                }
            }
        }
    }

    @Composable
    fun botonAceptarDialogo(mostrarDialogo: MutableState<Boolean>) {
        // Only hides the dialog. The effect keyed on `mostrarDialogo` then clears the selection.
        TextButton(onClick = { mostrarDialogo.value = false }) { Text("Aceptar") }
    }

    @Composable
    fun tituloDialogo(mensajeDialogo: MutableState<String>) {
        Text("Estudiantes de ${mensajeDialogo.value}")
    }

    /** The subject's students; tapping one opens the screen that registers a grade for them. */
    @Composable
    fun textoDialogo(estudiantes: MutableState<List<Estudiante>>, asignaturaSeleccionada: MutableState<String?>) {
        val navigator = LocalNavigator.currentOrThrow
        Column {
            if (estudiantes.value.isEmpty()) Text("No hay estudiantes matriculados en esta asignatura.")
            estudiantes.value.forEach { e ->
                Text(
                    "${e.codigo} - ${e.nombre} ${e.apellido}",
                    Modifier.fillMaxWidth().padding(vertical = 6.dp).clickable {
                        // The selection is still set while the dialog is open, so it normally
                        // supplies the subject id here. The full name is passed as one string, for
                        // example "Ana Pérez".
                        navigator.push(PantallaRegistrarCalificacion(idInstitucion, documento, asignaturaSeleccionada.value ?: "", e.codigo, "${e.nombre} ${e.apellido}"))
                    }
                )
            }
        }
    }

    // Data classes
    @Serializable
    data class Asignatura(val id_asignat: String, val asignatura: String)
    /**
     * All three fields are required strings that must be present in each element of the JSON
     * array.
     */
    @Serializable
    data class Estudiante(val codigo: String, val nombre: String, val apellido: String)
}
