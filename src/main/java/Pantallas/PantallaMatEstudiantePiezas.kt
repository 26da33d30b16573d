/*
 * Holds the pieces of the enrolment screen PantallaMatEstudiante: its top bar with an options
 * menu, a read-only subject picker, the loader for the teacher's subjects and the enrolment
 * request. Control flows from the screen. cargarAsignaturas hands the decoded subjects to a
 * callback, and the picker reports the chosen subject name back. matricular posts the student code
 * with the chosen subject id, then reports a message and a dialog flag through callbacks. Only the
 * top bar keeps state of its own; the other pieces return results only through the lambdas passed
 * in.
 */
package Pantallas

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import cafe.adriel.voyager.navigator.Navigator

import io.ktor.client.HttpClient
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Parameters


// Barra superior con el menú de opciones; el menú se abre desde su propio botón
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun barraSuperior(menuAbierto: Boolean, menuOpciones: List<PantallaMatEstudiante.OpcionMenu>, navigator: Navigator, mostrarDialogo: Boolean) {
    // The local flag starts from menuAbierto and is reset to it whenever the caller passes a
    // different value. Opening and closing afterwards change only this copy, never the caller's
    // value.
    var abierto by remember(menuAbierto) { mutableStateOf(menuAbierto) }
    TopAppBar(
        title = { Text("Matrícula", color = Color.White) },
        actions = {
            IconButton(onClick = { abierto = true }) {
                Icon(Icons.Filled.MoreVert, contentDescription = "Menú", tint = Color.White)
            }
            DropdownMenu(expanded = abierto, onDismissRequest = { abierto = false }) {
                // Each option closes the local menu before pushing its screen.
                menuOpciones.forEach { opcion ->
                    DropdownMenuItem(text = { Text(opcion.etiqueta) }, onClick = {
                        abierto = false
                        navigator.push(opcion.pantalla)
                    })
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
    )
}

// Campo de solo lectura y menú con los nombres de las asignaturas
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DesplegableContenido(
    scope: ExposedDropdownMenuBoxScope,
    textoSeleccionado: String,
    expandido: Boolean,
    opciones: List<String>,
    onItemSeleccionado: (String) -> Unit
) = with(scope) {
    // menuAnchor and ExposedDropdownMenu are members of the box scope, hence the with(scope) body.
    // Being read-only with an empty onValueChange, the field changes only through
    // textoSeleccionado.
    OutlinedTextField(
        value = textoSeleccionado,
        onValueChange = {},
        readOnly = true,
        label = { Text("Asignatura") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expandido) },
        modifier = Modifier.menuAnchor().fillMaxWidth()
    )
    // The empty dismiss handler leaves closing entirely to the caller: expandido turns false only
    // when the caller changes it, for example inside onItemSeleccionado.
    ExposedDropdownMenu(expanded = expandido, onDismissRequest = {}) {
        opciones.forEach { opcion ->
            DropdownMenuItem(text = { Text(opcion) }, onClick = { onItemSeleccionado(opcion) })
        }
    }
}

// Asignaturas del docente en la institución, para el desplegable de matrícula
suspend fun cargarAsignaturas(
    client: HttpClient,
    ip: String,
    pantalla: PantallaMatEstudiante,
    asignaturas: (List<PantallaMatEstudiante.Asignatura>) -> Unit
) {
    try {
        // This overload differs from the groups screen's one only by parameter types. The callback
        // runs only on a success reply, and failures are printed without reaching the screen.
        asignaturasDelDocente<PantallaMatEstudiante.Asignatura>(client, ip, pantalla.documento, pantalla.idInstitucion)?.let(asignaturas)
    } catch (e: Exception) {
        println("Error al cargar asignaturas: ${e.message}")
    }
}

// Matricula al estudiante del código dado en la asignatura elegida
suspend fun matricular(
    client: HttpClient,
    ip: String,
    screen: PantallaMatEstudiante,
    idAsignatSeleccionado: Int?,
    codigo: String,
    mensajeResultado: (String) -> Unit,
    mostrarDialogoResultado: (Boolean) -> Unit
) {
    // A null subject id or a blank code, meaning empty or spaces only, skips the request; the
    // dialog still opens below with this prompt.
    if (idAsignatSeleccionado == null || codigo.isBlank()) {
        mensajeResultado("Seleccione una asignatura e ingrese el código del estudiante.")
    } else {
        try {
            // submitForm sends a POST with form-encoded fields; a subject id of 7 is sent as the
            // text "7".
            val respuesta = client.submitForm(
                url = "$ip/API_APPMOVIL/matricularEstudiante.php",
                formParameters = Parameters.build {
                    append("codigo", codigo)
                    append("id_asignat", idAsignatSeleccionado.toString())
                    append("id_inst", screen.idInstitucion)
                }
            )
            // The server's reply text is shown word for word as the result, whatever it says.
            mensajeResultado(respuesta.bodyAsText())
        } catch (e: Exception) {
            mensajeResultado("Error: ${e.message}")
        }
    }
    // This is reached after a validation failure, a reply or an exception, so the result dialog
    // opens once on every call.
    mostrarDialogoResultado(true)
}
