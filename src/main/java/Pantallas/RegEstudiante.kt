/*
 * Builds a student registration screen as a Voyager Screen: Content keeps the form values, error
 * and dialog flags and one HTTP client in remembered state, and passes them to a top bar and a
 * main body inside a Scaffold. The client is built with JSON content negotiation and closed when
 * the composable leaves composition. CampoTipoDocDesplegable fetches document types through such a
 * client and shows them in an exposed dropdown, reporting the chosen id by callback. The companion
 * object wraps reads and writes of MutableState holders, and TipoDoc is the serializable shape of
 * one document type.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.Serializable

class RegEstudiante : Screen {
    @Composable
    override fun Content() {
        var mostrarError by remember { mutableStateOf(false) }
        var mensajeError by remember { mutableStateOf("") }
        val dirIp = remember { DirIp() }
        val url = remember { Url(dirIp) }
        // Remembered without keys, so the address is read once on first composition and not again
        // on later recompositions.
        val ip = remember { url.obtenerIP() }
        // Remembered so every recomposition reuses the same client instead of opening a new one;
        // the JSON plugin lets responses be decoded into @Serializable types such as TipoDoc.
        val httpClient = remember {
            HttpClient {
                install(ContentNegotiation) { json() }
            }
        }
        // Keyed on the remembered client, which never changes, so this runs once and closes the
        // client only when the screen is disposed.
        DisposableEffect(httpClient) { onDispose { httpClient.close() } }
        var idTipoDocSeleccionado by remember { mutableStateOf<Int?>(null) }
        var nombreEstudiante by remember { mutableStateOf("") }
        var apellidoPEstudiante by remember { mutableStateOf("") }
        var apellidoMEstudiante by remember { mutableStateOf("") }
        var generoEstudiante by remember { mutableStateOf("") }
        var fechaNacEstudiante by remember { mutableStateOf("") }
        var lugarNacEstudiante by remember { mutableStateOf("") }
        var nroDocEstudiante by remember { mutableStateOf("") }
        var celularEstudiante by remember { mutableStateOf("") }
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        var menuExpanded by remember { mutableStateOf(false) }
        // Kept as a MutableState holder rather than a delegated var, so the top bar and the body
        // receive the same holder and a change made through it is seen by both.
        val mostrarDialogo = remember { mutableStateOf(false) }

        // --- DATOS DEL DRAWER (MENÚ DE OPCIONES) ---
        val menuOptions = listOf(
            OpcionMenu("Acerca de la App", PantallaAcercaApp())
        )

        Scaffold(
            topBar = {
                // Le pasamos todas las variables necesarias para la configuración
                topBarContent(
                    menuExpanded,
                    menuOptions,
                    navigator,
                    mostrarDialogo
                )
            },

            content = { paddingValues ->
                mainContent(
                    paddingValues,
                    scope,
                    httpClient,
                    navigator,
                    nombreEstudiante,
                    apellidoPEstudiante,
                    apellidoMEstudiante,
                    generoEstudiante,
                    fechaNacEstudiante,
                    lugarNacEstudiante,
                    nroDocEstudiante,
                    celularEstudiante,
                    ip,
                    mensajeError,
                    mostrarError,
                    mostrarDialogo
                )
            }
        )
    }

    /**
     * Pairs the text shown in the options menu with the screen to open for it.
     */
    data class OpcionMenu(
        val etiqueta: String,
        val pantalla: Screen
    )

    @Composable
    fun CampoTipoDocDesplegable(
        ip: String,
        client: HttpClient,
        onSeleccionado: (Int) -> Unit
    ) {
        /**
         * Held as a MutableState object so menuTiposDoc gets the holder itself and can change
         * whether the menu is open.
         */
        val expandido = remember { mutableStateOf(false) }
        var tiposDoc by remember { mutableStateOf<List<TipoDoc>>(emptyList()) }
        /**
         * Starts empty, so nothing shows as chosen until menuTiposDoc writes a value.
         */
        val textoSeleccionado = remember { mutableStateOf("") }

        // Carga los tipos de documento una sola vez al entrar en la composición
        LaunchedEffect(Unit) {
            // The Unit key makes this load run once per entry into composition; until it returns,
            // tiposDoc is the empty list, and assigning it triggers a recomposition that hands the
            // loaded list to the menu.
            tiposDoc = cargarTiposDoc(client, ip)
        }

        ExposedDropdownMenuBox(
            expanded = expandido.value,
            onExpandedChange = { expandido.value = !expandido.value },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp)
        ) {
            menuTiposDoc(
                expandido,
                tiposDoc,
                onSeleccionado,
                textoSeleccionado
            )
        }
    }

    /**
     * Groups a label, an icon and a target screen for one navigation entry.
     */
    data class ElementoUI(
        val nombre: String,
        val icono: ImageVector,
        val destino: Screen
    )

    /**
     * Every getter returns the holder's current value and every setter replaces it, so a change is
     * seen by any composable that reads the same holder.
     */
    companion object {
        // Lectura y escritura de los campos que RegEstudianteContent2 recibe del llamador.
        fun leerDocu(s: MutableState<String>) = s.value
        fun establecerDocu(s: MutableState<String>, v: String) { s.value = v }
        fun leerCodigo(s: MutableState<String>) = s.value
        fun establecerCodigo(s: MutableState<String>, v: String) { s.value = v }
        fun leerNombre(s: MutableState<String>) = s.value
        fun establecerNombre(s: MutableState<String>, v: String) { s.value = v }
        fun leerApellido(s: MutableState<String>) = s.value
        fun establecerApellido(s: MutableState<String>, v: String) { s.value = v }
        fun leerTel(s: MutableState<String>) = s.value
        fun establecerTel(s: MutableState<String>, v: String) { s.value = v }
        fun leerEmail(s: MutableState<String>) = s.value
        fun establecerEmail(s: MutableState<String>, v: String) { s.value = v }
        fun leerUsuario(s: MutableState<String>) = s.value
        fun establecerUsuario(s: MutableState<String>, v: String) { s.value = v }
        fun leerClave(s: MutableState<String>) = s.value
        fun establecerClave(s: MutableState<String>, v: String) { s.value = v }
        fun leerMostrarDialogoResultado(s: MutableState<Boolean>) = s.value
        fun establecerMostrarDialogoResultado(s: MutableState<Boolean>, v: Boolean) { s.value = v }
        fun leerMostrarDialogo(s: MutableState<Boolean>) = s.value
        fun establecerMostrarDialogo(s: MutableState<Boolean>, v: Boolean) { s.value = v }
    }

    /**
     * With no renaming annotations, kotlinx.serialization matches the JSON keys to these property
     * names exactly.
     */
    @Serializable
    data class TipoDoc(val id_tipodoc: Int, val tipo_doc: String)
}
