/*
 * Shows one institution's activity board: on first composition it asks the server for the
 * activities tied to the code held by ObjloginLogin and lists them as cards under a back arrow.
 * The Ktor client, the IP and the Url helper are remembered, so recomposition reuses them, and the
 * client is closed when the screen leaves composition. The load writes one of two state values,
 * the list or an error text, and both flow into the stateless ContenidoActividades. The back arrow
 * pops the Voyager navigator.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class ListaTableroEst(private val idInstitucion: String) : Screen {

    /**
     * Property names must match the JSON keys. All four are non-null Strings without defaults, so
     * one element missing a key fails decoding of the whole list and lands in the catch block.
     */
    @Serializable
    data class Actividad(

            val asignatura: String,
            val asunto: String,
            val actividad: String,
            val fecha: String,
            )

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {

        val documento = ObjloginLogin.documento
        /**
         * LaunchedEffect(Unit) captures this value from the first composition only, so a later
         * change of codigo does not trigger a new request.
         */
        val codigo = ObjloginLogin.codigo
        val dirIp = remember { DirIp() }
        val url = remember { Url(dirIp) }
        /**
         * Resolved once and used as the prefix of the endpoint path below.
         */
        val ip = remember { url.obtenerIP() }
        val cliente = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json(Json {
                        ignoreUnknownKeys = true
                        // ignoreUnknownKeys drops extra server fields, and isLenient accepts
                        // relaxed JSON such as unquoted strings.
                        isLenient = true
                    })
                }
            }
        }
        /**
         * Keyed on the remembered client, so close runs only when the screen leaves composition
         * and frees the client's engine.
         */
        DisposableEffect(cliente) { onDispose { cliente.close() } }

        val navigator = LocalNavigator.currentOrThrow
        var listaActividad by remember { mutableStateOf(emptyList<Actividad>()) }
        var errorMensaje by remember { mutableStateOf<String?>(null) }

        // Listar con la API
        LaunchedEffect(Unit) {
            // A network failure, a body that is not the expected array or a missing field all end
            // in the catch block, and the list then stays empty.
            try {
                val response = cliente
                    .prepareGet("$ip/API_APPMOVIL/listarActividadEst.php") {
                        // Sent as query parameters, giving a request of the form
                        // listarActividadEst.php?institucion=<id>&codigo=<code>.
                        parameter("institucion", idInstitucion)
                        parameter("codigo", codigo)
                    }
                    .execute()

                // Expects a top-level JSON array of objects; assigning the state triggers
                // recomposition with the new cards.
                listaActividad = response.body<List<Actividad>>()
            } catch (e: Exception) {
                // If the exception has no message, the text ends in "null".
                errorMensaje = "Error cargando actividades: ${e.message}"
            }
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = {},
                    navigationIcon = {
                        IconButton(onClick = { navigator.pop() }) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = "Regresar"
                            )
                        }
                    }
                )
            }
        ) { innerPadding ->
            ContenidoActividades(
                padding = innerPadding,
                listaActividad = listaActividad,
                errorMensaje = errorMensaje
            )
        }
    }
}

/** The activities of the student's subjects, one card each; the error, if any, below them. */
@Composable
private fun ContenidoActividades(padding: PaddingValues, listaActividad: List<ListaTableroEst.Actividad>, errorMensaje: String?) {
    // The Scaffold padding is applied first so the content clears the top bar, then a fixed 16dp
    // margin.
    Column(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
        Text("Actividades", fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        LazyColumn {
            items(listaActividad) { act ->
                Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Column(Modifier.padding(12.dp)) {
                        Text(act.asunto, fontWeight = FontWeight.Bold)
                        Text(act.actividad)
                        // Renders as a gray line of the form "asignatura - fecha".
                        Text("${act.asignatura} - ${act.fecha}", color = Color.Gray)
                    }
                }
            }
        }
        // Sits after the list, so on a failed load it shows right under the header, because the
        // list is empty.
        errorMensaje?.let { Text(it, color = Color.Red) }
    }
}
