/*
 * Shows the subjects returned for an institution and the current user's documento, with a text
 * filter; tapping one opens Lista_Asistencia for that subject. Content keeps one HTTP client for
 * as long as the screen is composed and closes it on dispose. It sends a single GET when first
 * composed and stores either the decoded list or an error message in state. Each recomposition
 * then filters that list by the typed text. ItemAsignatura is a separate card that requires a date
 * before it pushes PantallaListaEstudiantesAsistencia.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * idInstitucion is fixed for the screen's life; it is sent as a query parameter and passed on to
 * whichever screen is pushed next.
 */
class PantallaListaAsignatAsistencia1(private val idInstitucion: String) : Screen {

    /**
     * Property names must match the JSON keys, because the serializer maps fields by name; extra
     * keys are dropped because the client sets ignoreUnknownKeys.
     */
    @Serializable
    data class Asignatura(val id_asignat: String, val asignatura: String)

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        /**
         * Read on every recomposition; the same value goes into the request and into the pushed
         * screen.
         */
        val documento = ObjloginLogin.documento

        /**
         * remember keeps DirIp, Url and the resolved base address across recompositions, so
         * obtenerIP runs once per composition.
         */
        val ip = remember { DirIp() }
        val url = remember { Url(ip) }
        val ipService = remember { url.obtenerIP() }
        /**
         * isLenient makes the JSON parser accept relaxed syntax, such as unquoted strings, in the
         * response.
         */
        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json(Json {
                        ignoreUnknownKeys = true
                        isLenient = true
                    })
                }
            }
        }
        /**
         * client comes from remember, so this key never changes and the client is closed only when
         * the screen leaves composition.
         */
        DisposableEffect(client) { onDispose { client.close() } }

        val navigator = LocalNavigator.currentOrThrow

        val listaAsignaturas = remember { mutableStateOf<List<Asignatura>>(emptyList()) }
        val filtro = remember { mutableStateOf("") }
        val errorMensaje = remember { mutableStateOf<String?>(null) }

        /**
         * The constant key makes the request run once, not on every recomposition; any network or
         * decoding exception leaves the list empty and sets the error text.
         */
        LaunchedEffect(true) {
            try {
                val response: HttpResponse = client.get {
                    url("$ipService/API_APPMOVIL/listaAsignatAsitenciaDef.php")
                    parameter("idInstitucion", idInstitucion)
                    parameter("documento", documento)
                }
                // The target type List<Asignatura> is inferred from the state, so a response that
                // is not a JSON array throws and is caught below.
                listaAsignaturas.value = response.body()
            } catch (e: Exception) {
                // If the exception has no message, the text ends in "null".
                errorMensaje.value = "Error cargando asignaturas: ${e.message}"
            }
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Asistencia") },
                    navigationIcon = {
                        IconButton(onClick = { navigator.pop() }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                        }
                    }
                )
            }
        ) { padding ->
            Column(
                modifier = Modifier.padding(padding).padding(16.dp).fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                OutlinedTextField(
                    value = filtro.value,
                    onValueChange = { filtro.value = it },
                    label = { Text("Filtrar asignaturas") },
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(10.dp))

                // Shown only when a non-blank message exists; a successful load never clears it,
                // but it starts as null.
                if (!errorMensaje.value.isNullOrBlank()) {
                    Text(errorMensaje.value ?: "", color = Color.Red)
                }

                // Recomputed on each recomposition from the full list. An empty filter keeps every
                // item, since contains("") is true; "mat" matches "Matemáticas" because case is
                // ignored.
                val listaFiltrada = listaAsignaturas.value.filter {
                    it.asignatura.contains(filtro.value, ignoreCase = true)
                }

                // weight(1f) lets the list take the height left in the Column below the filter and
                // error text.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(listaFiltrada) { asignatura ->
                        Card(
                            modifier = Modifier.fillMaxWidth().clickable {
                                // push leaves this screen on the stack, so going back returns here
                                // with the list already loaded.
                                navigator.push(
                                    Lista_Asistencia(
                                        documento = documento,
                                        id_institucion = idInstitucion,
                                        id_asignatura = asignatura.id_asignat
                                    )
                                )
                            },
                            elevation = CardDefaults.cardElevation(4.dp),
                            colors = CardDefaults.cardColors(containerColor = Color(0xFFE0F7FA))
                        ) {
                            Text(asignatura.asignatura, modifier = Modifier.padding(16.dp))
                        }
                    }
                }
            }
        }
    }

    /**
     * One subject card of PantallaListaAsignatAsistencia1Content3: opens the subject's students
     * with their absences on fecha, or reports through onError that no date was given.
     */
    @Composable
    fun ItemAsignatura(
        asignatura: Asignatura,
        navigator: Navigator,
        documento: String,
        fecha: String,
        onError: (String) -> Unit
    ) {
        Card(
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable {
                // isBlank treats a date made only of spaces as missing, so onError fires instead
                // of navigation.
                if (fecha.isBlank()) {
                    onError("Ingrese la fecha")
                } else {
                    // The subject's display name travels with its id, together with the date and
                    // this screen's idInstitucion.
                    navigator.push(
                        PantallaListaEstudiantesAsistencia(idInstitucion, documento, asignatura.id_asignat, asignatura.asignatura, fecha)
                    )
                }
            },
            elevation = CardDefaults.cardElevation(4.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFE0F7FA))
        ) {
            Text(asignatura.asignatura, modifier = Modifier.padding(16.dp))
        }
    }
}
