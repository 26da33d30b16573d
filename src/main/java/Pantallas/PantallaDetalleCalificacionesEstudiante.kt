/*
 * Fetches one student's grade breakdown for a subject and academic term from a server and shows it
 * as a table on a Voyager screen. On first composition it builds a Ktor client with JSON content
 * negotiation and sends a single GET whose path comes from the constructor arguments. The result
 * lands in one of three Compose state values: the decoded detail, an error message, or a loading
 * flag that is cleared in every case. The card body then shows a spinner, the error, the table or
 * a fallback text, checked in that order, and the client is closed when the screen leaves
 * composition.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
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
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

import androidx.compose.ui.res.painterResource

/**
 * Each constructor value becomes a path segment of the request, and asignatura is also the top bar
 * title, so it shows before any data arrives.
 */
class PantallaDetalleCalificacionesEstudiante(
    private val idInstitucion: String,
    private val codigo: String,
    private val idAsignat: String,
    private val asignatura: String,
    private val idCorteAcad: Int
) : Screen {

    /**
     * One graded activity row: valor fills the "% / 5.0" column and nota the "Nota" column, both
     * rendered with toString, so 4.0 shows as "4.0".
     */
    @Serializable
    data class Calificacion(
        val actividad: String,
        val valor: Double,
        val nota: Double
    )

    /**
     * Expected response body; none of the fields has a default, so a response missing any of them
     * fails decoding and ends in the generic error message.
     */
    @Serializable
    data class DetalleCalificacion(
        val estudiante: String,
        val asignatura: String,
        val definitiva: Double,
        val corteA: String,
        val codigo: String,
        val calificaciones: List<Calificacion>
    )

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        /**
         * Remembered so the base address is resolved once for this screen, not on every
         * recomposition.
         */
        val urlbase = remember { Url(DirIp()).obtenerIP() }
        /**
         * Kept across recompositions so one client serves the request; ignoreUnknownKeys lets the
         * server send extra fields without breaking decoding.
         */
        val clienteHttp = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json(Json { ignoreUnknownKeys = true })
                }
            }
        }
        /**
         * The key is the remembered client, which does not change, so this disposal runs only when
         * the screen leaves composition.
         */
        DisposableEffect(clienteHttp) { onDispose { clienteHttp.close() } }
        var detalle by remember { mutableStateOf<DetalleCalificacion?>(null) }
        var cargando by remember { mutableStateOf(true) }
        var error by remember { mutableStateOf<String?>(null) }

        /**
         * The Unit key starts the request once when the screen enters composition, and
         * recompositions caused by the state writes below do not repeat it.
         */
        LaunchedEffect(Unit) {
            try {
                // For idInstitucion "1", codigo "A", idAsignat "7", idCorteAcad 2 and asignatura
                // "Fisica" this requests "<base>/detalle_calificacion/1/A/7/2/grupo/Fisica"; the
                // qualified this names the constructor property.
                val response = clienteHttp.get("$urlbase/detalle_calificacion/$idInstitucion/$codigo/$idAsignat/$idCorteAcad/grupo/${this@PantallaDetalleCalificacionesEstudiante.asignatura}")

                // Only status 200 is decoded; any other status, including other 2xx codes, becomes
                // an error text showing that status.
                if (response.status == HttpStatusCode.OK) {
                    detalle = response.body()
                } else {
                    error = "Error: ${response.status}"
                }
            } catch (e: Exception) {
                // Network failures and decoding failures both end here with the same message, and
                // the exception detail is dropped.
                error = "Error al obtener datos"
            } finally {
                // Runs after success, a bad status or an exception alike, so the spinner always
                // gives way to one of the other branches.
                cargando = false
            }
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(asignatura) },
                    navigationIcon = {
                        val navigator = LocalNavigator.currentOrThrow
                        IconButton(onClick = { navigator.pop() }) {
                            Icon(
                                Icons.Default.ArrowBack,
                                contentDescription = "Regresar",
                                tint = Color.White
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color(0xFF003366)
                    )
                )
            }
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxSize()
                    .background(Color(0xFF12032E)),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource("upds.png"),
                    contentDescription = "Logo",
                    modifier = Modifier.size(95.dp).padding(top = 14.dp)
                )
                // weight(1f) lets the card take the height left below the logo, and its inner
                // column scrolls when the rows overflow.
                Card(
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(16.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Branch order matters: while loading nothing else shows, and an error
                        // takes precedence over any detail; the last branch is reached only when
                        // loading is done with neither an error nor a detail.
                        when {
                            cargando -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                            // error is a delegated state property, so Kotlin cannot smart-cast it
                            // after the null check, and the !! relies on that check.
                            error != null -> Text(error!!, color = Color.Red)
                            detalle != null -> {
                                // let reads the state once, so every line below works from the
                                // same detail object.
                                detalle?.let {
                                    Text("Estudiante: ${it.estudiante}", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                                    Text("Asignatura: ${it.asignatura}", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                                    Text("Corte académico: ${it.corteA}", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                                    Spacer(modifier = Modifier.height(16.dp))
                                    Divider()
                                    Spacer(modifier = Modifier.height(16.dp))
                                    // This boxed column holds only the header row; the data rows
                                    // that follow are drawn below the box, not inside it.
                                    Column(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(12.dp)
                                            .background(Color(0xFFF5F5F5), shape = RoundedCornerShape(8.dp))
                                            .border(1.dp, Color.LightGray, shape = RoundedCornerShape(8.dp))
                                            .padding(12.dp)
                                    ) {
                                        // Encabezados de tabla
                                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                            // The three cells in each row have equal weight, so
                                            // the header and data columns line up at one third of
                                            // the width each.
                                            Text("Actividad", modifier = Modifier.weight(1f).border(1.dp, Color.Gray).padding(8.dp), fontWeight = FontWeight.Bold)
                                            Text("% / 5.0", modifier = Modifier.weight(1f).border(1.dp, Color.Gray).padding(8.dp), fontWeight = FontWeight.Bold)
                                            Text("Nota", modifier = Modifier.weight(1f).border(1.dp, Color.Gray).padding(8.dp), fontWeight = FontWeight.Bold)
                                        }
                                    }
                                    // An empty calificaciones list leaves only the header box,
                                    // followed by the final grade.
                                    it.calificaciones.forEach { cal ->
                                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                            Text(cal.actividad, modifier = Modifier.weight(1f).border(1.dp, Color.Gray).padding(8.dp))
                                            Text(cal.valor.toString(), modifier = Modifier.weight(1f).border(1.dp, Color.Gray).padding(8.dp))
                                            Text(cal.nota.toString(), modifier = Modifier.weight(1f).border(1.dp, Color.Gray).padding(8.dp))
                                        }
                                    }
                                    Spacer(modifier = Modifier.height(16.dp))
                                    // The final grade is shown as the server sends it and is not
                                    // computed from the rows above.
                                    Text("Calificación final: ${it.definitiva}", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                            else -> Text("No hay información disponible")
                        }
                    }
                }
            }
        }
    }
}
