/*
 * Lets a user create, list and rename subjects for one institution against HTTP endpoints under
 * the address that Url returns, all inside one Voyager screen. Content keeps the form in
 * remembered mutable states that three local handlers change from coroutines, and Compose redraws
 * the form from those states. Saving sends a PUT and editing sends a GET, both with query
 * parameters. Listing decodes a JSON object into TipodocData rows and shows them in a dialog;
 * tapping a row fills the field and switches to edit mode, which the Editar button needs. Each
 * handler writes the server reply text or the error into mensaje.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url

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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.russhwolf.settings.Settings
import com.russhwolf.settings.set

import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.put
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

class PantallaAsignatura(private val idInstitucion: String) : Screen {
    /**
     * Settings is written only by alPulsarGuardar; nothing on this screen reads it back.
     */
    private val settings = Settings()
    /**
     * Read once when the screen object is built, so a later change to ObjloginLogin.documento is
     * not seen by this instance.
     */
    private val documento: String = ObjloginLogin.documento

    companion object {
        /**
         * Key under which the last name typed before a save is stored.
         */
        const val KEY_ASIGNAT: String = "ASIGNATURA"
    }

    // Data class para las asignaturas
    data class TipodocData(
        val id_asignat: Int,
        val asignatura: String
    )

    /**
     * Supplies the documento query parameter for both the save and the list requests.
     */
    fun getDocumento(): String {
        return documento
    }

    @Composable
    override fun Content(){
        // Throws if the screen is shown outside a Navigator; the navigator is needed only for the
        // return button's pop.
        val navegador = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        val dirIp = remember { DirIp() }
        val url = remember { Url(dirIp) }
        // Computed once and reused as the prefix of every endpoint, for example
        // "$ip/API_APPMOVIL/crearAsignatura.php".
        val ip = remember { url.obtenerIP() }

        // Configurar el cliente HTTP
        val client = remember {
            // Held in remember so that recomposition reuses one client instead of opening a new
            // one each time.
            HttpClient {
                install(ContentNegotiation) {
                    json(Json {
                        ignoreUnknownKeys = true
                    })
                }
            }
        }
        // Closes the client when Content leaves composition; a request still running after that
        // fails into its catch branch.
        DisposableEffect(client) { onDispose { client.close() } }
        // Estados
        val asignatura = remember { mutableStateOf("") }
        // -1 means no subject is selected from the list; the Editar button stays hidden while it
        // holds -1.
        val idSeleccionado = remember { mutableStateOf(-1) }
        val listaAsignatura = remember { mutableStateOf<List<TipodocData>>(emptyList()) }
        val mostrarListado = remember { mutableStateOf(false) }
        val mensaje = remember { mutableStateOf("") }
        // false shows the Guardar button and true shows Editar; it only becomes true together with
        // a selection from the dialog.
        val modoEdicion = remember { mutableStateOf(false) }

        // Función para guardar asignatura
                fun alPulsarGuardar(){
            // A blank or whitespace-only name stops here, with no stored value and no request.
            if (asignatura.value.isBlank()) {
                mensaje.value = "Por favor, completa el campo."
                return
            }

            // Stored before the request, so it keeps the name even when the server rejects it.
            settings[KEY_ASIGNAT] = asignatura.value
            scope.launch {
                try {
                    // Sends the values as URL query parameters on a PUT with no body.
                    val response = client.put("$ip/API_APPMOVIL/crearAsignatura.php") {
                        url {
                            parameters.append("asignatura", asignatura.value)
                            parameters.append("id_institucion", idInstitucion)
                            parameters.append("documento", getDocumento())
                        }
                    }

                    mensaje.value = response.bodyAsText()

                    // Success needs both status 200 and a case-insensitive "exitos" in the reply,
                    // e.g. "Creado exitosamente" clears the field, while a 200 reply without that
                    // word keeps the text for a retry.
                    if (response.status.value == 200 && mensaje.value.contains("exitos", ignoreCase = true)) {
                        asignatura.value = ""
                    }

                    } catch (e: Exception) {
                        mensaje.value = "Error: ${e.message}"
                    }
                }
            }
        // Función para editar la asignatura seleccionada
        fun alPulsarEditar() {
            if (asignatura.value.isBlank()) {
                mensaje.value = "El campo no puede estar vacío"
                return
            }

            scope.launch {
                try {
                    // The name is trimmed here but not on save, so "  Física " is sent as
                    // "Física".
                    val response = client.get("$ip/API_APPMOVIL/editar_asignatura.php") {
                        url {
                            parameters.append("idasignatura", idSeleccionado.value.toString())
                            parameters.append("asignatura", asignatura.value.trim())
                        }
                    }

                    mensaje.value = response.bodyAsText()

                    // On success the screen returns to create mode, with the selection reset to -1
                    // and the field emptied.
                    if (response.status.value == 200 && mensaje.value.contains("exitos", ignoreCase = true)) {
                        modoEdicion.value = false
                        idSeleccionado.value = -1
                        asignatura.value = ""
                    }
                } catch (e: Exception) {
                    mensaje.value = "Error: ${e.message}"
                }
            }
        }

        // Función para listar asignaturas
        fun alPulsarListar() {
            scope.launch {
                try {
                    // The parameters are interpolated straight into the URL string rather than
                    // added through the url builder.
                    val response = client.get("$ip/API_APPMOVIL/listarAsignatura.php?documento=${getDocumento()}&id_institucion=$idInstitucion")
                    // Uses the default Json parser, so a non-JSON body throws and ends in the
                    // catch branch with the list left unchanged.
                    val jsonResponse = Json.decodeFromString<JsonObject>(response.bodyAsText())

                    // Only a boolean success equal to true counts; a missing key or false shows
                    // the not-found message.
                    if (jsonResponse["success"]?.jsonPrimitive?.boolean == true) {
                        val asignaturaArray = jsonResponse["asignatura"]?.jsonArray
                        // A row with no id_asignat or asignatura throws through !!, the whole list
                        // is left as it was, and the error is shown; a missing array gives an
                        // empty list, yet the dialog still opens.
                        listaAsignatura.value = asignaturaArray?.map { element ->
                            TipodocData(
                                id_asignat = element.jsonObject["id_asignat"]!!.jsonPrimitive.int,
                                asignatura = element.jsonObject["asignatura"]!!.jsonPrimitive.content
                            )
                        } ?: emptyList()

                        mostrarListado.value = true
                    } else {
                        mensaje.value = "No se encontraron asignaturas"
                    }
                } catch (e: Exception) {
                    mensaje.value = "Error al obtener asignaturas: ${e.message}"
                }
            }
        }

        // The top bar is empty; paddingValues still keeps the column clear of the Scaffold's
        // insets.
        Scaffold(
            topBar = {
            },
            ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                Text(
                    text = if (modoEdicion.value) "Editar Asignatura" else "Nueva Asignatura",
                    fontSize = 24.sp, fontWeight = FontWeight.Bold,
                    color = Color.Blue
                )

                Spacer(modifier = Modifier.height(16.dp))

                // isError is true whenever the field is blank, including when the screen first
                // opens.
                OutlinedTextField(
                    value = asignatura.value,
                    onValueChange = { asignatura.value = it },
                    placeholder = { Text("Asignatura") },
                    isError = asignatura.value.isBlank(),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(16.dp))
                // In create mode only Guardar is shown; in edit mode only Editar, and only while a
                // subject is selected.
                if (!modoEdicion.value) {
                    Button(
                        onClick = { alPulsarGuardar() },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("Guardar")
                    }
                }
                if (modoEdicion.value && idSeleccionado.value != -1) {
                    Button(
                        onClick = { alPulsarEditar() },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("Editar")
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))

                Button(
                    onClick = { alPulsarListar() },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Lista Asignatura")
                }

                Spacer(modifier = Modifier.height(12.dp))

                // Pops this screen without clearing any state; a new visit starts with fresh
                // remembered values.
                Button(
                    onClick = {
                        navegador.pop()
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Regresar al Menú")
                }
                // Holds the last reply or error until another action overwrites it; no action
                // clears it.
                if (mensaje.value.isNotBlank()) {
                    Text(
                        text = mensaje.value,
                        color = Color.Gray,
                        modifier = Modifier.padding(top = 16.dp)
                    )
                }
                if (mostrarListado.value) {
                // Dismissing or pressing Cerrar only hides the dialog; the fetched list stays
                // until the next listing.
                AlertDialog(
                    onDismissRequest = { mostrarListado.value = false },
                    confirmButton = {
                        TextButton(onClick = { mostrarListado.value = false }) {
                            Text("Cerrar")
                        }
                    },
                    title = { Text("Lista de Asignaturas") },
                    text = {
                        Column {
                            // Choosing a row copies its id and name into the form and switches to
                            // edit mode, which brings up the Editar button.
                            listaAsignatura.value.forEach { item ->
                                TextButton(
                                    onClick = {
                                        idSeleccionado.value = item.id_asignat
                                        item.asignatura.also { asignatura.value = it }
                                        mostrarListado.value = false
                                        modoEdicion.value = true
                                    },
                                    content = {
                                        Text("${item.id_asignat} - ${item.asignatura}")
                                    }
                                )
                            }
                        }
                    }
                )
                }
            }
        }
    }
}
