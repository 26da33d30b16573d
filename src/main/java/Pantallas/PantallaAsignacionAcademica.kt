/*
 * A Voyager screen for one institution that loads program and subject lists from the server and
 * collects one academic assignment: a program, a subject, a day, an hour and a room. On first
 * composition a single coroutine fetches programs and then subjects, parsing each JSON array by
 * hand into ItemData lists that fill two read-only dropdowns. The day, hour and room are free
 * text, uppercased as typed. All form state lives in remembered MutableState holders shared by the
 * fetch effect, the fields and the save button. On save the required fields are checked, and the
 * holders themselves go to crearAsignaturaRequest, so it works on the same state the form shows.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json

import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

import org.json.JSONArray

/**
 * A screen bound to one institution; idInstitucion is sent as the idIns query parameter on both
 * list requests, so every list shown belongs to that institution.
 */
class PantallaAsignacionAcademica(val idInstitucion: String) : Screen {

    /**
     * Read from ObjloginLogin once, when the screen object is constructed, not on each
     * composition.
     */
    val documento = ObjloginLogin.documento

    /**
     * One dropdown entry: nombre is what the menu shows and id is what a save uses. Entries are
     * built with optInt and optString, so a missing key yields 0 or an empty name instead of an
     * error.
     */
    @Serializable
    data class ItemData(val id: Int, val nombre: String)

    /**
     * The record for one assignment, built from the selected program and subject ids plus the day,
     * hour and room text as they stand after the save-time trimming.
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
     * Key names as compile-time constants, reachable from other code as
     * PantallaAsignacionAcademica.KEY_PROG and so on.
     */
    companion object {
        const val KEY_PROG = "PROGRAMA"
        const val KEY_ASIGNAT = "ASIGNATURA"
        const val KEY_DIA = "DIA"
        const val KEY_HORA = "HORA"
        const val KEY_AULA = "AULA"
    }

