package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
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

class PantallaListaAsignatCalificacion(private val idInstitucion: String) : Screen {
    /**
     * Read once when the screen object is built, so this instance never sees a later change to
     * ObjloginLogin.documento.
     */
    val documento = ObjloginLogin.documento
    @Composable
    override fun Content() {
        val scope = rememberCoroutineScope()
        // Remembered so recompositions reuse one client. Unknown JSON keys are ignored and
        // non-strict JSON is accepted, so extra server fields do not break decoding.
        val client = remember { HttpClient { install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true; isLenient = true }) } } }
        val navigator = LocalNavigator.currentOrThrow
        val asignaturas = remember { mutableStateOf<List<Asignatura>>(emptyList()) }
        val cargando = remember { mutableStateOf(true) }
        val asignaturaSeleccionada = remember { mutableStateOf<String?>(null) }
        val estudiantes = remember { mutableStateOf<List<Estudiante>>(emptyList()) }
        val mostrarDialogo = remember { mutableStateOf(false) }
        val mensajeDialogo = remember { mutableStateOf("") }
        val ip = remember { DirIp() }
        val urls = remember { Url(ip) }
        val ipApi = remember { urls.obtenerIP() }

        // Cargar asignaturas desde la API
        LaunchedEffect(true) {
            // The constant key runs this load once when the screen enters composition, not on
            // every recomposition.
            cargarAsignaturas(client, ipApi, idInstitucion, asignaturas, asignaturaSeleccionada, cargando)
        }
        Scaffold(
            topBar = { barraSuperior(navigator) },
            content = { innerPadding ->
                contenidoPantalla(navigator, idInstitucion, cargando, asignaturaSeleccionada, asignaturas, innerPadding)
            }
        )
        if (mostrarDialogo.value) {
            AlertDialog(
                onDismissRequest = { mostrarDialogo.value = false },
                confirmButton = { botonAceptarDialogo(mostrarDialogo) },
                title = { tituloDialogo(mensajeDialogo) },
                text = { textoDialogo(estudiantes) }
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
            val response: List<Estudiante> = client.get("$baseUrl/API_APPMOVIL/listadoEstudiantesAsignatura.php") {
                parameter("id_inst", idInstitucion)
                parameter("documento", documento)
                parameter("id_asignat", idAsignatura)
            }.body()
            onResult(response)
        } catch (e: Exception) {
            println("\u274c Error al cargar estudiantes: ${e.message}")
            // Any request or decoding failure gives an empty list, so callers cannot tell an error
            // from a subject with no students.
            onResult(emptyList())
        }
    }
    // Data classes
    @Serializable
    data class Asignatura(val id_asignat: String, val asignatura: String)
    /**
     * Property names must match the JSON keys. A missing key fails decoding and ends in the
     * empty-list path.
     */
    @Serializable
    data class Estudiante(val codigo: String, val nombre: String, val apellido: String)
}
