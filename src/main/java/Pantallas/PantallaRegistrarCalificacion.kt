/*
 * A screen where the user types a grade for one student and sends it as JSON to
 * registrarCalificacion.php, under a base address from Url(DirIp()).obtenerIP(). Content keeps the
 * typed grade and a status message in Compose state. It builds one Ktor client, which is closed
 * when the screen leaves composition. The button checks the input, posts it on the IO dispatcher
 * and writes the result to mensaje, which is shown under the button. The back arrow pops the
 * Voyager navigator.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The five constructor strings are used as given. The first four are sent in the request body, and
 * nombreEstudiante is only displayed.
 */
class PantallaRegistrarCalificacion(
    private val idInstitucion: String,
    private val documento: String,
    private val idAsignatura: String,
    private val codigoEstudiante: String,
    private val nombreEstudiante: String
) : Screen {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // The grade stays raw text and is sent as a JSON string, not a number, so "8.5" goes out
        // as "8.5".
        var calificacion by remember { mutableStateOf("") }
        var mensaje by remember { mutableStateOf("") }
        // Each value in this remember chain is keyed on the one before it, so obtenerIP runs once
        // while the screen stays composed, not on every recomposition.
        val dirIp = remember { DirIp() }
        val url = remember(dirIp) { Url(dirIp) }
        val ip = remember(url) { url.obtenerIP() }
        // Remembering the client lets recompositions reuse one instance. ignoreUnknownKeys stops
        // extra response fields from failing JSON decoding.
        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json(Json { ignoreUnknownKeys = true })
                }
            }
        }
        // The dispose hook closes the remembered client when the screen leaves composition, so
        // each visit to the screen gets its own client.
        DisposableEffect(client) { onDispose { client.close() } }
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                    },
                    navigationIcon = {
                        IconButton(onClick = { navigator.pop() }) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "Atrás")
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
                )
            }
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text("Estudiante: $nombreEstudiante", fontWeight = FontWeight.Bold)
                OutlinedTextField(
                    value = calificacion,
                    onValueChange = { calificacion = it },
                    label = { Text("Calificación (solo número)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Button(
                    onClick = {
                        if (calificacion.isNotBlank()) {
                            // A new scope on Dispatchers.IO runs the request, so the click handler
                            // returns at once. The coroutine then sets mensaje from that
                            // background work.
                            CoroutineScope(Dispatchers.IO).launch {
                                try {
                                    // The script path is joined directly to ip, so ip must be a
                                    // complete base address with no trailing slash.
                                    val servidorUrl = "$ip/API_APPMOVIL/registrarCalificacion.php"
                                    val response = client.post(servidorUrl) {
                                        contentType(ContentType.Application.Json)
                                        setBody(
                                            buildJsonObject {
                                                // These key names are what the server script
                                                // receives. Renaming one changes the request
                                                // contract.
                                                put("idInstitucion", idInstitucion)
                                                put("documento", documento)
                                                put("idAsignatura", idAsignatura)
                                                put("codigoEstudiante", codigoEstudiante)
                                                put("calificacion", calificacion)
                                            }
                                        )
                                    }
                                    // isSuccess is true only for 2xx statuses. Any other status is
                                    // shown through its text form, for example "Error al
                                    // registrar: 404 Not Found".
                                    if (response.status.isSuccess()) {
                                        mensaje = "Calificación registrada exitosamente."
                                    } else {
                                        mensaje = "Error al registrar: ${response.status}"
                                    }
                                } catch (e: Exception) {
                                    // Connection failures and invalid addresses land here. If the
                                    // exception has no message, the text reads "Error: null".
                                    mensaje = "Error: ${e.message}"
                                }
                            }
                        } else {
                            // A blank entry, including spaces only, sends no request and only
                            // shows this prompt.
                            mensaje = "Debe ingresar una calificación"
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Registrar calificación")
                }
                // mensaje is never cleared, so the last result stays visible until another click
                // replaces it.
                if (mensaje.isNotEmpty()) {
                    Text(mensaje, color = Color.DarkGray)
                }
            }
        }
    }
}
