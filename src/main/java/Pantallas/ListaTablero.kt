/*
 * Shows the activities for one institution and the logged-in user's document, loaded from a PHP
 * endpoint. On first composition a Ktor client with lenient JSON requests listarActividad.php with
 * institucion and documento query parameters, and the reply is decoded into a list of Actividad.
 * The list and the error text are Compose state, so assigning either one recomposes the Scaffold
 * body. The client is closed when the screen leaves composition, and the back arrow pops the
 * Voyager navigator.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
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
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class ListaTablero(val idInstitucion: String) : Screen {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // The effect below captures this value from the first composition, so a later change to
        // ObjloginLogin.documento does not trigger a new request.
        val documento= ObjloginLogin.documento

        // These are remembered so the IP is resolved once for as long as the screen stays in
        // composition, not on every recomposition.
        val dirIp = remember { DirIp() }
        val url = remember { Url(dirIp) }
        val ip = remember { url.obtenerIP() }

        // ignoreUnknownKeys lets the server send fields beyond the four in Actividad, and
        // isLenient accepts relaxed JSON syntax; remember keeps one client across recompositions.
        val httpClient = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json(Json {
                        ignoreUnknownKeys = true
                        isLenient = true
                    })
                }
            }
        }
        // The key is the remembered client, so onDispose runs only when the screen leaves
        // composition, and the client is closed then.
        DisposableEffect(httpClient) { onDispose { httpClient.close() } }
        var navigator = LocalNavigator.currentOrThrow

        // It starts empty, so nothing is listed until a successful response replaces it.
        var listaActividad by remember { mutableStateOf<List<Actividad>>(emptyList()) }
        var errorMensaje by remember { mutableStateOf<String?>(null) }

        // Keyed on Unit, the request runs once each time the screen enters composition; leaving
        // composition cancels the coroutine.
        LaunchedEffect(Unit) {
            try {
                // The path is joined to ip by plain concatenation, so ip supplies the scheme and
                // host of the URL.
                val response = httpClient.get(ip + "/API_APPMOVIL/listarActividad.php") {
                    parameter("institucion", idInstitucion)
                    parameter("documento", documento)
                }

                // body() decodes the JSON into List<Actividad>; a reply that does not decode
                // throws into the catch, and the list stays empty.
                listaActividad = response.body()
            } catch (e: Exception) {
                errorMensaje = "Error cargando actividades: ${e.message}"
            }
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Actividades", color = MaterialTheme.colorScheme.onPrimary) },
                    navigationIcon = {
                        IconButton(
                            onClick = { navigator.pop() }
                        ) {
                            Icon(
                                Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = "Atrás",
                                tint = MaterialTheme.colorScheme.onPrimary
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.primary
                    )
                )
            }
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .padding(paddingValues)
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .fillMaxSize()
            ) {
                // The error is shown above the list; the !! holds because the value was checked
                // for null just before.
                if (errorMensaje != null) {
                    Text(errorMensaje!!, color = MaterialTheme.colorScheme.error)
                }

                LazyColumn() {
                    // The lambda parameter names a single item. The index is unused.
                    itemsIndexed(listaActividad) { _, actividad ->
                        Card(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
                        ) {
                            Column() {

                                // The heading joins subject and activity type, e.g. asignatura
                                // "Matemáticas" with actividad "Taller" gives "Matemáticas
                                // (Taller)".
                                Text(actividad.asignatura + " (" + actividad.actividad +")", fontWeight = FontWeight.Bold)
                                Text("Asunto: ${actividad.asunto}")
                                Text("Fecha: ${actividad.fecha}")

                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Property names must match the JSON keys; all four are non-null Strings without defaults, so
     * a record missing any of them fails decoding.
     */
    @Serializable
    data class Actividad(
        val asignatura: String,
        val asunto: String,
        val actividad: String,
        val fecha: String
    )
}
