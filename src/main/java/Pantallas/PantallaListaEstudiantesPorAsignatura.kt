/*
 * A Voyager screen that loads the graded students of one subject and academic term from the server
 * and lists them as cards. Content builds a JSON-aware HttpClient and closes it when the screen
 * leaves composition. A LaunchedEffect sends one GET with the constructor's identifiers and writes
 * either the decoded list or an error message into Compose state, then clears the loading flag.
 * The Scaffold reads those three states to choose between a spinner, an empty-list message and the
 * list, and the back arrow pops the navigator.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * idInstitucion, documento, idAsignat and corteAcademico are sent as query parameters. asignatura
 * is only displayed as the bar title, and corteAcademico also appears in the list heading.
 */
class PantallaListaEstudiantesPorAsignatura(
    private val idInstitucion: String,
    private val documento: String,
    private val idAsignat: String,
    private val asignatura: String,
    private val corteAcademico: String
) : Screen {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // Wrapping these in remember keeps them across recompositions, so obtenerIP runs once each
        // time the screen enters composition rather than on every redraw.
        val ip = remember { DirIp() }
        val url = remember { Url(ip) }
        val ipString = remember { url.obtenerIP() }

        // The client is remembered so every recomposition reuses one instance. ignoreUnknownKeys
        // lets the response carry fields that Estudiante lacks without decoding failing.
        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json(Json { ignoreUnknownKeys = true })
                }
            }
        }
        // This is keyed on a client that never changes, so it closes the client exactly when
        // Content leaves composition.
        DisposableEffect(client) { onDispose { client.close() } }

        val navigator = LocalNavigator.currentOrThrow
        // cargando starts true so the spinner is shown on the first frame, before the request has
        // answered.
        val estudiantes = remember { mutableStateOf<List<Estudiante>>(emptyList()) }
        val cargando = remember { mutableStateOf(true) }
        val errorMensaje = remember { mutableStateOf<String?>(null) }

        // The Unit key runs the request once per entry into composition, not on each
        // recomposition, and Compose cancels it if the screen is left first.
        LaunchedEffect(Unit) {
            try {
                // The server root (obtenerIP plus "/") is the whole request target. The four values are
                // appended as query parameters, for example ?idInstitucion=…&documento=….
                estudiantes.value = client.get("$ipString/") {
                    parameter("idInstitucion", idInstitucion)
                    parameter("documento", documento)
                    parameter("idAsignat", idAsignat)
                    parameter("corteAcademico", corteAcademico)
                }.body()
            } catch (e: Exception) {
                // This catches network, HTTP and decoding failures alike. estudiantes stays empty,
                // so after a failure the gray empty-list text is shown together with the red error
                // below it.
                errorMensaje.value = "Error al cargar estudiantes: ${e.message}"
            } finally {
                // finally clears the flag on success and on failure alike, so the spinner never
                // outlives the request.
                cargando.value = false
            }
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(asignatura) },
                    navigationIcon = {
                        IconButton(onClick = { navigator.pop() }) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "Volver")
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
                )
            }
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Loading is checked before emptiness because the list is empty both while waiting
                // and when nothing came back.
                if (cargando.value) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                } else if (estudiantes.value.isEmpty()) {
                    Text(
                        text = "No hay estudiantes calificados para esta asignatura.",
                        color = Color.Gray
                    )
                } else {
                    // Título dinámico con el corte académico del Screen actual
                    Text(
                        text = "Estudiantes calificados - Corte: $corteAcademico",
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp
                    )
                    Spacer(Modifier.height(8.dp))

                    LazyColumn(
                        modifier = Modifier.weight(1f)
                    ) {
                        // Lazy list keys must be unique, so codigo has to differ between the
                        // returned students.
                        items(estudiantes.value, key = { it.codigo }) { estudiante ->
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 6.dp),
                                shape = RoundedCornerShape(16.dp),
                                elevation = CardDefaults.cardElevation(4.dp)
                            ) {
                                Column(modifier = Modifier.padding(16.dp)) {
                                    Text("Código: ${estudiante.codigo}")
                                    Text("Nombre: ${estudiante.nombres} ${estudiante.apellidos}")
                                    Text("Asignatura: ${estudiante.asignatura}")
                                    // definitiva is printed with Double's default formatting, so a
                                    // grade of 4 appears as "4.0".
                                    Text("Definitiva: ${estudiante.definitiva}")
                                }
                            }
                        }
                    }
                }

                // The error, when present, is appended after whichever branch above was drawn
                // instead of replacing it.
                errorMensaje.value?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(text = it, color = Color.Red)
                }
            }
        }
    }

    /**
     * Every field is non-null and has no default, so a list element missing any of them makes
     * body() throw, and that is reported through the catch above.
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
