/*
 * Shows a student's timetable as a scrolling list of cards, fetched once from a server endpoint
 * when the screen first enters composition. Content builds a Ktor client tied to the composition.
 * A LaunchedEffect then requests the list with the institution id given to the constructor and the
 * code read from ObjloginLogin, and decodes the JSON array into Horario rows. Three state holders
 * (the list, an error text and a loaded flag) are written only by that request, and they decide
 * which branch the Scaffold body draws. The back arrow pops the Voyager navigator.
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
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
import io.ktor.client.statement.HttpResponse
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class PantallaHorarioEst(private val idInstitucion:String): Screen {

    /**
     * The code is read once, when this screen instance is constructed, and the request sends that
     * value.
     */
    val codigo = ObjloginLogin.codigo


    /**
     * One timetable entry. Property names must match the JSON keys, and extra keys are dropped
     * because the client's Json sets ignoreUnknownKeys. No property has a default, so a missing
     * key fails decoding and the catch block reports it.
     */
    @Serializable
    data class Horario(
        val hora: String,
        val asignatura: String,
        val aula: String,
        val dia: String
    )

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {

        val dirIp = remember { DirIp() }
        val url = remember { Url(dirIp) }
        /**
         * This value is put directly before /API_APPMOVIL/listarHorarioEst.php, so it has to form
         * the start of a full URL on its own.
         */
        val ipServidor = remember { url.obtenerIP() }

        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json(Json { ignoreUnknownKeys = true
                        // isLenient lets the decoder accept relaxed JSON, such as unquoted string
                        // values.
                        isLenient = true})
                }
            }
        }
        /**
         * Closing the client when Content leaves the composition releases its engine. The
         * LaunchedEffect is cancelled at the same moment.
         */
        DisposableEffect(client) { onDispose { client.close() } }

        //  Navigator
        val navigator = LocalNavigator.currentOrThrow

        /**
         * The list starts empty and stays empty until a decode succeeds. The error text stays null
         * unless the request throws.
         */
        val listaHorario = remember { mutableStateOf<List<Horario>>(emptyList()) }
        val errorMensaje = remember { mutableStateOf<String?>(null) }
        val cargado = remember { mutableStateOf(false) }

        // Control de Carga
        LaunchedEffect(true) {
            // The effect key never changes, so the request runs once each time this screen enters
            // composition, not on every recomposition.
            try {
                val response: HttpResponse = client.get("$ipServidor/API_APPMOVIL/listarHorarioEst.php") {
                    parameter("institucion", idInstitucion)
                    parameter("codigo",codigo)
                }

                // Se especifica la serialización directamente en el 'body'.
                listaHorario.value = response.body()
                // This is set only after a successful decode. That lets an empty array show the
                // no-classes message instead of the loading text.
                cargado.value = true

            } catch (e: Exception) {
                // e.message can be null, in which case the word null appears in the text.
                errorMensaje.value = "Error cargando Horario: ${e.message}"
            }
        }

        // Navigation
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {},
                    navigationIcon = {
                        // Botón para volver a la pantalla anterior
                        IconButton(onClick = { navigator.pop() }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                        }
                    }
                )
            },

            content = { paddingValues -> // recibe el padding del Scaffold
                Column(
                    modifier = Modifier.padding(paddingValues).fillMaxSize().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Order matters: an error wins over the list; an empty list is still loading
                    // until the server's answer (maybe an empty array) has arrived.
                    when {
                        errorMensaje.value != null -> {
                            Text("Error: ${errorMensaje.value}", color = Color.Red)
                        }
                        listaHorario.value.isEmpty() -> {
                            Text(if (cargado.value) "No hay clases en el horario" else "Horario cargando...", color = Color.Gray)
                        }
                        else -> {
                            val scrollState = rememberScrollState()

                            // weight(1f) gives the scrolling column the height left in the parent
                            // Column, which verticalScroll needs as a bounded height.
                            Column(
                                modifier = Modifier
                                    .weight(1f)
                                    .verticalScroll(scrollState)
                                    .fillMaxSize(),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ){
                                if (listaHorario.value.isNotEmpty()) {
                                    // Draws one card per entry in the order the server returned
                                    // them. The cards are all composed at once rather than lazily.
                                    listaHorario.value.forEach { horario ->
                                        Card(
                                            modifier = Modifier
                                                .padding(start = 10.dp, end = 10.dp, top = 10.dp ,bottom = 10.dp)
                                                .fillMaxWidth(), // Card ocupe el ancho disponible
                                        ) {
                                            Column(
                                                modifier = Modifier
                                                    .padding(10.dp)
                                                    .fillMaxWidth(),
                                                horizontalAlignment = Alignment.CenterHorizontally) {
                                                Text(
                                                    text = " ${horario.hora}",
                                                    fontWeight = FontWeight.Bold,
                                                    fontSize = 22.sp,
                                                )
                                                Text(
                                                    text = "${horario.dia}",
                                                    fontWeight = FontWeight.Medium,
                                                    fontSize = 20.sp,
                                                )
                                                // Subject and room share one centered Text,
                                                // separated by a newline.
                                                Text(
                                                    text = "• ${horario.asignatura}\nAula: ${horario.aula}",
                                                    color = Color.Gray,
                                                    fontSize = 18.sp,
                                                    textAlign = TextAlign.Center,
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        )
    }
}