    /**
     * ExposedDropdownMenuBox, menuAnchor and ExposedDropdownMenuDefaults are experimental
     * Material3 API, so Content must opt in.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // Each value in this chain is remembered, so the server address is resolved by obtenerIP
        // once per composition and reused on every recomposition.
        val dirIp = remember { DirIp() }
        val url = remember(dirIp) { Url(dirIp) }
        val ipServ = remember(url) { url.obtenerIP() }

        // Ktor HttpClient
        val httpClient = remember {
            // JSON content negotiation that ignores unknown keys only matters where a body is
            // decoded into a typed class; the two fetches below read raw text instead.
            HttpClient {
                install(ContentNegotiation) {
                    json(Json { ignoreUnknownKeys = true })
                }
            }
        }
        // The client is remembered without a key, so one client exists per composition; it is
        // closed when Content leaves composition, which is also when the coroutine scope below is
        // cancelled.
        DisposableEffect(httpClient) { onDispose { httpClient.close() } }

        // Throws if no Voyager Navigator is provided above this screen.
        val navigator = LocalNavigator.currentOrThrow
        // Tied to this composition, so a save launched here is cancelled if the screen leaves
        // composition.
        val scope = rememberCoroutineScope()

        // The selections start as null and stay null until a menu item is clicked; the save button
        // refuses to proceed while either is null.
        val programaSeleccionado = remember { mutableStateOf<ItemData?>(null) }
        val asignaturaSeleccionada = remember { mutableStateOf<ItemData?>(null) }
        val diaSeleccionado = remember { mutableStateOf("") }
        val horaSeleccionada = remember { mutableStateOf("") }
        val aulaSeleccionada = remember { mutableStateOf("") }
        // An empty string means no message; any non-empty text is shown under the title.
        val mensaje = remember { mutableStateOf("") }
        // Both lists are empty until the fetch finishes, so the menus open empty before then.
        val listaProgramas = remember { mutableStateOf(emptyList<ItemData>()) }
        val listaAsignaturas = remember { mutableStateOf(emptyList<ItemData>()) }
        val expandedProg = remember { mutableStateOf(false) }
        val expandedAsignat = remember { mutableStateOf(false) }

        // fetch programas and asignaturas
        LaunchedEffect(Unit) {
            try {
                // The query string starts with ControladorLogin.prefijo_ku and idIns is added as
                // one more parameter, so the request carries both.
                val responseProg = httpClient.get(
                    ipServ + "/app_asistencia_hilos/ModuloA03/fetch_list_programas.php?" + ControladorLogin.prefijo_ku,
                    {
                        parameter("idIns", idInstitucion)
                    }
                )
                // Only 200 counts as success. With the client's default settings a 4xx or 5xx
                // arrives here as a normal response, not an exception, and goes to the else
                // branch.
                if (responseProg.status == HttpStatusCode.OK) {
                    val txProg = responseProg.bodyAsText()
                    // A body that is not a JSON array throws here. It lands in the generic catch,
                    // and because both requests share one try, the subject request is then skipped
                    // too.
                    val jsonProg = JSONArray(txProg)
                    val list = mutableListOf<ItemData>()
                    for (i in 0 until jsonProg.length()) {
                        val o = jsonProg.getJSONObject(i)
                        // For example {"id_prog":4,"nombre_prog":"Ingeniería"} becomes ItemData(4,
                        // "Ingeniería"); an object without id_prog gets id 0.
                        list.add(ItemData(o.optInt("id_prog"), o.optString("nombre_prog")))
                    }
                    // Replacing the whole list in the state holder recomposes the program menu
                    // with the new entries.
                    listaProgramas.value = list
                } else {
                    // The error is shown, but the code still goes on to request subjects.
                    mensaje.value = "Error del servidor: ${responseProg.status}"
                }

                // This runs only after the program request has finished, since both calls are
                // sequential in the same coroutine.
                val responseAsignat = httpClient.get(
                    ipServ + "/app_asistencia_hilos/ModuloA03/fetch_list_asignaturas.php?" + ControladorLogin.prefijo_ku,
                    {
                        parameter("idIns", idInstitucion)
                    }
                )
                // Same parsing as for programs, but using the id_asignat and nombre_asignat keys.
                if (responseAsignat.status == HttpStatusCode.OK) {
                    val txA = responseAsignat.bodyAsText()
                    val jsonA = JSONArray(txA)
                    val listA = mutableListOf<ItemData>()
                    for (i in 0 until jsonA.length()) {
                        val o = jsonA.getJSONObject(i)
                        listA.add(ItemData(o.optInt("id_asignat"), o.optString("nombre_asignat")))
                    }
                    listaAsignaturas.value = listA
                } else {
                    // A subject error overwrites any program error already in mensaje, so only the
                    // last failure is visible.
                    mensaje.value = "Error del servidor: ${responseAsignat.status}"
                }
            } catch (e: io.ktor.client.plugins.ResponseException) {
                // Error del servidor (4xx, 5xx)
                println("Error del servidor: ${e.message}")
                // The exception message is both printed and shown, so the visible text depends on
                // what the client put in it.
                mensaje.value = "Error del servidor: ${e.message}"
            } catch (e: io.ktor.client.plugins.HttpRequestTimeoutException) {
                // Timeout
                println("Timeout: ${e.message}")
                mensaje.value = "Timeout: ${e.message}"
            } catch (e: Exception) {
                // Caída general
                println("Error inesperado: ${e.message}")
                // Catches whatever the two handlers above do not, such as connection failures and
                // JSON parse errors from JSONArray or getJSONObject.
                mensaje.value = "Error inesperado: ${e.message}"
                e.printStackTrace()
            }
        }

        Scaffold(

            content = { padding ->
                Column {
                // The top bar is the first child of the Column, drawn above the Surface rather
                // than in Scaffold's topBar slot.
                AppTopBar("Asignación Académica",navigator)
                Surface(modifier = Modifier.padding(padding).fillMaxSize().background(MoradoSuave)) {
                    Card(
                        modifier = Modifier.padding(16.dp).fillMaxWidth(),
                        shape = RoundedCornerShape(18.dp),
                        elevation = CardDefaults.cardElevation(8.dp),
                        colors = CardDefaults.cardColors(containerColor = AmarilloClaro)
                    ) {
                        Column(modifier = Modifier.padding(24.dp).fillMaxWidth()) {
                            Text("Asignación Académica", color = AzulProfundo, fontSize = 22.sp)

                            // Nothing in this screen's code clears the message, so it stays until
                            // something writes new text.
                            if (mensaje.value.isNotEmpty()) {
                                Text(mensaje.value, color = AzulProfundo)
                            }

                            Spacer(Modifier.height(12.dp))

                            Row(modifier = Modifier.fillMaxWidth()) {

                                // Each tap on the anchor toggles the menu; the field is read-only,
                                // so a menu click is the only way to set the program.
                                ExposedDropdownMenuBox(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                                    expanded = expandedProg.value, onExpandedChange = { expandedProg.value = !expandedProg.value }) {

                                    OutlinedTextField(
                                        value = programaSeleccionado.value?.nombre ?: "",
                                        onValueChange = {},
                                        readOnly = true,
                                        label = { Text("Programa") },
                                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expandedProg.value) },
                                        modifier = Modifier.menuAnchor().fillMaxWidth(),
                                        colors = ExposedDropdownMenuDefaults.textFieldColors(
                                            focusedContainerColor = BlancoCasi,
                                            unfocusedContainerColor = BlancoCasi,
                                            unfocusedIndicatorColor = AzulMedio,
                                            disabledIndicatorColor = AzulProfundo,
                                            focusedLabelColor = AzulProfundo,
                                            unfocusedLabelColor = AzulMedio,
                                            disabledLabelColor = AzulProfundo
                                        )
                                    )
                                    // Tapping outside closes the menu without changing the current
                                    // selection.
                                    ExposedDropdownMenu(expanded = expandedProg.value, onDismissRequest = { expandedProg.value = false }) {
                                        // A click stores the whole ItemData, id and name, and
                                        // closes the menu in the same handler.
                                        listaProgramas.value.forEach { item ->
                                            DropdownMenuItem(text = { Text(item.nombre) },
                                                colors = MenuDefaults.itemColors(textColor = AzulProfundo, leadingIconColor = Morado,trailingIconColor = Morado),
                                                onClick = { programaSeleccionado.value = item; expandedProg.value = false })
                                        }
                                    }

                                }
                            }
                            Spacer(Modifier.height(12.dp))

                            Row(modifier = Modifier.fillMaxWidth()) {
                                // The subject list is the full list for the institution and does
                                // not depend on the chosen program.
                                ExposedDropdownMenuBox(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                                    expanded = expandedAsignat.value, onExpandedChange = { expandedAsignat.value = !expandedAsignat.value }) {
                                    OutlinedTextField(
                                        value = asignaturaSeleccionada.value?.nombre ?: "",
                                        onValueChange = {},
                                        readOnly = true,
                                        label = { Text("Asignatura") },
                                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expandedAsignat.value) },
                                        modifier = Modifier.menuAnchor().fillMaxWidth(),
                                        colors = ExposedDropdownMenuDefaults.textFieldColors(
                                            focusedContainerColor = BlancoCasi,
                                            unfocusedContainerColor = BlancoCasi,
                                            unfocusedIndicatorColor = AzulMedio,
                                            disabledIndicatorColor = AzulProfundo,
                                            focusedLabelColor = AzulProfundo,
                                            unfocusedLabelColor = AzulMedio,
                                            disabledLabelColor = AzulProfundo
                                        )
                                    )
                                    // Like the program menu: dismissing keeps the current subject,
                                    // and a click stores it and closes the menu.
                                    ExposedDropdownMenu(expanded = expandedAsignat.value, onDismissRequest = { expandedAsignat.value = false }) {
                                        listaAsignaturas.value.forEach { item ->
                                            DropdownMenuItem(text = { Text(item.nombre) },
                                                colors = MenuDefaults.itemColors(textColor = AzulProfundo, leadingIconColor = Morado,trailingIconColor = Morado)
                                                ,onClick = { asignaturaSeleccionada.value = item; expandedAsignat.value = false })
                                        }
                                    }
                                }
                            }

                            Spacer(Modifier.height(12.dp))

                            Row(modifier = Modifier.fillMaxWidth()) {
                                // The day is uppercased and trimmed on every keystroke, so "
                                // lunes" becomes "LUNES". A space typed after a letter is trimmed
                                // away at once, so no inner space can be typed.
                                OutlinedTextField(colors = TextFieldDefaults.colors(
                                    unfocusedLabelColor= AzulMedio,
                                    unfocusedIndicatorColor = AzulMedio,
                                    focusedLabelColor = AzulProfundo,
                                    disabledIndicatorColor = AzulProfundo,
                                    disabledLabelColor = AzulProfundo
                                ), value = diaSeleccionado.value,  modifier = Modifier.fillMaxWidth(), onValueChange = { text -> diaSeleccionado.value = text.uppercase().trim() }, label = { Text("Día (LETRAS)") })
                            }

                            Spacer(Modifier.height(12.dp))

                            Row(modifier = Modifier.fillMaxWidth()) {
                                // Only uppercased as typed, so "7:00-9:00 am" is kept as
                                // "7:00-9:00 AM" with its inner space.
                                OutlinedTextField(colors = TextFieldDefaults.colors(
                                    unfocusedLabelColor= AzulMedio,
                                    unfocusedIndicatorColor = AzulMedio,
                                    focusedLabelColor = AzulProfundo,
                                    disabledIndicatorColor = AzulProfundo,
                                    disabledLabelColor = AzulProfundo
                                ),value = horaSeleccionada.value,  modifier = Modifier.fillMaxWidth(), onValueChange = { text -> horaSeleccionada.value = text.uppercase() }, label = { Text("Hora (Ej.: 7:00-9:00 123)") })
                            }

                            Spacer(Modifier.height(12.dp))

                            Row(modifier = Modifier.fillMaxWidth()) {
                                // Uppercased as typed, so "b 12" is stored as "B 12".
                                OutlinedTextField(colors = TextFieldDefaults.colors(
                                    unfocusedLabelColor= AzulMedio,
                                    unfocusedIndicatorColor = AzulMedio,
                                    focusedLabelColor = AzulProfundo,
                                    disabledIndicatorColor = AzulProfundo,
                                    disabledLabelColor = AzulProfundo
                                ),value = aulaSeleccionada.value,  modifier = Modifier.fillMaxWidth(), onValueChange = { text -> aulaSeleccionada.value = text.uppercase() }, label = { Text("Aula") })
                            }

                            Spacer(Modifier.height(16.dp))

                            // Both buttons use weight 1f, so they split the row's width evenly
                            // after the 12 dp gap.
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                Button(onClick = {},
                                    modifier = Modifier.weight(1f),
                                    shape = RoundedCornerShape(14.dp),
                                    colors = ButtonDefaults.buttonColors(cerulean),
                                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)) {
                                    Row(modifier = Modifier.fillMaxWidth(),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.Center) {
                                        Icon(imageVector = Icons.Filled.Add, contentDescription = "Add", tint = Color.White, modifier = Modifier.size(22.dp))
                                        Spacer(Modifier.width(8.dp))
                                        Text("Agregar alumno", color = BlancoPuro, style = MaterialTheme.typography.labelLarge)
                                    }
                                }

                                // Only the room, the hour and the two selections are checked; the
                                // day is not, so an empty day still goes through to the save.
                                Button(onClick = {
                                    if (aulaSeleccionada.value.isBlank() || horaSeleccionada.value.isBlank() || asignaturaSeleccionada.value == null || programaSeleccionado.value == null) {
                                        // The labeled return leaves only this click lambda; the
                                        // save is silently skipped and no message is set.
                                        return@Button
                                    }
                                    // The hour and the aula are trimmed when saved, not as typed, so
                                    // the label's format and an aula with a space can be typed.
                                    horaSeleccionada.value = horaSeleccionada.value.trim()
                                    aulaSeleccionada.value = aulaSeleccionada.value.trim()

                                    val data = AsignacionAcademica(
                                        programaSeleccionado.value!!.id,
                                        asignaturaSeleccionada.value!!.id,
                                        diaSeleccionado.value,
                                        horaSeleccionada.value,
                                        aulaSeleccionada.value
                                    )
                                    scope.launch {
                                        // The MutableState holders are passed rather than their
                                        // values, so the callee can read and write the very state
                                        // the form shows. The qualified
                                        // this@PantallaAsignacionAcademica is needed because
                                        // inside launch, this is the CoroutineScope.
                                        crearAsignaturaRequest(httpClient, ipServ, this@PantallaAsignacionAcademica, programaSeleccionado,
                                            asignaturaSeleccionada, diaSeleccionado, horaSeleccionada, aulaSeleccionada, mensaje)
                                    }

                                },
                                    modifier = Modifier.weight(1f),
                                    shape = RoundedCornerShape(14.dp),
                                    colors = ButtonDefaults.buttonColors(cerulean),
                                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)) {
                                    Row(modifier = Modifier.fillMaxWidth(),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.Center) {
                                        Text("Guardar datos", color = BlancoPuro, style = MaterialTheme.typography.labelLarge)
                                    }
                                }
                            }
                        }
                    }
                }
                }
            }
        )
    }
}
