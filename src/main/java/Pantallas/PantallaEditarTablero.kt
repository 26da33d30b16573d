/*
 * Shows the learning-board activities of one institution and lets the user edit the subject and
 * text of each one through a REST API. On first composition a GET request fills the `actividades`
 * state, and the list is drawn as cards. The Editar button stores the chosen activity and raises a
 * flag, which opens a dialog with local copies of its two editable fields. Guardar sends a PUT
 * with the edited copy and, on success, swaps that entry into the displayed list and closes the
 * dialog. All screen state lives in remembered Compose state, and errors from either request
 * appear as text above the list.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The institution id given at construction is sent as the `idInstitucion` query parameter on the
 * initial load.
 */
class PantallaEditarTablero(private val idInstitucion: String) : Screen {
    /**
     * Each board entry is decoded from the GET response and sent back as the PUT body; `idtablero`
     * builds the PUT path and matches the entry when the local list is updated.
     */
    @Serializable

    data class Actividad(
        val idtablero: Int,
        val asignatura: String,
        val asunto: String,
        val actividad: String,
        val fecha: String
    )

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        /**
         * `documento` is read from `ObjloginLogin` on each composition and is sent as the second
         * query parameter of the load request.
         */
        val documento = ObjloginLogin.documento
        val dirIp = remember { DirIp() }
        val url = remember { Url(dirIp) }
        /**
         * `ip` is computed once and used as the prefix for both the GET and the PUT URLs.
         */
        val ip = remember { url.obtenerIP() }

        /**
         * The client is remembered so that recompositions reuse one instance; `ignoreUnknownKeys`
         * lets responses carry fields that `Actividad` does not declare.
         */
        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json(Json { ignoreUnknownKeys = true; isLenient = true })
                }
            }
        }
        /**
         * Closes the client when the screen leaves composition, tying its lifetime to this screen.
         */
        DisposableEffect(client) { onDispose { client.close() } }

        val navigator = LocalNavigator.currentOrThrow

        /**
         * `actividades` drives the LazyColumn, `errorTexto` feeds the message line, and
         * `seleccionada` together with `mostrarDialogo` controls the edit dialog.
         */
        val actividades = remember { mutableStateOf<List<Actividad>>(emptyList()) }
        val errorTexto = remember { mutableStateOf<String?>(null) }
        val seleccionada = remember { mutableStateOf<Actividad?>(null) }
        val mostrarDialogo = remember { mutableStateOf(false) }

        // Carga las actividades del tablero al abrir la pantalla
        LaunchedEffect(Unit) {
            try {
                // The request has the form `$ip/api/tablero?idInstitucion=…&documento=…`.
                val resp = client.get("$ip/api/tablero") {
                    parameter("idInstitucion", idInstitucion)
                    parameter("documento", documento)
                }
                // Any network or decoding failure jumps to the catch, so the list stays empty and
                // only the error text changes.
                actividades.value = resp.body<List<Actividad>>()
                errorTexto.value = null
            } catch (e: Exception) {
                errorTexto.value = "Error al cargar actividades: ${e.message}"
            }
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Editar Tableros") },
                    navigationIcon = {
                        IconButton(onClick = { navigator.pop() }) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "Volver")
                        }
                    }
                )
            },
            content = { padding ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .padding(16.dp)
                ) {
                    // While the value is null, no message line is drawn.
                    errorTexto.value?.let { Text(it) }
                    LazyColumn {
                        // One card is drawn per activity, and an empty list shows no cards.
                        items(actividades.value) { act ->
                            Card(
                                modifier = Modifier
                                    .padding(8.dp)
                                    .fillMaxWidth(),
                                elevation = CardDefaults.cardElevation(8.dp)
                            ) {
                                Column(Modifier.padding(10.dp)) {
                                    Text("Asignatura: ${act.asignatura}")
                                    Text("Asunto: ${act.asunto}")
                                    Text("Actividad: ${act.actividad}")
                                    Text("Fecha: ${act.fecha}")
                                    Spacer(Modifier.height(8.dp))
                                    Row {
                                        // Setting the selection before the flag means the
                                        // condition below already sees a non-null activity when
                                        // the dialog opens.
                                        Button(onClick = {
                                            seleccionada.value = act
                                            mostrarDialogo.value = true
                                        }) { Text("Editar") }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        )

        /**
         * Both conditions must hold, so the dialog never opens without an activity to edit.
         */
        if (mostrarDialogo.value && seleccionada.value != null) {
            // These remembers have no key, so they are seeded only when the dialog enters
            // composition. Closing the dialog drops them, which means reopening it for another
            // activity starts from that activity's current values.
            val asuntoLocal = remember { mutableStateOf(seleccionada.value!!.asunto) }
            val actividadLocal = remember { mutableStateOf(seleccionada.value!!.actividad) }
            AlertDialog(
                onDismissRequest = { mostrarDialogo.value = false },
                title = { Text("Actualizar Actividad") },
                text = {
                    Column {
                        OutlinedTextField(
                            value = asuntoLocal.value,
                            onValueChange = { asuntoLocal.value = it },
                            label = { Text("Asunto") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth()
                        )
                        Spacer(Modifier.height(8.dp))
                        OutlinedTextField(
                            value = actividadLocal.value,
                            onValueChange = { actividadLocal.value = it },
                            label = { Text("Actividad") },
                            modifier = Modifier.fillMaxWidth(),
                            minLines = 3,
                            maxLines = 6
                        )
                    }
                },
                confirmButton = {
                    val scope = rememberCoroutineScope()
                    TextButton(onClick = {
                        val act = seleccionada.value ?: return@TextButton
                        val urlPut = "$ip/api/tablero/${act.idtablero}"
                        val modificado = act.copy(asunto = asuntoLocal.value, actividad = actividadLocal.value)
                        scope.launch {
                            try {
                                // The body is the full activity with only `asunto` and `actividad`
                                // replaced; `idtablero`, `asignatura` and `fecha` are sent
                                // unchanged.
                                val response = client.put(urlPut) {
                                    contentType(ContentType.Application.Json)
                                    setBody(modificado)
                                }
                                // When the status is not 2xx, the dialog stays open and the status
                                // is shown as the error text.
                                if (response.status.isSuccess()) {
                                    // Sustituye la actividad editada en la lista mostrada
                                    actividades.value = actividades.value.map {
                                        // For example, if the list holds ids 3, 7 and 9 and entry
                                        // 7 is saved, the result is a new list with only entry 7
                                        // replaced, and the new list instance triggers
                                        // recomposition.
                                        if (it.idtablero == modificado.idtablero) modificado else it
                                    }
                                    // The dialog closes only after the server has accepted the
                                    // change, so a failed save keeps the user's edits in the
                                    // fields.
                                    mostrarDialogo.value = false
                                    errorTexto.value = null
                                } else errorTexto.value = "Error al actualizar: ${response.status}"
                            } catch (e: Exception) {
                                // An exception during the PUT also leaves the dialog open and
                                // keeps the list unchanged.
                                errorTexto.value = "Error al actualizar: ${e.message}"
                            }
                        }
                    }) { Text("Guardar") }
                },
                dismissButton = {
                    Button(
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Red),
                        onClick = { mostrarDialogo.value = false }
                    ) { Text("Cancelar", color = Color.White) }
                }
            )
        }
    }
}
