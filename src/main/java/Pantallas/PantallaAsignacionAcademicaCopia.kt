/*
 * Builds a Compose screen, bound to one institution id, where academic assignments (program,
 * subject, day, hour range and room) are saved, listed, deleted and updated against an HTTP
 * server. Every URL is the remembered base address, then the institution id, then an action
 * segment, and all requests go through one Ktor client that is closed when the screen leaves
 * composition. The five text fields feed both the save request, where all are required, and the
 * update, where each is optional. The fetched list feeds a selection dialog, and its chosen entry
 * is the target of delete and update. One message line and a separate success alert report each
 * outcome, and Settings receives a copy of the form on each save that passes validation.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.russhwolf.settings.Settings

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json

import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Voyager screen. idInstitucion becomes the segment right after the base address in each URL built
 * inside Content.
 */
class PantallaAsignacionAcademicaCopia(val idInstitucion: String) : Screen {

    /**
     * Key-value store that each validated save writes to, under the keys declared below; nothing
     * in this screen reads those values back.
     */
    private val settings: Settings = Settings()
    val documento = ObjloginLogin.documento

    /**
     * Keys for the five form values written to settings on save, one key per field.
     */
    companion object {
        const val KEY_PROG = "PROGRAMA"
        const val KEY_ASIGNAT = "ASIGNATTURA"
        const val KEY_DIA = "DIA"
        const val KEY_HORA = "HORA"
        const val KEY_AULA = "AULA"
    }


    /**
     * Shape of one assignment as exchanged with the server: decoded in a list from the query
     * response, sent whole as the delete body, and copied with a new day, hour and room for the
     * update. As a data class, equality compares all five fields, which remove and indexOf rely on
     * below, and toString gives the text shown in the dropdown and preview.
     */
    @Serializable
    data class AsignacionAcademica(
        val id_prog: Int,
        val id_asignat: Int,
        var dia: String,
        var hora_ini_fin: String,
        var aula: String
    )

