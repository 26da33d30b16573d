/*
 * Shows the logged-in user's timetable for one institution, loaded from a PHP endpoint, under a
 * top bar whose back button pops the navigator. The HTTP client, host and state holders are
 * remembered across recompositions. A one-shot LaunchedEffect fills either the timetable list or
 * the error text, and both are handed to HorarioContentPadding with the scaffold's inner padding.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class PantallaHorario(private val idInstitucion: String) : Screen {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {

        // Documento del usuario logueado
        val documento = ObjloginLogin.documento

        val dirIp = remember { DirIp() }
        val url = remember { Url(dirIp) }
        // Read once per composition of this screen, so a host change made while the screen is
        // shown is not picked up until it is recreated.
        val ip = remember { url.obtenerIP() }

        //Para hacer las peticiones
        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json(
                        Json {
                            // Lets each JSON entry carry more fields than the four in Horario
                            // without failing the decode.
                            ignoreUnknownKeys = true
                            isLenient = true
                        }
                    )
                }
            }
        }
        // Keyed on the remembered client, so it closes exactly once, when the screen leaves
        // composition.
        DisposableEffect(client) { onDispose { client.close() } }

        //Navegador
        val navigator = LocalNavigator.currentOrThrow

        //Listas
        val horarioState = remember { mutableStateOf<List<Horario>>(emptyList()) }
        val error = remember { mutableStateOf<String?>(null) }

        // Se carga el horario una sola vez al entrar en la pantalla
        LaunchedEffect(true) {
            try {
                // The address is plain string concatenation, so ip must already hold the scheme
                // and host. The body is decoded as a JSON array of Horario, and anything else
                // throws into the catch below.
                val response: List<Horario> = client.get(ip + "/API_APPMOVIL/listarHorario.php") {
                    parameter("institucion", idInstitucion)
                    parameter("documento", documento)
                }.body()
                horarioState.value = response
            } catch (e: Exception) {
                // On any failure the list stays empty and only this message changes.
                error.value = "Error cargando Horario: ${e.message}" }
        }

        //Diseño de la pantalla----------------------------------
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Horario") },
                    navigationIcon = {
                        IconButton(onClick = { navigator.pop() }) {
                            Icon(Icons.Filled.ArrowBack, contentDescription = null)
                        }
                    }
                )
            }
        ) { innerPadding ->
            HorarioContentPadding(horarioState, error)(innerPadding)
        }
    }

    /**
     * Property names must match the JSON keys. All four are required, so one entry lacking a key
     * fails the whole list.
     */
    @Serializable
    data class Horario(
        val hora: String,
        val asignatura: String,
        val aula: String,
        val dia: String,
    )
}
