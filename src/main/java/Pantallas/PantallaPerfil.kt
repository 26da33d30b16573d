/*
 * Builds a Compose screen that creates, lists and edits profile records by calling PHP endpoints
 * under a base address taken from Url(DirIp()).obtenerIP(). One Ktor client is kept across
 * recompositions and closed when the screen leaves composition. The screen has a create mode and
 * an edit mode. In create mode the register button sends a PUT with the typed name. Picking an
 * entry in the list dialog stores its id and name and switches to edit mode, whose button sends a
 * GET with both values and then returns to create mode. Every server reply or error text goes into
 * responseMessage, which is shown under the buttons.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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

import com.russhwolf.settings.Settings

import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.serialization.kotlinx.json.json

import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class PantallaPerfil : Screen {

    /**
     * Holds one element of the list endpoint's "perfiles" array; both fields are read by hand from
     * the "idperfil" and "perfil" JSON keys, not through a serializer.
     */
    data class PerfilData(
        val idperfil: Int,
        val perfil: String
    )

    companion object {
        /**
         * The register handler stores the last name it submits under this key; nothing in this
         * screen reads it back.
         */
        const val KEY_PERFIL = "PERFIL"
    }

    /**
     * Created with the Screen instance rather than inside Compose state, so it is not tied to
     * recomposition.
     */
    private val settings: Settings = Settings()

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        val dirIp = remember { DirIp() }
        val url = remember { Url(dirIp) }
        val baseUrl = remember { url.obtenerIP() }

        // remember keeps a single client across recompositions; ignoreUnknownKeys lets replies
        // carry fields the code does not model.
        val client = remember { HttpClient { install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) } } }
        // Keyed on a client that never changes, so the close runs once, when this content leaves
        // composition.
        DisposableEffect(client) { onDispose { client.close() } }

        var perf by remember { mutableStateOf("") }
        // -1 means "nothing selected"; the edit button appears only when this differs from -1 and
        // modoEdicion is true.
        var perfilIdSeleccionado by remember { mutableStateOf(-1) }
        var listaPerfiles by remember { mutableStateOf<List<PerfilData>>(emptyList()) }
        var mostrarListado by remember { mutableStateOf(false) }
        var responseMessage by remember { mutableStateOf("") }
        // Picks the title text and which action button is shown; a dialog selection sets it to
        // true and a completed edit sets it back to false.
        var modoEdicion by remember { mutableStateOf(false) }

        Scaffold(
            topBar = { TopAppBar(title = { Text("Perfiles") }) }
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = if (modoEdicion) "Editar Perfil" else "Nuevo Perfil",
                    fontSize = 24.sp,
                    color = Color.Blue,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(16.dp))

                OutlinedTextField(
                    value = perf,
                    onValueChange = { perf = it },
                    label = { Text("perfil") },
                    modifier = Modifier.fillMaxWidth(),
                    isError = perf.isBlank(),
                    singleLine = true
                )
                Spacer(modifier = Modifier.height(16.dp))

                if (!modoEdicion) {
                    // Botón registrar perfil
                    Button(
                        onClick = {
                            if (perf.isBlank()) responseMessage = "Por favor, completa el campo."
                            else {
                                // Written before the request is launched, so the name is stored
                                // even when the request later fails.
                                settings.putString(KEY_PERFIL, perf)
                                scope.launch {
                                    try {
                                        // The name travels as a query parameter, not in the body;
                                        // typing "Admin" requests crearPerfil.php?perf=Admin. The
                                        // field is not cleared afterwards, so a second press sends
                                        // the same name again.
                                        val response: HttpResponse = client.put("$baseUrl/API_APPMOVIL/crearPerfil.php") {
                                            url {
                                                parameters.append("perf", perf)
                                            }
                                        }
                                        // With default client settings a non-2xx status does not
                                        // throw, so an error page's text is displayed here just
                                        // like a success reply.
                                        responseMessage = response.bodyAsText()
                                    } catch (e: Exception) {
                                        responseMessage = "Error: ${e.message}"
                                    }
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Registrar Perfil") }
                }

                if (modoEdicion && perfilIdSeleccionado != -1) {
                    // Botón editar perfil
                    Button(
                        onClick = {
                            if (perf.isBlank()) responseMessage = "El campo no puede estar vacío"
                            else {
                                scope.launch {
                                    try {
                                        // Both values go in the query string; selecting id 3 and
                                        // changing the text to "Ventas" requests
                                        // editar_perfil.php?idperfil=3&perfil=Ventas.
                                        val response: HttpResponse = client.get("$baseUrl/API_APPMOVIL/editar_perfil.php") {
                                            url {
                                                parameters.append("idperfil", perfilIdSeleccionado.toString())
                                                parameters.append("perfil", perf)
                                            }
                                        }
                                        responseMessage = response.bodyAsText()
                                        // These resets run only after the body has been read; if
                                        // the call throws, the selection and edit mode stay as
                                        // they were, so the user can press again.
                                        modoEdicion = false
                                        perfilIdSeleccionado = -1
                                        perf = ""
                                    } catch (e: Exception) {
                                        responseMessage = "Error: ${e.message}"
                                    }
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Editar Perfil") }
                }

                Spacer(modifier = Modifier.height(12.dp))

                // Botón ver lista de perfiles
                Button(
                    onClick = {
                        scope.launch {
                            try {
                                // The body is parsed with a default Json instance into a
                                // JsonObject, separately from the client's ContentNegotiation
                                // setup.
                                val response: HttpResponse = client.get("$baseUrl/API_APPMOVIL/listarPerfiles2.php")
                                val jsonData = Json.decodeFromString<JsonObject>(response.bodyAsText())

                                // A missing "success" key gives null and leads to the "No se
                                // encontraron perfiles" branch, while a value that is not a JSON
                                // boolean throws and is reported by the catch.
                                if (jsonData["success"]?.jsonPrimitive?.boolean == true) {
                                    val perfilesArray = jsonData["perfiles"]?.jsonArray
                                    // Every element needs both keys; a missing one makes !! throw,
                                    // the whole load fails, and the previous list stays. If
                                    // "perfiles" is absent, the list becomes empty and the dialog
                                    // still opens.
                                    listaPerfiles = perfilesArray?.map {
                                        PerfilData(
                                            it.jsonObject["idperfil"]!!.jsonPrimitive.int,
                                            it.jsonObject["perfil"]!!.jsonPrimitive.content
                                        )
                                    } ?: emptyList()
                                    // Each press replaces the list completely before the dialog
                                    // opens.
                                    mostrarListado = true
                                } else responseMessage = "No se encontraron perfiles"
                            } catch (e: Exception) {
                                // Covers network failures, bodies that are not JSON and malformed
                                // elements alike, and shows the exception message.
                                responseMessage = "Error al obtener perfiles: ${e.message}"
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Ver lista de Perfiles") }

                Spacer(modifier = Modifier.height(12.dp))

                // Removes this screen from the Voyager stack; leaving composition then triggers
                // the client close registered above.
                Button(onClick = {
                    // Volver pantalla anterior
                    navigator.pop()
                }, modifier = Modifier.fillMaxWidth()) { Text("Volver") }

                // Nothing here clears the message, so the last reply stays visible until another
                // action overwrites it.
                if (responseMessage.isNotBlank()) {
                    Text(text = responseMessage, modifier = Modifier.padding(top = 16.dp), color = Color.Gray)
                }

                if (mostrarListado) {
                    // Closing the dialog through Cerrar or a dismiss only hides it; listaPerfiles
                    // is kept until the next load.
                    AlertDialog(
                        onDismissRequest = { mostrarListado = false },
                        confirmButton = {
                            TextButton(onClick = { mostrarListado = false }) { Text("Cerrar") }
                        },
                        title = { Text("Lista de Perfiles") },
                        text = {
                            Column {
                                listaPerfiles.forEach {
                                    // Choosing an entry copies its id and name into the form and
                                    // turns on edit mode, which hides the register button and
                                    // shows the edit button.
                                    TextButton(
                                        onClick = {
                                            perfilIdSeleccionado = it.idperfil
                                            perf = it.perfil
                                            mostrarListado = false
                                            modoEdicion = true
                                        }
                                    ) { Text("${it.idperfil} - ${it.perfil}") }
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}