    /**
     * The opt-in is needed for ExposedDropdownMenuBox and menuAnchor. All state is held in
     * remember blocks, so it survives recomposition but is reset when the screen leaves
     * composition and comes back.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        val dirIp = remember { DirIp() }
        val url = remember { Url(dirIp) }
        /**
         * obtenerIP() is called once and remembered. The result is the base of each request.
         */
        val ip = remember { url.obtenerIP() }
        /**
         * One client serves every request. ignoreUnknownKeys lets responses carry fields that
         * AsignacionAcademica lacks without failing the decode.
         */
        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json(Json { ignoreUnknownKeys = true })
                }
            }
        }
        /**
         * Keyed on the same remembered client, so it is closed exactly when Content leaves
         * composition and not on recomposition.
         */
        DisposableEffect(client) { onDispose { client.close() } }
        val navigator = LocalNavigator.currentOrThrow
        /**
         * Requests are launched in this scope, so they are cancelled if the screen leaves
         * composition before they finish.
         */
        val scope = rememberCoroutineScope()
        /**
         * Form values. The save request needs all five non-blank; the update uses day, hour and
         * room only when they are non-blank.
         */
        var programa by remember { mutableStateOf("") }
        var asignatura by remember { mutableStateOf("") }
        var dia by remember { mutableStateOf("") }
        var hora by remember { mutableStateOf("") }
        var aula by remember { mutableStateOf("") }
        /**
         * Kept as a state object as well as a delegated var, so the object itself can be handed to
         * actualizarAsignacionAcademica while local code reads and writes the plain value.
         */
        val responseMessageState = remember { mutableStateOf("") }
        var responseMessage by responseMessageState
        /**
         * Snapshot-state list, so clearing, adding, removing or replacing an entry recomposes the
         * dialog and the dropdown.
         */
        val asignacionesAcademicas = remember { mutableStateListOf<AsignacionAcademica>() }
        var mostrarListaAsignaciones by remember { mutableStateOf(false) }
        /**
         * Same pattern as the message: the object goes to actualizarAsignacionAcademica, and the
         * delegated value is read again after that call returns to decide whether the local list
         * changes.
         */
        val mostrarAlertaExitoState = remember { mutableStateOf(false) }
        var mostrarAlertaExito by mostrarAlertaExitoState
        // Whether the alert follows a delete rather than an update, so that it says which.
        var alertaEliminada by remember { mutableStateOf(false) }
        Scaffold { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = "Asignación Académica",
                    style = TextStyle(
                        color = Color.Blue,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                        fontStyle = FontStyle.Italic
                    ),
                )
                Spacer(modifier = Modifier.height(24.dp))
                // isError marks each field while it is blank, including on first display, which
                // matches the check the save button applies.
                OutlinedTextField(
                    value = programa,
                    onValueChange = { programa = it },
                    label = { Text("Nombre del Programa") },
                    isError = programa.isBlank(),
                    singleLine = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                )
                OutlinedTextField(
                    value = asignatura,
                    onValueChange = { asignatura = it },
                    label = { Text("Nombre de la Asignatura") },
                    isError = asignatura.isBlank(),
                    singleLine = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                )
                OutlinedTextField(
                    value = dia,
                    onValueChange = { dia = it },
                    label = { Text("Día de la Semana") },
                    isError = dia.isBlank(),
                    singleLine = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                )
                OutlinedTextField(
                    value = hora,
                    onValueChange = { hora = it },
                    label = { Text("Hora Inicio-Hora Fin") },
                    isError = hora.isBlank(),
                    singleLine = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                )
                OutlinedTextField(
                    value = aula,
                    onValueChange = { aula = it },
                    label = { Text("Código Aula") },
                    isError = aula.isBlank(),
                    singleLine = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                )
                // All five fields must be non-blank. Otherwise only the prompt message is set and
                // nothing is stored or sent.
                Button(
                    onClick = {
                        if (programa.isNotBlank() && asignatura.isNotBlank() && dia.isNotBlank() && hora.isNotBlank() && aula.isNotBlank()) {
                            // The values are stored before the request is made, so they remain in
                            // settings even when the request later fails.
                            settings.putString(KEY_PROG, programa)
                            settings.putString(KEY_ASIGNAT, asignatura)
                            settings.putString(KEY_DIA, dia)
                            settings.putString(KEY_HORA, hora)
                            settings.putString(KEY_AULA, aula)
                            // The request runs in a coroutine. The click returns at once, and the
                            // message and fields change only when the response arrives.
                            scope.launch {
                                try {
                                    val response =
                                        client.post("$ip/$idInstitucion/GUARDAR_ASIGNACION_ACADEMICA/".trimEnd { it == '/' }) {
                                            contentType(ContentType.Application.Json)
                                            setBody(
                                                buildJsonObject {
                                                    put("programa", programa)
                                                    put("asignatura", asignatura)
                                                    put("dia", dia)
                                                    put("hora", hora)
                                                    put("aula", aula)
                                                }
                                            )
                                        }
                                    // Fields are cleared only on success. On an error status the
                                    // typed values stay, so the user can retry without retyping.
                                    if (response.status.isSuccess()) {
                                        responseMessage = "Asignación académica guardada con éxito"
                                        programa = ""
                                        asignatura = ""
                                        dia = ""
                                        hora = ""
                                        aula = ""
                                    } else {
                                        responseMessage = "Error: ${response.status.value} ${response.status.description}"
                                    }
                                } catch (e: Exception) {
                                    responseMessage = "Error: ${e.message}"
                                }
                            }
                        } else {
                            responseMessage = "Por favor, completar todos los campos."
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Guardar Asignación Académica")
                }
                Button(
                    onClick = {
                        scope.launch {
                            try {
                                // Same slash trimming as the save URL, so the path ends in
                                // OBTENER_ASIGNACIONES_ACADEMICAS.
                                val response =
                                    client.get("$ip/$idInstitucion/OBTENER_ASIGNACIONES_ACADEMICAS/".trimEnd { it == '/' })
                                if (response.status.isSuccess()) {
                                    // The decoded list replaces the previous entries and the
                                    // dialog opens. On error the dialog stays closed.
                                    asignacionesAcademicas.clear()
                                    // body decodes the JSON array through the client's
                                    // ContentNegotiation. If decoding throws, the catch reports it
                                    // and the list stays empty, because clear already ran.
                                    asignacionesAcademicas += response.body<List<AsignacionAcademica>>()
                                    mostrarListaAsignaciones = true
                                } else {
                                    responseMessage = "Error: ${response.status.value} ${response.status.description}"
                                }
                            } catch (e: Exception) {
                                responseMessage = "Error: ${e.message}"
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                ) {
                    Text("Consultar Asignación Académica")
                }
                // Index of the chosen entry. It is remembered across recompositions, so it is kept
                // between openings of the dialog.
                var selectedIndex by remember { mutableStateOf(0) }
                // The dialog renders only while the flag is set and the list has entries, so
                // removing the last entry hides it even though the flag stays true.
                if (mostrarListaAsignaciones && asignacionesAcademicas.isNotEmpty()) {
                    // seleccion is read on each recomposition. The delete and update lambdas below
                    // use this captured entry rather than looking the index up again.
                    val seleccion = asignacionesAcademicas[selectedIndex]

                    AlertDialog(
                        onDismissRequest = { mostrarListaAsignaciones = false },
                        confirmButton = {
                            Button(
                                onClick = { mostrarListaAsignaciones = false }
                            ) {
                                Text("Cerrar")
                            }
                        },
                        title = {
                            var expanded by remember { mutableStateOf(false) }
                            Column {
                                Text(text = "Seleccionar Asignación Académica")
                                // Clicking the anchor field toggles expanded through
                                // onExpandedChange, and the menu below opens or closes with it.
                                ExposedDropdownMenuBox(
                                    expanded = expanded,
                                    onExpandedChange = { expanded = it }
                                ) {
                                    // Read-only: the field only displays the data-class string of
                                    // the selected entry, and onValueChange ignores input.
                                    OutlinedTextField(
                                        value = asignacionesAcademicas[selectedIndex].toString(),
                                        onValueChange = { },
                                        label = { Text("Asignación Académica Disponible") },
                                        readOnly = true,
                                        trailingIcon = {
                                            ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
                                        },
                                        modifier = Modifier.menuAnchor()
                                    )

                                    ExposedDropdownMenu(
                                        expanded = expanded,
                                        onDismissRequest = { expanded = false }
                                    ) {
                                        // Each entry becomes one menu item. Clicking it sets
                                        // selectedIndex and closes the menu, which recomposes
                                        // seleccion and the preview text.
                                        asignacionesAcademicas.forEachIndexed { index, asignacionAcademica ->
                                            DropdownMenuItem(
                                                text = { Text(asignacionAcademica.toString()) },
                                                onClick = {
                                                    selectedIndex = index
                                                    expanded = false
                                                }
                                            )
                                        }
                                    }
                                }
                            }
                        },
                        text = {
                            Column {
                                // Full data-class text of the selection, including both numeric
                                // ids, so the user sees exactly what delete and update will send.
                                Text(seleccion.toString())
                                Button(
                                    onClick = {
                                        scope.launch {
                                            try {
                                                // The whole selected object goes as the JSON body,
                                                // serialized by the client's ContentNegotiation from
                                                // the @Serializable class, to a path ending in
                                                // ELIMINAR_ASIGNACION_ACADEMICA.
                                                val response =
                                                    client.delete("$ip/$idInstitucion/ELIMINAR_ASIGNACION_ACADEMICA/".trimEnd { it == '/' }) {
                                                        contentType(ContentType.Application.Json)
                                                        setBody(seleccion)
                                                    }

                                                if (response.status.isSuccess()) {
                                                    // On success the server's response text becomes the
                                                    // message, rather than a fixed string.
                                                    responseMessage = response.bodyAsText()
                                                    // selectedIndex returns to 0 before the removal, so
                                                    // it stays in range as the list shrinks. remove
                                                    // drops the first entry equal to seleccion.
                                                    selectedIndex = 0
                                                    asignacionesAcademicas.remove(seleccion)
                                                    // alertaEliminada is set before the alert flag, so
                                                    // the alert opens with the delete wording.
                                                    alertaEliminada = true
                                                    mostrarAlertaExito = true
                                                } else {
                                                    responseMessage = "Error: ${response.status.value} ${response.status.description}"
                                                }
                                            } catch (e: Exception) {
                                                responseMessage = "Error: ${e.message}"
                                            }
                                        }
                                    }
                                ) {
                                    Text(text = "Eliminar", color = Color.Red)
                                }
                                // Sends the selected entry with the day, hour and room typed in
                                // the form; a blank field keeps the entry's own value.
                                Button(
                                    onClick = {
                                        val nueva = seleccion.copy(dia = dia.ifBlank { seleccion.dia }, hora_ini_fin = hora.ifBlank { seleccion.hora_ini_fin }, aula = aula.ifBlank { seleccion.aula })
                                        alertaEliminada = false
                                        scope.launch {
                                            // Receives the message and success-flag state objects
                                            // themselves, not their current values, along with the
                                            // client, the base address, the new entry and this
                                            // screen.
                                            actualizarAsignacionAcademica(client, ip, nueva, this@PantallaAsignacionAcademicaCopia, mostrarAlertaExitoState, responseMessageState)
                                            // indexOf matches the old entry by equality. If it is
                                            // no longer in the list, i is -1 and nothing is
                                            // replaced. For example, ('Lunes', '8-10', 'A1') with
                                            // only the room field filled as 'B2' becomes ('Lunes',
                                            // '8-10', 'B2') at the same position, with both ids
                                            // kept.
                                            val i = asignacionesAcademicas.indexOf(seleccion)
                                            if (mostrarAlertaExito && i >= 0) asignacionesAcademicas[i] = nueva
                                        }
                                    }
                                ) {
                                    Text(text = "Actualizar")
                                }
                            }
                        }
                    )
                }
                // Leaves this screen by popping it from the Voyager navigator stack. Remembered
                // state, and the client with it, are then disposed.
                Button(
                    onClick = {
                        navigator.pop()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                ) {
                    Text("Regresar")
                }
                // One red line serves both success and error texts. It stays visible until a later
                // action overwrites it.
                if (responseMessage.isNotBlank()) {
                    Text(
                        modifier = Modifier.padding(top = 16.dp),
                        text = responseMessage,
                        color = Color.Red
                    )
                }
            }
            // Shown after a successful delete or update. It is placed outside the Column, so it can
            // open even after the list dialog has closed.
            if (mostrarAlertaExito) {
                // Dismissing the alert or pressing Aceptar only clears the flag. alertaEliminada
                // keeps its value until the next delete or update sets it again.
                AlertDialog(
                    onDismissRequest = { mostrarAlertaExito = false },
                    title = {
                        Text(text = if (alertaEliminada) "Asignación Académica eliminada exitosamente" else "Asignación Académica guardada exitosamente")
                    },
                    text = {
                        Text(if (alertaEliminada) "La asignación académica ha sido eliminada de la base de datos."
                             else "La información de la asignación académica ha sido guardada en la base de datos.")
                    },
                    confirmButton = {
                        Button(
                            onClick = { mostrarAlertaExito = false }
                        ) {
                            Text("Aceptar")
                        }
                    }
                )
            }
        }
    }
}
