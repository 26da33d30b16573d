/*
 * A Voyager screen where the user picks an academic cut and an academic period, sends both with
 * the user's document to the server, and sees the raw reply text in a dialog. Content creates one
 * HttpClient and resolves the server address, then passes both to the cut field, which loads its
 * options from that server when it first appears. The period field offers a fixed list instead.
 * Both fields report choices back through callbacks into Content's state, which the Continuar
 * button reads when it builds the request, so choices must be made before pressing it.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.serialization.kotlinx.json.json

import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

/**
 * Screen built around Content; the dropdown helpers are member functions so they can read
 * documento directly.
 */
class gestionCalificacion (private val idInstitucion: String) : Screen {

    /**
     * Read once when the screen object is constructed, so both requests send the document value
     * held at that moment, not a later one.
     */
    val documento = ObjloginLogin.documento

    /**
     * Decoded from the cut-list response through the JSON support installed on the client, so
     * property names must match the JSON keys exactly.
     */
    @Serializable
    data class Corte_acad(val id_corteAcad: Int, val corteAcad: String)

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        var showDialog by remember { mutableStateOf(false) }
        var mensaje by remember { mutableStateOf("") }
        val dirIp = remember { DirIp() }
        val url = remember { Url(dirIp) }
        /**
         * Resolved once per composition and reused as the base of every request URL on this
         * screen.
         */
        val ip = remember { url.obtenerIP() }
        /**
         * A single client per composition, shared with the cut field so both requests use the same
         * JSON configuration.
         */
        val client = remember { HttpClient { install(ContentNegotiation) { json() } } }
        /**
         * Closes the client when the screen leaves composition; without this each visit would
         * leave a client open.
         */
        DisposableEffect(client) { onDispose { client.close() } }

        /**
         * Stays null until a cut is picked in the dropdown; the request then omits id_corteAcad,
         * because Ktor's parameter skips null values.
         */
        var selectedCorte by remember { mutableStateOf<Int?>(null) }
        /**
         * Hoisted here rather than kept in the period field, so the field displays whatever this
         * state holds.
         */
        var selectedPeriodo by remember { mutableStateOf<String>("") }

        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        var expandedMenu by remember { mutableStateOf(false) }
        var mostrarError by remember { mutableStateOf(false) }

