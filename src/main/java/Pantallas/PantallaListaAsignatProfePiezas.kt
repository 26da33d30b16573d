/*
 * Supplies the pieces of the teacher's student-groups screen PantallaListaAsignatProfe. These are
 * its top bar with an options menu, the texts of a dialog listing a subject's enrolled students, a
 * subject card's text, the dialog's close button, and two loaders that fill the screen's state.
 * cargarAsignaturas fills the subject list through asignaturasDelDocente, which the enrolment
 * pieces also use with another item type. cargarEstudiantes fills the dialog's list for the chosen
 * subject. The composables only read or flip the MutableState objects they are handed, so the
 * screen owns all the state and decides when to load.
 */
package Pantallas

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import Pantallas.PantallaListaAsignatProfe.Estudiante
import Pantallas.PantallaListaAsignatProfe.ListaAsignatura

// Barra superior de los grupos, con el menú de opciones
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContentTopBar(
    expanded: MutableState<Boolean>,
    menuItems: List<PantallaListaAsignatProfe.OpcionMenu>,
    navigator: Navigator,
    showDialog: MutableState<Boolean>
) {
    TopAppBar(
        title = { Text("Grupos de Estudiantes", color = Color.White) },
        actions = {
            IconButton(onClick = { expanded.value = true }) {
                Icon(Icons.Filled.MoreVert, contentDescription = "Menú", tint = Color.White)
            }
            DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                // Each option clears the shared expanded flag before pushing its screen, so the
                // menu does not stay open across the navigation.
                menuItems.forEach { opcion ->
                    DropdownMenuItem(text = { Text(opcion.etiqueta) }, onClick = {
                        expanded.value = false
                        navigator.push(opcion.pantalla)
                    })
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
    )
}

@Composable
fun ContentAlertaTexto(asignaturaSeleccionada: MutableState<ListaAsignatura?>) {
    // With no subject chosen, the title reads "Estudiantes de " with nothing after it.
    Text("Estudiantes de ${asignaturaSeleccionada.value?.asignatura ?: ""}")
}

// Lista de los estudiantes matriculados en la asignatura
@Composable
fun ContentAlertaEstudiantes(listaEstudiantes: MutableState<List<Estudiante>>) {
    Column {
        // The empty message and the loop are independent. An empty list shows only the message;
        // otherwise there is one line per student in the form code - names surnames.
        if (listaEstudiantes.value.isEmpty()) {
            Text("No hay estudiantes matriculados.")
        }
        listaEstudiantes.value.forEach { estudiante ->
            Text("${estudiante.codigo} - ${estudiante.nombres} ${estudiante.apellidos}")
        }
    }
}

@Composable
fun ContentTarjeta(asignatura: ListaAsignatura) {
    Text(asignatura.asignatura, modifier = Modifier.padding(16.dp))
}

@Composable
fun ContentDialogoBotonCerrar(showDialog: MutableState<Boolean>) {
    // Only clears the flag; showing the dialog is up to whoever reads showDialog.
    TextButton(onClick = { showDialog.value = false }) {
        Text("Cerrar")
    }
}

// Asignaturas del docente en la institución
suspend fun cargarAsignaturas(
    client: HttpClient,
    ip: String,
    pantalla: PantallaListaAsignatProfe,
    listaAsignaturas: MutableState<List<ListaAsignatura>>,
    mensajeError: MutableState<String?>
) {
    try {
        // A null result, meaning the server reported no success, leaves both the current list and
        // the error untouched.
        asignaturasDelDocente<ListaAsignatura>(client, ip, pantalla.documento, pantalla.idInstitucion)?.let { listaAsignaturas.value = it }
    } catch (e: Exception) {
        // Catches network failures, undecodable JSON, and a success reply with no "asignatura"
        // key, where the !! in asignaturasDelDocente throws.
        mensajeError.value = "Error al cargar asignaturas: ${e.message}"
    }
}

/** The teacher's subjects in an institution, from listarAsignatura.php; null when it answers no success. */
internal suspend inline fun <reified T> asignaturasDelDocente(client: HttpClient, ip: String, documento: String, idInstitucion: String): List<T>? {
    // The reply wraps the list in an object with a success flag, so it is parsed by hand rather
    // than with body(). A top-level value that is not an object makes jsonObject throw.
    val json = Json.parseToJsonElement(client.get("$ip/API_APPMOVIL/listarAsignatura.php") {
        parameter("documento", documento)
        parameter("id_institucion", idInstitucion)
    }.bodyAsText()).jsonObject
    // Only a success value of true decodes; a missing key or false returns null. Decoding uses the
    // default Json configuration, so every key in each item must match a property of T. Reified T
    // lets each caller pick its own item class.
    return if (json["success"]?.jsonPrimitive?.boolean == true) Json.decodeFromJsonElement<List<T>>(json["asignatura"]!!) else null
}

// Estudiantes matriculados en la asignatura elegida
suspend fun cargarEstudiantes(
    client: HttpClient,
    ip: String,
    pantalla: PantallaListaAsignatProfe,
    asignatura: ListaAsignatura,
    listaEstudiantes: MutableState<List<Estudiante>>
) {
    try {
        // body() relies on the content negotiation installed on the passed client to decode the
        // list. This request names the institution id_inst, while the subjects request uses
        // id_institucion.
        listaEstudiantes.value = client.get("$ip/API_APPMOVIL/listaEstudiantesMatriculados.php") {
            parameter("id_inst", pantalla.idInstitucion)
            parameter("id_asignat", asignatura.id_asignat)
        }.body()
    } catch (e: Exception) {
        // Clearing the list on failure keeps a previous subject's students from showing under the
        // newly chosen one; the error only goes to standard output.
        listaEstudiantes.value = emptyList()
        println("Error al cargar estudiantes: ${e.message}")
    }
}
