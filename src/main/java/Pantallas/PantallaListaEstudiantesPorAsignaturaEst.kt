/*
 * Shows the students of one subject and grading period, with each student's final grade, on a
 * Voyager screen. Content builds a JSON HTTP client once and posts the constructor's identifiers
 * to the backend endpoint in a one-time effect. The effect writes the decoded list, an error text
 * and a loading flag into Compose state. Those values then choose between a spinner, the student
 * cards or an empty message. The client is closed when the screen leaves composition.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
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
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The four identifiers other than asignatura go into the request body; asignatura and
 * corteAcademico also appear in the headings.
 */
class PantallaListaEstudiantesPorAsignaturaEst(
    private val idInstitucion: String,
    private val documento: String,
    private val idAsignat: String,
    private val asignatura: String,
    private val corteAcademico: String
) : Screen {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        val dirIp = remember { DirIp() }
        val url = remember { Url(dirIp) }
        // Computed once per composition and placed directly before the endpoint path, so the value
        // must already carry everything the URL needs ahead of "/api".
        val ipObtenida = remember { url.obtenerIP() }

        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    // ignoreUnknownKeys lets the server send fields beyond the five in Estudiante
                    // without failing decoding.
                    json(Json { ignoreUnknownKeys = true })
                }
            }
        }
        // Keyed on the remembered client, so it runs once, when Content leaves composition,
        // closing the client it created.
        DisposableEffect(client) { onDispose { client.close() } }
        val navigator = LocalNavigator.currentOrThrow
        var estudiantes by remember { mutableStateOf<List<Estudiante>>(emptyList()) }
        // Starts true so the spinner is shown from the first frame until the request settles.
        var cargando by remember { mutableStateOf(true) }
        var errorMensaje by remember { mutableStateOf<String?>(null) }

        // The Unit key makes the request run once on entering composition, not on each
        // recomposition; leaving the screen cancels it.
        LaunchedEffect(Unit) {
            try {
                val response: HttpResponse = client.post("$ipObtenida/api/consultarEstudiantesPorAsignaturaEst") {
                    contentType(ContentType.Application.Json)
                    setBody(DatosConsultarEstudiantes(idInstitucion, documento, idAsignat, corteAcademico))
                }
                // Only exactly 200 counts as success; any other status, such as 201 or 404, sets
                // the generic error and leaves the list empty.
                if (response.status == HttpStatusCode.OK) {
                    // The target type List<Estudiante> is inferred from the state variable, so the
                    // response must be a JSON array of student objects.
                    estudiantes = response.body()
                } else errorMensaje = "Error al obtener estudiantes."
            } catch (e: Exception) {
                // Connection failures and JSON decoding failures, such as a missing field, both
                // end here.
                errorMensaje = "Error de conexión: ${e.localizedMessage}"
            } finally {
                // Runs on success, on a non-OK status and on an exception, so the spinner always
                // gives way to a result.
                cargando = false
            }
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Column {
                            Text("Lista de Estudiantes", fontWeight = FontWeight.Bold, fontSize = 20.sp)
                            Text("Asignatura: $asignatura", fontSize = 16.sp, fontWeight = FontWeight.Normal)
                        }
                    },
                    navigationIcon = {
                        IconButton(onClick = { navigator.pop() }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
                )
            }
        ) { padding ->
            Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
                // Branches in order: loading, then a non-empty list, then the empty text. A failed
                // request leaves the list empty, so a 500 shows the empty text and also the red
                // error below it.
                if (cargando) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                else if (estudiantes.isNotEmpty()) {
                    Text("Estudiantes calificados - Corte: $corteAcademico", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                    Spacer(modifier = Modifier.height(8.dp))
                    LazyColumn(modifier = Modifier.weight(1f)) {
                        // Each codigo must be unique within the response, because lazy lists
                        // reject duplicate keys.
                        items(estudiantes, key = { it.codigo }) { estudiante ->
                            Card(
                                Modifier.fillMaxWidth().padding(vertical = 4.dp),
                                shape = RoundedCornerShape(12.dp),
                                elevation = CardDefaults.cardElevation(4.dp),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFFE0F2F1))
                            ) {
                                Row(Modifier.padding(16.dp).fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                    // The passing threshold is inclusive: 3.0 shows a green check,
                                    // while 2.99 shows a red error icon.
                                    Icon(
                                        if (estudiante.definitiva >= 3.0) Icons.Default.CheckCircle else Icons.Default.Error,
                                        null,
                                        tint = if (estudiante.definitiva >= 3.0) Color.Green else Color.Red,
                                        modifier = Modifier.size(32.dp)
                                    )
                                    Spacer(modifier = Modifier.width(16.dp))
                                    Column(Modifier.weight(1f)) {
                                        Text(estudiante.codigo, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                                        Text("Nombre: ${estudiante.nombres} ${estudiante.apellidos}")
                                        Text(
                                            "Asignatura: ${estudiante.asignatura}",
                                            color = Color(0xFF2E7D32),
                                            fontWeight = FontWeight.Medium,
                                            fontSize = 14.sp
                                        )
                                    }
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        Text("Definitiva", fontSize = 12.sp)
                                        // The grade is printed with Double's default formatting,
                                        // so 3 arrives as "3.0" and 4.25 as "4.25".
                                        Text(
                                            "${estudiante.definitiva}",
                                            color = if (estudiante.definitiva >= 3.0) Color(0xFF2E7D32) else Color.Red,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }
                            }
                        }
                    }
                } else Text("No hay estudiantes calificados para esta asignatura.", color = Color.Gray)
                // Rendered after whichever branch above was chosen, so an error appears beneath
                // the empty message rather than replacing it.
                errorMensaje?.let {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(it, color = Color.Red)
                }
            }
        }
    }

    /**
     * The property names become the JSON keys of the request body, so renaming one changes what
     * the server receives.
     */
    @Serializable
    data class DatosConsultarEstudiantes(val idInstitucion: String, val documento: String, val idAsignat: String, val corteAcademico: String)

    /**
     * Each property is required and has no default, so a response item missing any key, or with a
     * non-numeric definitiva, fails the whole decode and ends in the connection-error message.
     */
    @Serializable
    data class Estudiante(
        val codigo: String,
        val nombres: String,
        val apellidos: String,
        val asignatura: String,
        val definitiva: Double
    )
}
