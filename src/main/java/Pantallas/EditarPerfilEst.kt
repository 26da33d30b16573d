package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.vector.ImageVector
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.russhwolf.settings.Settings
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class EditarPerfilEst(private val codigo: String) : Screen {

    private val settings: Settings = Settings()

    /**
     * No property has a default, so a JSON object missing any of these keys fails to decode. Extra
     * keys are tolerated by the client's configuration.
     */
    @Serializable
    data class Perfil(
        val documento: String,
        val codigo: String,
        val nombre: String,
        val apellido: String,
        val telefono: String,
        val email: String,
        val usuario: String,
        val clave: String
    )

    data class ElementoUI(val nombre: String, val icono: ImageVector, val destino: Screen)
    data class OpcionMenu(val etiqueta: String, val pantalla: Screen)

    @Composable
    override fun Content() {
        // These three are remembered so the address is resolved once, when the screen enters
        // composition, not on every recomposition.
        val servidor = remember { DirIp() }
        val urlIpApi = remember { Url(servidor) }
        val dirIp = remember { urlIpApi.obtenerIP() }

        // Remembered so one client serves every recomposition instead of a new one being built
        // each time.
        val cliente = remember {
            HttpClient {
                install(ContentNegotiation) {
                    // Unknown keys in server responses are skipped instead of failing decoding, so
                    // the server can add fields without breaking this screen.
                    json(Json { ignoreUnknownKeys = true })
                }
            }
        }

        // Throws if this screen is shown outside a Navigator.
        val navegador = LocalNavigator.currentOrThrow
        val corrutina = rememberCoroutineScope()

        var documentoStr by remember { mutableStateOf("") }
        var fabGoVisible by remember { mutableStateOf(false) }
        var menuGoAbierto by remember { mutableStateOf(false) }

        val opciones = listOf(OpcionMenu("Acerca de la App", PantallaAcercaApp()))

        // Campos del perfil, en el orden de Perfil
        var documentoPerfilStr by remember { mutableStateOf("") }
        // The constructor value only seeds this state. Later edits survive recomposition, and
        // codigo is not read again.
        var codigoStr by remember { mutableStateOf(codigo) }
        var nombreStr by remember { mutableStateOf("") }
        var apellidoStr by remember { mutableStateOf("") }
        var telefonoStr by remember { mutableStateOf("") }
        var emailStr by remember { mutableStateOf("") }
        var usuarioStr by remember { mutableStateOf("") }
        var claveStr by remember { mutableStateOf("") }

        Scaffold(
            topBar = {
                TopBarContent(fabGoVisible, opciones, navegador, menuGoAbierto)
            },
            content = {
                BodyContent(
                    cliente,
                    corrutina,
                    navegador,
                    dirIp,
                    codigoStr,
                    documentoPerfilStr,
                    nombreStr,
                    apellidoStr,
                    telefonoStr,
                    emailStr,
                    usuarioStr,
                    claveStr,
                    documentoStr,
                    menuGoAbierto
                )
            }
        )
    }
}
