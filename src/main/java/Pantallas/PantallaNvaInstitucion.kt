/*
 * Shows a form to create or edit the teacher's institutions, keeping every field in MutableStates
 * that the screen remembers. Content owns that state, one HttpClient and the server base address.
 * It passes them to PantallaNvaInstitucionContentLambda, whose returned function is called with
 * the Scaffold padding. cargarInstituciones fills the list from the server and turns edit mode on.
 * ClickInstitucion copies one list entry into the form fields and the selected id, and
 * ContenidoInstitucion draws one entry. The leer/escribir helpers only get or set a state's value,
 * so each write goes straight to the shared state objects.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/** Crear y editar las instituciones del profesor; el cuerpo es PantallaNvaInstitucionContentLambda. */
class PantallaNvaInstitucion : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        // Remembered so that recomposition reuses one client rather than building a new one on
        // every pass.
        val client = remember { HttpClient() }
        // Computed once per screen and used as the prefix of every request URL, as in
        // "$ip/API_APPMOVIL/lista_instituciones_profe.php".
        val ip = remember { Url(DirIp()).obtenerIP() }
        // Starts false; cargarInstituciones sets it true only after the list decodes successfully.
        val modoEditar = remember { mutableStateOf(false) }
        // Null until ClickInstitucion runs; it can become null again if the chosen map has no
        // id_inst key.
        val idSeleccionado = remember { mutableStateOf<String?>(null) }
        // Each map is one institution row; the code reads the keys id_inst, nombreCorto, direccion
        // and tel_inst from it.
        val listaInstituciones = remember { mutableStateOf<List<Map<String, String>>>(emptyList()) }
        val institucion = remember { mutableStateOf("") }
        val dir = remember { mutableStateOf("") }
        val tel = remember { mutableStateOf("") }
        val responseMessage = remember { mutableStateOf("") }
        val mostrarDialogo = remember { mutableStateOf(false) }
        // The title stays "Nueva Institución" even when modoEditar is true.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Nueva Institución", color = Color.White) },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
                )
            }
        ) { padding ->
            PantallaNvaInstitucionContentLambda(
                scope, client, ObjloginLogin.documento, navigator, modoEditar, idSeleccionado, listaInstituciones,
                institucion, dir, tel, responseMessage, ip, mostrarDialogo
            )(padding)
        }
    }
}

/**
 * These helpers only read or assign .value; Compose recomposes any reader of the state after a
 * write.
 */
fun leerIdSeleccionado(s: MutableState<String?>) = s.value
fun escribirIdSeleccionado(s: MutableState<String?>, v: String?) { s.value = v }
fun leerInstitucion(s: MutableState<String>) = s.value
fun escribirInstitucion(s: MutableState<String>, v: String) { s.value = v }
fun leerDireccion(s: MutableState<String>) = s.value
fun escribirDireccion(s: MutableState<String>, v: String) { s.value = v }
fun leerTelefono(s: MutableState<String>) = s.value
fun escribirTelefono(s: MutableState<String>, v: String) { s.value = v }
fun escribirRespuesta(s: MutableState<String>, v: String) { s.value = v }

/** Trae las instituciones del profesor (lista_instituciones_profe.php) y pasa a modo edición. */
fun cargarInstituciones(
    scope: CoroutineScope, client: HttpClient, ip: String, docuprofe: String,
    listaInstituciones: MutableState<List<Map<String, String>>>, modoEditar: MutableState<Boolean>, responseMessage: MutableState<String>
) {
    // The request runs in a coroutine, so this function returns at once and the states change
    // later, when the response arrives.
    scope.launch {
        try {
            // The teacher's document goes as a query parameter, e.g. documento=123 gives
            // ".../lista_instituciones_profe.php?documento=123".
            val texto = client.get("$ip/API_APPMOVIL/lista_instituciones_profe.php") { parameter("documento", docuprofe) }.bodyAsText()
            // The body must be a JSON array of objects that map strings to strings; any other
            // shape, such as an error object, throws and goes to the catch, leaving the old list
            // in place.
            listaInstituciones.value = Json.decodeFromString<List<Map<String, String>>>(texto)
            // Edit mode turns on after any successful decode, even when the list is empty.
            modoEditar.value = true
            // An empty list still counts as a success: the list is replaced and edit mode turns
            // on, and only the message says there is nothing to edit.
            if (listaInstituciones.value.isEmpty()) escribirRespuesta(responseMessage, "No tiene instituciones registradas")
        } catch (e: Exception) {
            // Network, HTTP-body and decode failures all end here; the list and modoEditar keep
            // their previous values.
            escribirRespuesta(responseMessage, "Error: ${e.message}")
        }
    }
}

/** Al pulsar una institución de la lista, sus datos pasan al formulario y el guardado la edita. */
class ClickInstitucion(
    private val inst: Map<String, String>, private val institucion: MutableState<String>, private val dir: MutableState<String>,
    private val tel: MutableState<String>, private val idSeleccionado: MutableState<String?>, private val responseMessage: MutableState<String>
) : () -> Unit {
    /**
     * The class implements () -> Unit, so an instance can be passed wherever a click lambda is
     * expected. Missing name, address or phone keys become empty strings.
     */
    override fun invoke() {
        escribirIdSeleccionado(idSeleccionado, inst["id_inst"])
        escribirInstitucion(institucion, inst["nombreCorto"].orEmpty())
        escribirDireccion(dir, inst["direccion"].orEmpty())
        escribirTelefono(tel, inst["tel_inst"].orEmpty())
        // Clears any earlier message, such as the "no institutions" notice, once an entry is
        // picked.
        escribirRespuesta(responseMessage, "")
    }
}

/**
 * Draws one row from the same map keys that ClickInstitucion reads.
 */
@Composable
fun ContenidoInstitucion(inst: Map<String, String>) {
    Column(Modifier.padding(8.dp)) {
        Text(inst["nombreCorto"].orEmpty(), fontWeight = FontWeight.Bold)
        // The " - " separator is always drawn, so an entry without a phone shows as "Calle 1 - ".
        Text("${inst["direccion"].orEmpty()} - ${inst["tel_inst"].orEmpty()}")
    }
}
