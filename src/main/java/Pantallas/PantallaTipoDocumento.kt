/*
 * Screen for creating, listing and editing document types through HTTP calls to PHP endpoints on a
 * server whose address comes from Url.obtenerIP(). Content keeps a Ktor client and all form state
 * in remembered Compose state, so they survive recompositions. Each button launches a coroutine
 * that calls the server and shows the reply text or error in responseMessage. The list button
 * opens a dialog of fetched rows. Picking a row loads its id and name and switches the form into
 * edit mode. A successful edit call switches the form back to create mode.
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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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

class PantallaTipoDocumento : Screen {
    /**
     * Key-value store from multiplatform-settings; in this screen it is only written, by the
     * create button.
     */
    private val settings = Settings()

    companion object {
        // Key under which the last name submitted for creation is saved.
        const val KEY_TIPODOC = "TIPODOC"
    }

    /**
     * One row of the listing response, built from the JSON fields id_tipodoc and tipo_doc.
     */
    data class TipodocData(val id_tipodoc: Int, val tipo_doc: String)

    @Composable
    override fun Content() {
        /**
         * currentOrThrow throws if no Voyager navigator is provided; nav is used only by the back
         * button.
         */
        val nav = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        /**
         * These three values are remembered, so the address is resolved once while the screen
         * stays composed, not on every recomposition; serverIp is prefixed to every endpoint path.
         */
        val dirIp = remember { DirIp() }
        val url = remember { Url(dirIp) }
        val serverIp = remember { url.obtenerIP() }
        /**
         * Responses are read with bodyAsText and parsed by hand, so the JSON plugin here does not
         * shape how they are read.
         */
        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json(Json { ignoreUnknownKeys = true })
                }
            }
        }
        /**
         * Keyed on the remembered client, so this registers once and closes the client when the
         * screen leaves composition.
         */
        DisposableEffect(client) { onDispose { client.close() } }

        var tipodoc by remember { mutableStateOf("") }
        /**
         * -1 means no row is selected; the edit button needs both modoEdicion and an id other than
         * -1.
         */
        var tipodocIdSeleccionado by remember { mutableStateOf(-1) }
        var listaTipodoc by remember { mutableStateOf<List<TipodocData>>(emptyList()) }
        var mostrarListado by remember { mutableStateOf(false) }
        var responseMessage by remember { mutableStateOf("") }
        /**
         * False shows the create button, true shows the edit button, so at most one of them
         * appears at a time.
         */
        var modoEdicion by remember { mutableStateOf(false) }

        Scaffold { paddingValues ->
            Column(
                modifier = Modifier.fillMaxSize().padding(paddingValues)
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Text(
                    text = if (modoEdicion) "Editar Tipo Documento" else "Nuevo tipo Documento",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.Blue
                )
                Spacer(modifier = Modifier.height(16.dp))

                // isError is true whenever the text is blank, including the initial empty state.
                OutlinedTextField(
                    value = tipodoc,
                    onValueChange = { tipodoc = it },
                    modifier = Modifier.fillMaxWidth(),
                    isError = tipodoc.isBlank(),
                    singleLine = true
                )

                Spacer(modifier = Modifier.height(16.dp))
                // In create mode this is the only submit button.
                if (!modoEdicion) Button(
                    onClick = {
                        if (tipodoc.isBlank()) {
                            // Returning here skips both the Settings write and the request.
                            responseMessage = "Por favor, completa el campo."
                            return@Button
                        }
                        settings.putString(KEY_TIPODOC, tipodoc)

                        scope.launch {
                            try {
                                // Sends the name as a URL query parameter with no body; the field
                                // is not cleared afterwards, so pressing again resends the same
                                // name.
                                val response: HttpResponse = client.put("$serverIp/API_APPMOVIL/crearTipodoc.php") {
                                    url { parameters.append("tipodoc", tipodoc) }
                                }
                                responseMessage = response.bodyAsText()
                            } catch (e: Exception) {
                                // Network or client failures end up here, and the exception
                                // message is shown in place of a server reply.
                                responseMessage = "Error: ${e.message}"
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Registrar Tipo Documento") }

                if (modoEdicion && tipodocIdSeleccionado != -1) {
                    Button(
                        onClick = {
                            if (tipodoc.isBlank()) {
                                // Unlike create, a blank edit does not touch Settings.
                                responseMessage = "El campo no puede estar vacío"
                                return@Button
                            }
                            scope.launch {
                                try {
                                    val response: HttpResponse =
                                        client.get("$serverIp/API_APPMOVIL/editar_tipodoc.php") {
                                            url {
                                                parameters.append(
                                                    "idtipodoc",
                                                    tipodocIdSeleccionado.toString()
                                                )
                                                parameters.append("tipodoc", tipodoc)
                                            }
                                        }
                                    // The reply body is not inspected, so any response that
                                    // arrives resets the form to create mode. On an exception the
                                    // form stays in edit mode so the user can retry.
                                    responseMessage = response.bodyAsText()
                                    // Salir del modo edición
                                    modoEdicion = false
                                    tipodocIdSeleccionado = -1
                                    tipodoc = ""
                                } catch (e: Exception) {
                                    responseMessage = "Error: ${e.message}"
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Editar Tipo Documento") }
                }

                Spacer(modifier = Modifier.height(12.dp))

                Button(
                    onClick = {
                        scope.launch {
                            try {
                                // The reply must be a JSON object with a boolean success and an
                                // array tipo_doc.
                                val response: HttpResponse =
                                    client.get("$serverIp/API_APPMOVIL/listarTipodoc.php")
                                // A body that is not a JSON object throws and is reported by the
                                // catch below.
                                val json = Json.decodeFromString<JsonObject>(response.bodyAsText())
                                // A missing or false success leaves the previous list untouched
                                // and the dialog closed.
                                if (json["success"]?.jsonPrimitive?.boolean == true) {
                                    val array = json["tipo_doc"]?.jsonArray
                                    // A missing tipo_doc array yields an empty list, and the
                                    // dialog still opens empty.
                                    listaTipodoc = array?.map {
                                        // A row missing either field fails on !!, and a
                                        // non-integer id fails on int. Either way the whole load
                                        // fails into the catch and the old list stays.
                                        TipodocData(
                                            id_tipodoc = it.jsonObject["id_tipodoc"]!!.jsonPrimitive.int,
                                            tipo_doc = (it.jsonObject["tipo_doc"]!!.jsonPrimitive.content)
                                        )
                                    } ?: emptyList()
                                    mostrarListado = true
                                } else {
                                    responseMessage = "No se encontraron tipos de documentos"
                                }
                            } catch (e: Exception) {
                                responseMessage = "Error al obtener tipos de documentos: ${e.message}"
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Ver lista de Tipos de Documento") }

                Spacer(modifier = Modifier.height(12.dp))

                // Popping removes this screen, which triggers the DisposableEffect and closes the
                // client.
                Button(onClick = { nav.pop() }, modifier = Modifier.fillMaxWidth()) { Text("Volver") }

                // The message is never cleared, only overwritten by the next action's result.
                if (responseMessage.isNotBlank()) {
                    Text(
                        text = responseMessage,
                        modifier = Modifier.padding(top = 16.dp),
                        color = Color.Gray
                    )
                }

                if (mostrarListado) {
                    // Both the close button and dismissing outside the dialog only hide it. The
                    // loaded list is kept for the next time it is opened.
                    AlertDialog(
                        onDismissRequest = { mostrarListado = false },
                        confirmButton = {
                            TextButton(onClick = { mostrarListado = false }) { Text("Cerrar") }
                        },
                        text = {
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Tapping a row, for example id 3, sets tipodocIdSeleccionado to 3
                                // and fills the field with its name. It also closes the dialog and
                                // enters edit mode, so the next edit call sends idtipodoc=3.
                                listaTipodoc.forEach { fila ->
                                    TextButton(onClick = {
                                        tipodocIdSeleccionado = fila.id_tipodoc
                                        tipodoc = fila.tipo_doc
                                        mostrarListado = false
                                        modoEdicion = true
                                    }) {
                                        // Rows are labelled "id - name" and are shown in the order
                                        // the server returned them.
                                        Text("${fila.id_tipodoc} - ${fila.tipo_doc}")
                                    }
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}
