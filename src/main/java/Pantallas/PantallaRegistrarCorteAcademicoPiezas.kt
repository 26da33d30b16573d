/*
 * Provides the UI pieces and server calls for registering academic periods. There is a top bar
 * with a back button, a labelled text field and the dialog title. ConsultaporDocenteCorteAcad
 * reloads the list through cargarCortesAcademicos. EditarCorteAcademico posts changes to
 * editarCorteAcademico.php and then clears the selection. enviarDatos posts a new corte to
 * crearCorteAcademico.php and then empties the form. The network parts are suspend functions, so
 * callers must run them inside a coroutine.
 */
package Pantallas

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import io.ktor.client.HttpClient
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Parameters

// Barra superior con título, subtítulo y botón para regresar
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BarraSuperiorConSubtitulo(titulo: String, subtitulo: String) {
    // currentOrThrow throws when no Voyager Navigator is provided above this composable.
    val navigator = LocalNavigator.currentOrThrow
    // The name is fully qualified because TopAppBar is not imported in this file.
    androidx.compose.material3.TopAppBar(
        title = {
            Column {
                Text(titulo, color = Color.White)
                Text(subtitulo, color = Color.White, fontSize = 12.sp)
            }
        },
        navigationIcon = {
            IconButton(onClick = { navigator.pop() }) {
                // Going back pops the current screen off the navigator stack.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Regresar", tint = Color.White)
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
    )
}

// Campo de texto con su etiqueta
@Composable
fun ComposeTextField(valor: String, onValorCambiado: (String) -> Unit, label: String) {
    // Kept on a single line and at full width so that every form field has the same shape.
    OutlinedTextField(
        value = valor,
        onValueChange = onValorCambiado,
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
}

// Título del diálogo de cortes: lista o edición del corte elegido
@Composable
fun ModificaryBorrarCorteAcad(seleccion: MutableState<String?>) {
    // A null selection shows the list title; any selected id switches to the edit title.
    // EditarCorteAcademico resets it to null after a reply.
    Text(if (seleccion.value == null) "Cortes académicos registrados" else "Modificar corte académico")
}

// Consulta los cortes del docente en la institución y deja la lista sin selección
class ConsultaporDocenteCorteAcad(
    private val client: HttpClient,
    private val ip: String,
    private val pantalla: PantallaRegistrarCorteAcademico,
    private val resultados: MutableState<List<Map<String, String>>>,
    private val seleccion: MutableState<String?>
) {
    /**
     * The four trailing states are new objects created on each call and referenced nowhere else,
     * so nothing that cargarCortesAcademicos writes into them reaches a screen.
     */
    suspend operator fun invoke() {
        cargarCortesAcademicos(
            client, ip, pantalla, resultados, seleccion,
            mutableStateOf(""), mutableStateOf(""), mutableStateOf(true), mutableStateOf("")
        )
    }
}

// Envía el nuevo nombre y porcentaje del corte seleccionado
class EditarCorteAcademico(
    private val client: HttpClient,
    private val ip: String,
    private val seleccion: MutableState<String?>,
    private val corteacad: String,
    private val porcentaje: String,
    private val responseMessage: MutableState<String>
) {
    /**
     * corteacad and porcentaje are plain Strings captured at construction, so the object must be
     * built after the user has finished typing.
     */
    suspend operator fun invoke() {
        try {
            val response = client.submitForm(
                url = "$ip/API_APPMOVIL/editarCorteAcademico.php",
                formParameters = Parameters.build {
                    // With no selection, the request is still sent, with an empty idcorteacad.
                    append("idcorteacad", seleccion.value ?: "")
                    append("corteacad", corteacad)
                    append("porcentaje", porcentaje)
                }
            )
            // Ktor's default client does not throw on error status codes, so an error page also
            // becomes the message.
            responseMessage.value = response.bodyAsText()
            // The selection is cleared only after a reply; on an exception it is kept, so the edit
            // can be retried.
            seleccion.value = null
        } catch (e: Exception) {
            responseMessage.value = "Error: ${e.message}"
        }
    }
}

// Crea un corte académico con los datos del formulario
suspend fun enviarDatos(
    client: HttpClient,
    ip: String,
    academico: PantallaRegistrarCorteAcademico,
    corteacad: MutableState<String>,
    porcentaje: MutableState<String>,
    responseMessage: MutableState<String>
) {
    // There is no try here: failures propagate to the caller, and the form is not cleared in that
    // case.
    val response = client.submitForm(
        url = "$ip/API_APPMOVIL/crearCorteAcademico.php",
        formParameters = Parameters.build {
            append("corteacad", corteacad.value)
            append("porcentaje", porcentaje.value)
            // The institution and teacher come from the screen object, not from the form.
            append("id_inst", academico.idInstitucion)
            append("documento", academico.documento)
        }
    )
    responseMessage.value = response.bodyAsText()
    // The form is emptied after any reply, including a server error message.
    corteacad.value = ""
    porcentaje.value = ""
}