        /**
         * Rebuilt on every recomposition; each entry pairs a menu label with the screen pushed
         * when it is tapped.
         */
        val opcionesMenu = listOf(
            OpcionMenu("Acerca de la App", PantallaAcercaApp())
        )
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Calificaciones") },
                    actions = {
                        IconButton(onClick = { expandedMenu = true }) {
                            Icon(Icons.Default.MoreVert, contentDescription = "Menú")
                        }
                        DropdownMenu(
                            expanded = expandedMenu,
                            onDismissRequest = { expandedMenu = false }
                        ) {
                            // Closing the menu before pushing keeps it from staying open when the
                            // user navigates back.
                            opcionesMenu.forEach { opcion ->
                                DropdownMenuItem(
                                    text = { Text(opcion.etiqueta) },
                                    onClick = {
                                        expandedMenu = false
                                        navigator.push(opcion.pantalla)
                                    }
                                )
                            }
                        }
                    }
                )
            }
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "Gestión de Calificaciones",
                        style = TextStyle(
                            color = Color.Blue,
                            fontSize = 28.sp,
                            fontWeight = FontWeight.Bold,
                            fontStyle = FontStyle.Italic
                        )
                    )
                }

                Spacer(Modifier.height(24.dp))

                // Campo para seleccionar el corte académico
                    CampoCorteAcademicoDesplegable(ip, client) { selectedCorte = it }


                // Campo para seleccionar periodo académico
                CampoPeriodoAcademicoDesplegable(selectedPeriodo) { selectedPeriodo = it }

                Spacer(Modifier.height(20.dp))

                Button(
                    onClick = {
                        scope.launch {
                            // Either the response body or an "Error: …" string becomes the dialog
                            // text. For example, if the server is unreachable, the dialog shows
                            // "Error:" followed by the exception message instead of server data.
                            mensaje = try {
                                client.get("$ip/") {
                                    parameter("documento", documento)
                                    parameter("id_corteAcad", selectedCorte)
                                    // Sent even when empty, so pressing Continuar without choosing
                                    // a period sends periodo with an empty value.
                                    parameter("periodo", selectedPeriodo)
                                }.bodyAsText()
                            } catch (e: Exception) {
                                "Error: ${e.message}"
                            }
                            // Set after either outcome, so every press of Continuar ends with the
                            // information dialog.
                            showDialog = true
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Continuar")
                }

                // Pops this screen off the navigator stack and returns to the previous screen.
                Button(
                    onClick = { navigator.pop() },
                    modifier = Modifier.align(Alignment.CenterHorizontally).fillMaxWidth()
                ) {
                    Text("Regresar")
                }
            }

            // Shows the last request's text; dismissing only hides it, and the text stays until
            // the next request replaces it.
            if (showDialog) {
                AlertDialog(
                    onDismissRequest = { showDialog = false },
                    confirmButton = {
                        TextButton(onClick = { showDialog = false }) {
                            Text("Aceptar")
                        }
                    },
                    title = { Text("Información") },
                    text = { Text(mensaje) }
                )
            }

            if (mostrarError) {
                AlertDialog(
                    onDismissRequest = { mostrarError = false },
                    confirmButton = {
                        TextButton(onClick = { mostrarError = false }) {
                            Text("Aceptar")
                        }
                    },
                    title = { Text("Error") },
                    text = { Text("No se pudo autenticar el docente. Verifique su documento o red.") }
                )
            }
        }
    }

    /**
     * Dropdown whose options come from the server. It reports the chosen cut's id upward while
     * showing its name locally.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun CampoCorteAcademicoDesplegable(
        ipServidor: String,
        client: HttpClient,
        onSeleccionado: (Int) -> Unit
    ) {
        // Starts empty, so the menu has no items until the request finishes.
        var listaCortes by remember { mutableStateOf(listOf<Corte_acad>()) }
        var corteSeleccionado by remember { mutableStateOf("") }
        var expanded by remember { mutableStateOf(false) }

        // Keyed on Unit, so the list is fetched once when the field enters composition and not on
        // recomposition. Any failure, including a body that does not decode as a list of
        // Corte_acad, leaves the list empty, and the menu then offers nothing to choose.
        LaunchedEffect(Unit) {
            listaCortes = try {
                client.get("$ipServidor/") {
                    parameter("documento", documento)
                }.body<List<Corte_acad>>()
            } catch (e: Exception) {
                emptyList()
            }
        }

        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = { expanded = !expanded },
            modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp)
        ) {
            // Read-only with a no-op change handler, so the displayed text changes only through a
            // menu selection.
            OutlinedTextField(
                value = corteSeleccionado,
                onValueChange = {},
                readOnly = true,
                label = { Text("Corte académico") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                modifier = Modifier.menuAnchor().fillMaxWidth()
            )
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false }
            ) {
                // Each item updates the label shown here, closes the menu and passes the id to the
                // caller, in that order.
                listaCortes.forEach { corte ->
                    DropdownMenuItem(
                        text = { Text(corte.corteAcad) },
                        onClick = {
                            corteSeleccionado = corte.corteAcad
                            expanded = false
                            onSeleccionado(corte.id_corteAcad)
                        }
                    )
                }
            }
        }
    }

    /**
     * Period picker backed by a hardcoded list. Unlike the cut field, it holds no selection of its
     * own; it shows the value passed in and reports taps through the callback.
     */
    @Composable
    fun CampoPeriodoAcademicoDesplegable(
        periodoSeleccionado: String,
        onPeriodoSeleccionado: (String) -> Unit
    ) {
        // Fixed set of 22 labels; adding a period means editing this list.
        val listaPeriodos = listOf(
            "2025-1", "2025-2", "2026-1", "2026-2",
            "2027-1", "2027-2", "2028-1", "2028-2",
            "2029-1", "2029-2", "2030-1", "2030-2",
            "2031-1", "2031-2", "2032-1", "2032-2",
            "2033-1", "2033-2", "2034-1", "2034-2",
            "2035-1", "2035-2"
        )
        // Only the open or closed state is local; the selected value belongs to the caller.
        var expanded by remember { mutableStateOf(false) }
        // Built with Material 2 components under opt-in, while the cut field uses the Material 3
        // versions.
        @OptIn(ExperimentalMaterialApi::class)
        androidx.compose.material.ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = { expanded = !expanded },
            modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp)
        ) {
            // Shows periodoSeleccionado, so a new choice appears only after the caller updates its
            // state and this recomposes.
            androidx.compose.material.TextField(
                value = periodoSeleccionado,
                onValueChange = {},
                readOnly = true,
                label = { Text("Periodo académico") },
                trailingIcon = {
                    androidx.compose.material.ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
                },
                modifier = Modifier.fillMaxWidth()
            )
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false }
            ) {
                // The callback runs before the menu closes; the list order is the order shown in
                // the menu.
                listaPeriodos.forEach { periodo ->
                    androidx.compose.material.DropdownMenuItem(
                        onClick = {
                            onPeriodoSeleccionado(periodo)
                            expanded = false
                        }
                    ) {
                        Text(periodo)
                    }
                }
            }
        }
    }

    /**
     * One entry of the top-bar overflow menu: the label shown and the screen opened when it is
     * tapped.
     */
    data class OpcionMenu(val etiqueta: String, val pantalla: Screen)
    data class ElementoUI(val nombre: String, val icono: ImageVector, val destino: Screen)
}
