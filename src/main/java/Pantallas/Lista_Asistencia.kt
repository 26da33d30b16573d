/*
 * Attendance entry for one subject. It fetches the teacher's subject list once and keeps the
 * entries for the given id_asignatura. It then passes them, with the date and error states, to
 * PantallaListaAsignatAsistencia1Content3, which draws the body under a back-arrow bar.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import java.time.LocalDate

/**
 * Attendance list of one subject: the date to look at (today to begin with) and the subject's
 * card, which opens its students with their absences on that date.
 */
class Lista_Asistencia(
    private val documento: String,
    private val id_institucion: String,
    private val id_asignatura: String
) : Screen {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // Remembered, so the base URL is read once while this screen stays in composition.
        val ipService = remember { Url(DirIp()).obtenerIP() }
        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    // ignoreUnknownKeys and isLenient let the list decode even when the server
                    // adds fields or sends loosely formatted JSON.
                    json(Json {
                        ignoreUnknownKeys = true
                        isLenient = true
                    })
                }
            }
        }
        val navigator = LocalNavigator.currentOrThrow
        // Built with the institution and kept across recompositions; the body receives it together
        // with the navigator.
        val asistencia = remember { PantallaListaAsignatAsistencia1(id_institucion) }

        // LocalDate.now().toString() gives today in ISO form: a four-digit year, then month and
        // day, joined by hyphens.
        val fecha = remember { mutableStateOf(LocalDate.now().toString()) }
        val listaAsignaturas = remember { mutableStateOf<List<PantallaListaAsignatAsistencia1.Asignatura>>(emptyList()) }
        // null means no error; only the failed load below sets it.
        val errorMensaje = remember { mutableStateOf<String?>(null) }

        // The subject's name comes from the same list that PantallaListaAsignatAsistencia1 shows.
        LaunchedEffect(true) {
            // Runs once when the screen enters composition. A failure leaves the list empty and
            // fills errorMensaje.
            try {
                val lista: List<PantallaListaAsignatAsistencia1.Asignatura> =
                    client.get("$ipService/API_APPMOVIL/listaAsignatAsitenciaDef.php") {
                        parameter("idInstitucion", id_institucion)
                        parameter("documento", documento)
                    }.body()
                // Only entries of this subject stay. If none match, the list is simply empty and
                // errorMensaje stays null.
                listaAsignaturas.value = lista.filter { it.id_asignat == id_asignatura }
            } catch (e: Exception) {
                errorMensaje.value = "Error cargando asignaturas: ${e.message}"
            }
        }

        // Same bar as AppTopBar, but with Volver as the arrow's description.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Lista de asistencia", color = Color.White) },
                    navigationIcon = {
                        IconButton(onClick = { navigator.pop() }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = Color.White)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
                )
            }
        ) { padding ->
            PantallaListaAsignatAsistencia1Content3(navigator, asistencia, documento, fecha, listaAsignaturas, errorMensaje)(padding)
        }
    }
}
