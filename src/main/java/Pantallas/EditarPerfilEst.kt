/*
 * Defines the student profile editing screen for the Voyager navigator. Content builds a Ktor
 * client that reads JSON, the IP from Url, and one Compose state per profile field. It passes all
 * of these to EditarPerfilEstContent2 inside a Scaffold whose top bar comes from TopBarContent.
 * The code field starts from the constructor's codigo and the other fields start empty. The client
 * is closed when Content leaves composition. A sign-out dialog is shown while cerrarSesion is
 * true.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
    /**
     * Content maps each of these to a PantallaAsistenciaEst.OpcionMenu whose action pushes
     * pantalla onto the navigator.
     */
    data class OpcionMenu(val etiqueta: String, val pantalla: Screen)

    @Composable
    override fun Content() {
        // The remember calls build DirIp and Url, and call obtenerIP, once per composition rather
        // than on every recomposition.
        val dirIp = remember { DirIp() }
        val url = remember { Url(dirIp) }
        val ip = remember { url.obtenerIP() }

        // ignoreUnknownKeys lets server replies that carry extra JSON fields still decode instead
        // of throwing.
        val cliente = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json(Json { ignoreUnknownKeys = true })
                }
            }
        }
        // cliente is remembered, so the key never changes and onDispose closes the client once,
        // when the screen leaves composition.
        DisposableEffect(cliente) { onDispose { cliente.close() } }

        val navegador = LocalNavigator.currentOrThrow
        val corrutina = rememberCoroutineScope()

        // mensajeRespuesta starts empty and mostrarDialogo starts false, so nothing from a save
        // shows until EditarPerfilEstContent2 sets them.
        val mensajeRespuesta = remember { mutableStateOf("") }
        val menuExpandido = remember { mutableStateOf(false) }
        val mostrarDialogo = remember { mutableStateOf(false) }
        // The bar's sign-out icon raises this flag, apart from the save's success dialog.
        val cerrarSesion = remember { mutableStateOf(false) }

        // Rebuilt on each recomposition, with one entry that opens PantallaAcercaApp.
        val opciones = listOf(OpcionMenu("Acerca de la App", PantallaAcercaApp()))

        // Campos del perfil, en el orden de Perfil
        val documentoStr = remember { mutableStateOf("") }
        // Only codigoStr is seeded, from the constructor, so the code is known before any data is
        // loaded.
        val codigoStr = remember { mutableStateOf(codigo) }
        val nombreStr = remember { mutableStateOf("") }
        val apellidoStr = remember { mutableStateOf("") }
        val telefonoStr = remember { mutableStateOf("") }
        val emailStr = remember { mutableStateOf("") }
        val usuarioStr = remember { mutableStateOf("") }
        val claveStr = remember { mutableStateOf("") }

        // TopBarContent and EditarPerfilEstContent2 each return a function that is called at once:
        // the top bar takes no arguments, while the content receives the Scaffold's padding as it.
        Scaffold(
            topBar = {
                TopBarContent(menuExpandido, opciones.map { PantallaAsistenciaEst.OpcionMenu(it.etiqueta) { navegador.push(it.pantalla) } }, navegador, cerrarSesion)()
            },
            content = {
                EditarPerfilEstContent2(
                    cliente,
                    corrutina,
                    navegador,
                    ip,
                    codigoStr,
                    documentoStr,
                    nombreStr,
                    apellidoStr,
                    telefonoStr,
                    emailStr,
                    usuarioStr,
                    claveStr,
                    mensajeRespuesta,
                    mostrarDialogo
                )(it)
            }
        )
        // Placed after the Scaffold so the dialog draws above it. A dismiss resets the flag, and
        // the confirm button receives the same flag.
        if (cerrarSesion.value) {
            AlertDialog(
                onDismissRequest = { cerrarSesion.value = false },
                confirmButton = { ContenidoConfirmarDialogo(cerrarSesion) },
                title = { Text("Cerrar sesión") },
                text = { Text("¿Deseas cerrar sesión?") }
            )
        }
    }

    /** Reads and writes of the form's states, as EditarPerfilEstContent2 calls them. */
    companion object {
        /**
         * Each pair reads or writes whatever state is passed in, so the field name only marks
         * intent. Writing a value recomposes the composables that read it.
         */
        fun getCodigo(estado: MutableState<String>): String = estado.value
        fun setCodigo(estado: MutableState<String>, valor: String) { estado.value = valor }
        fun getDocumento(estado: MutableState<String>): String = estado.value
        fun setDocumento(estado: MutableState<String>, valor: String) { estado.value = valor }
        fun getNombre(estado: MutableState<String>): String = estado.value
        fun setNombre(estado: MutableState<String>, valor: String) { estado.value = valor }
        fun getApellido(estado: MutableState<String>): String = estado.value
        fun setApellido(estado: MutableState<String>, valor: String) { estado.value = valor }
        fun getTelefono(estado: MutableState<String>): String = estado.value
        fun setTelefono(estado: MutableState<String>, valor: String) { estado.value = valor }
        fun getEmail(estado: MutableState<String>): String = estado.value
        fun setEmail(estado: MutableState<String>, valor: String) { estado.value = valor }
        fun getUsuario(estado: MutableState<String>): String = estado.value
        fun setUsuario(estado: MutableState<String>, valor: String) { estado.value = valor }
        fun getClave(estado: MutableState<String>): String = estado.value
        fun setClave(estado: MutableState<String>, valor: String) { estado.value = valor }
        /**
         * The response message pair works the same way on mensajeRespuesta.
         */
        fun getResponseMessage(estado: MutableState<String>): String = estado.value
        fun setResponseMessage(estado: MutableState<String>, valor: String) { estado.value = valor }
        /**
         * The Boolean pair controls mostrarDialogo, which is the save dialog flag and is separate
         * from cerrarSesion.
         */
        fun getMostrarDialogo(estado: MutableState<Boolean>): Boolean = estado.value
        fun setMostrarDialogo(estado: MutableState<Boolean>, valor: Boolean) { estado.value = valor }
    }
}
