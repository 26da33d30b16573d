/*
 * Lists the institutions tied to the signed-in teacher's documento, with a top bar menu and an
 * About dialog. The body is left to ListaInstitucionContent2, which receives the shared states.
 * getListaInstitucion runs CargarInstitucionesLauncher inside a suspend function and turns its two
 * states into a pair.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.ktor.client.HttpClient
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.Serializable

/** Instituciones del profesor: al elegir una se abre su menú de gestión (MenuGestionProfe). */
class ListaInstitucion : Screen {
    /**
     * Created with the screen object, so it lives as long as the screen rather than for one
     * composition.
     */
    val client = HttpClient()

    @Serializable
    data class Institucion(val id_inst: String, val nombreCorto: String, val direccion: String, val tel_inst: String = "")

    data class OpcionMenu(val etiqueta: String, val pantalla: Screen)

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        val ip = remember { Url(DirIp()).obtenerIP() }
        val instituciones = remember { mutableStateOf<List<Institucion>>(emptyList()) }
        val error = remember { mutableStateOf<String?>(null) }
        val menuExpanded = remember { mutableStateOf(false) }
        val mostrarDialogo = remember { mutableStateOf(false) }
        val mostrarAcerca = remember { mutableStateOf(false) }
        // There is only one entry, and it is rebuilt, with a new PantallaAcercaApp, on every
        // recomposition.
        val opciones = listOf(OpcionMenu("Acerca de la App", PantallaAcercaApp()))
        // ListaInstitucionTopBar and ListaInstitucionContent2 each return something that is
        // invoked at once. The content gets the Scaffold padding, the session documento and this
        // screen.
        Scaffold(topBar = { ListaInstitucionTopBar(menuExpanded, opciones, navigator, mostrarAcerca)() }) { padding ->
            ListaInstitucionContent2(scope, ObjloginLogin.documento, this, navigator, ip, instituciones, error, mostrarDialogo)(padding)
        }
        // mostrarAcerca is handed to the top bar. The dialog stays open until OK or a dismiss sets
        // the flag back to false.
        if (mostrarAcerca.value) {
            AlertDialog(
                onDismissRequest = { mostrarAcerca.value = false },
                confirmButton = { TextButton(onClick = { mostrarAcerca.value = false }) { Text("OK") } },
                title = { Text("Acerca de la App") },
                text = { Text("Aplicación para docentes.") }
            )
        }
    }
}

/** Instituciones del profesor, cargadas por CargarInstitucionesLauncher; el mensaje de error si no hay. */
suspend fun getListaInstitucion(documento: String, ip: String, pantalla: ListaInstitucion): Pair<List<ListaInstitucion.Institucion>, String?> {
    // These are plain state holders, not remembered, because this runs outside composition. They
    // only carry the launcher's results back to this function.
    val lista: MutableState<List<ListaInstitucion.Institucion>> = mutableStateOf(emptyList())
    val error: MutableState<String?> = mutableStateOf(null)
    // coroutineScope returns when the launcher's request has finished.
    coroutineScope { CargarInstitucionesLauncher(this, ip, documento, pantalla, lista, error).cargar() }
    // A launcher error wins. Otherwise an empty list gives a fixed message and a non-empty one
    // gives null, so two institutions with no error return (list, null).
    return lista.value to (error.value ?: if (lista.value.isEmpty()) "No tiene instituciones registradas" else null)
}
