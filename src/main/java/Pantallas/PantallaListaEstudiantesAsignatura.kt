/*
 * Shows a Voyager screen that lists the students of one subject at one institution, loaded from
 * the server, and lets the user open a student's recorded grades. On first composition a single
 * Ktor client fetches the students into shared state. That state and the grading-form states go to
 * PantallaListaEstudiantesAsignaturaContent3, whose returned function is called with the Scaffold
 * padding; it reports a chosen student through a callback. The callback fetches that student's
 * grades behind a blocking loading dialog, then opens either an empty notice or a list of grades,
 * and any request error shows in one dismissible dialog. A separate dropdown composable loads
 * academic terms and reports the chosen term id to its caller.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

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
import kotlinx.serialization.json.Json

/**
 * idInstitucion and idAsignatura are sent as query parameters to the student and grade requests,
 * and nombreAsignatura is shown under the top bar title.
 */
class PantallaListaEstudiantesAsignatura(
    val idInstitucion: String,
    val documento: String,
    val idAsignatura: String,
    private val nombreAsignatura: String
) : Screen {

    /**
     * No field has a default, so every student object in the response must carry codigo, nombre
     * and apellido or the whole list fails to decode; codigo is what the grade request sends to
     * identify the student.
     */
    @Serializable
    data class Estudiante(
        val codigo: String,
        val nombre: String,
        val apellido: String
    )

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        /**
         * Each remembered value lives as long as this screen stays in composition, so the server
         * address and client are built once rather than on every recomposition.
         */
        val server = remember { DirIp() }
        val url = remember { Url(server) }
        /**
         * Used as the prefix of every request path, e.g.
         * "$ipServidor/obtenerEstudiantesAsignatura".
         */
        val ipServidor = remember { url.obtenerIP() }

        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json(Json {
                        // These settings apply only to responses read with body(), so extra fields
                        // from the server do not break the student list; the Json.decodeFromString
                        // calls below use the default Json instance instead.
                        ignoreUnknownKeys = true
                        isLenient = true
                    })
                }
            }
        }
        /**
         * The key never changes, so the client is closed only when the screen leaves composition,
         * for example after navigator.pop().
         */
        DisposableEffect(client) { onDispose { client.close() } }

        /**
         * Drives the blocking dialog for the grade request only; the list load uses
         * cargandoListaState instead.
         */
        var cargando by remember { mutableStateOf(false) }
        val scope = rememberCoroutineScope()
        val navigator = LocalNavigator.currentOrThrow

        /**
         * The State object itself is kept, not just a delegated value, so the content composable
         * can read and write the same list this screen fills.
         */
        val estudiantesState = remember { mutableStateOf<List<Estudiante>>(emptyList()) }
        var estudiantes by estudiantesState
        /**
         * Starts true and is cleared only in the finally of the list load, so it reads as loading
         * until the first request ends, whether it succeeded or failed.
         */
        val cargandoListaState = remember { mutableStateOf(true) }
        /**
         * Feeds the error dialog at the end of Content; it is a different state from errorMensaje,
         * which goes to the content composable.
         */
        var mensajeError by remember { mutableStateOf<String?>(null) }
        var mostrarMenuCortes by remember { mutableStateOf(false) }
        val estudianteSeleccionadoState = remember { mutableStateOf<Estudiante?>(null) }
        var estudianteSeleccionado by estudianteSeleccionadoState
        val calificacionesState = remember { mutableStateOf<List<Calificacion>>(emptyList()) }
        var calificaciones by calificacionesState
        // States of the grading body (PantallaListaEstudiantesAsignaturaContent3)
        val errorMensaje = remember { mutableStateOf<String?>(null) }
        val mostrarDialogoCalificacion = remember { mutableStateOf(false) }
        val idCorteAcademicoSeleccionado = remember { mutableStateOf<Int?>(null) }
        val mostrarConfirmacion = remember { mutableStateOf(false) }
        val mostrarDialogoCalificaciones = remember { mutableStateOf(false) }
        val detalle = remember { mutableStateOf("") }
        val valAct = remember { mutableStateOf("") }
        val calificacion = remember { mutableStateOf("") }
        val mostrarAlerta = remember { mutableStateOf(false) }
        /**
         * Becomes true only after a grade response decodes, so a failed request shows the error
         * dialog and never the grades dialog.
         */
        var mostrarDialogoEdicion by remember { mutableStateOf(false) }

        /**
         * Keyed on Unit, so the list is requested once each time the screen enters composition,
         * not on recomposition.
         */
        LaunchedEffect(Unit) {
            try {
                // body() infers List<Estudiante> from the variable's type; a non-JSON reply or a
                // missing field throws and lands in the catch below.
                estudiantes =
                    client.get("$ipServidor/obtenerEstudiantesAsignatura") {
                        parameter("idInstitucion", idInstitucion)
                        parameter("idAsignatura", idAsignatura)
                    }.body()
                mostrarMenuCortes = false
            } catch (e: Exception) {
                mensajeError = "Error: ${e.localizedMessage}"
            } finally {
                // Runs on both paths so the list never stays marked as loading after a failure.
                cargandoListaState.value = false
            }
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Column {
                            Text("Asignatura", style = MaterialTheme.typography.titleMedium)
                            Text(nombreAsignatura, style = MaterialTheme.typography.titleMedium)
                        }
                    },
                    navigationIcon = {
                        IconButton(onClick = { navigator.pop() }) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "Atrás", tint = Color.White)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color(0xFF003366)
                    )
                )
            }
        ) { innerPadding ->
            PantallaListaEstudiantesAsignaturaContent3(
                cargandoListaState, errorMensaje, estudiantesState, estudianteSeleccionadoState, mostrarDialogoCalificacion,
                scope, client, this, ipServidor, idCorteAcademicoSeleccionado, mostrarConfirmacion, calificacionesState,
                mostrarDialogoCalificaciones, detalle, valAct, calificacion, mostrarAlerta
            ) { estudiante ->
                                        println("Ver notas de ${estudiante.nombre}")
                                        // The chosen student is stored before the request starts,
                                        // so the shared selection is set even if fetching the
                                        // grades fails.
                                        estudianteSeleccionado = estudiante
                                        // The coroutine belongs to this composition; while it
                                        // runs, the loading dialog cannot be dismissed, which
                                        // keeps another student from being opened until finally
                                        // clears cargando.
                                        scope.launch {
                                            cargando = true
                                            // Clears any earlier message so an old error does not
                                            // show alongside this request.
                                            mensajeError = null
                                            try {
                                                val response = client.get(
                                                    "$ipServidor/mostrarCalificacionEstudianteAsignatura"
                                                ) {
                                                    parameter("codigo", estudiante.codigo)
                                                    parameter("idAsignatura", idAsignatura)
                                                }
                                                // Decoded with the default Json instance, so an
                                                // unknown key throws into the catch, while a missing
                                                // key falls back to that field's default in
                                                // Calificacion.
                                                val json = response.bodyAsText()
                                                calificaciones =
                                                    Json.decodeFromString<List<Calificacion>>(json)
                                                mostrarDialogoEdicion = true
                                            } catch (e: Exception) {
                                                mensajeError =
                                                    "Error al obtener calificaciones: ${e.localizedMessage}"
                                            } finally {
                                                cargando = false
                                            }
                                        }
            }(innerPadding)

            if (mostrarDialogoEdicion) {
                // A server reply of [] decodes to an empty list and shows this notice instead of
                // an empty grades dialog.
                if (calificaciones.isEmpty()) {
                    AlertDialog(
                        onDismissRequest = { mostrarDialogoEdicion = false },
                        confirmButton = {
                            TextButton(onClick = { mostrarDialogoEdicion = false }) {
                                Text("Cerrar")
                            }
                        },
                        title = { Text("Sin calificaciones") },
                        text = { Text("No hay calificaciones registradas para este estudiante.") }
                    )
                } else {
                    Dialog(
                        onDismissRequest = { mostrarDialogoEdicion = false }
                    ) {
                        Surface(
                            shape = RoundedCornerShape(16.dp),
                            color = Color(0xFFF5F5F5),
                            tonalElevation = 6.dp
                        ) {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp)
                            ) {
                                Text(
                                    text = "Calificación Registrada",
                                    style = MaterialTheme.typography.titleLarge
                                )
                                Spacer(Modifier.height(16.dp))
                                // Numbering follows the server's order, e.g. three grades appear
                                // as Actividad 1, 2 and 3.
                                calificaciones.forEachIndexed { index, calificacion ->
                                    Card(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(vertical = 4.dp),
                                        colors = CardDefaults.cardColors(containerColor = Color.White)
                                    ) {
                                        Column(modifier = Modifier.padding(12.dp)) {
                                            Text("Actividad ${index + 1}", style = MaterialTheme.typography.titleSmall)
                                            Text("Corte Académico: ${calificacion.corteAcad}")
                                            // vlorAct is a string with a percent sign appended,
                                            // e.g. vlorAct "20" and nota "4.5" show as "… |
                                            // Vlor.:20% | Nota: 4.5".
                                            Text("${calificacion.detalleAct} | Vlor.:${calificacion.vlorAct}% | Nota: ${calificacion.nota}")
                                        }
                                    }
                                }
                                Spacer(Modifier.height(16.dp))
                                Row(horizontalArrangement = Arrangement.End, modifier = Modifier.fillMaxWidth()) {
                                    TextButton(onClick = { mostrarDialogoEdicion = false }) {
                                        Text("Cerrar")
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (cargando) {
                // Both the dismiss handler and the confirm button are empty, so the user cannot
                // close this; it disappears only when the request's finally sets cargando to
                // false.
                AlertDialog(
                    onDismissRequest = {},
                    confirmButton = {},
                    title = { Text("Cargando...") },
                    text = {
                        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator()
                        }
                    }
                )
            }

            // Shows failures from both the list load and the grade request; OK or dismiss sets the
            // message back to null, which removes the dialog.
            mensajeError?.let { mensaje ->
                AlertDialog(
                    onDismissRequest = { mensajeError = null },
                    confirmButton = { TextButton(onClick = { mensajeError = null }) { Text("OK") } },
                    title = { Text("Error") },
                    text = { Text(mensaje) }
                )
            }
        }
    }

    /**
     * Property names match the JSON keys of the term list, so renaming them breaks decoding.
     */
    @Serializable
    data class CorteAcademico(
        val id_corteAcad: Int,
        val corteAcad: String
    )

    /**
     * Lets the user pick one academic term from the server's list; the caller gets only the
     * numeric id, while the field shows the term's name.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun CampoCorteAcademicoDesplegable(
        ipServidor: String,
        client: HttpClient,
        onSeleccionado: (Int) -> Unit
    ) {
        var cortes by remember { mutableStateOf<List<CorteAcademico>>(emptyList()) }
        var textoCorte by remember { mutableStateOf("") }
        var expandido by remember { mutableStateOf(false) }

        /**
         * Fetches once per entry into composition; a failure is only printed, the list stays
         * empty, the menu opens with no items and onSeleccionado is never called.
         */
        LaunchedEffect(Unit) {
            try {
                val responseText = client.get("$ipServidor/listaCortes").bodyAsText()
                // The target type List<CorteAcademico> is inferred from cortes, and the default
                // Json instance makes an unknown key fail the whole list.
                cortes = Json.decodeFromString(responseText)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Tapping the anchor toggles the menu, and dismissing it from outside closes it through
         * onDismissRequest below.
         */
        ExposedDropdownMenuBox(
            expanded = expandido,
            onExpandedChange = { expandido = !expandido },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp)
        ) {
            // Read-only with an empty onValueChange, so the text changes only when a menu item is
            // chosen; it starts empty and shows just the label.
            OutlinedTextField(
                readOnly = true,
                value = textoCorte,
                onValueChange = {},
                label = { Text("Corte Académico") },
                trailingIcon = {
                    ExposedDropdownMenuDefaults.TrailingIcon(expandido)
                },
                colors = OutlinedTextFieldDefaults.colors(),
                modifier = Modifier.menuAnchor().fillMaxWidth()
            )

            ExposedDropdownMenu(
                expanded = expandido,
                onDismissRequest = { expandido = false }
            ) {
                // Choosing a term shows its name, closes the menu and reports its id_corteAcad, in
                // that order.
                cortes.forEach { corte ->
                    DropdownMenuItem(
                        text = { Text(corte.corteAcad) },
                        onClick = {
                            textoCorte = corte.corteAcad
                            expandido = false
                            onSeleccionado(corte.id_corteAcad)
                        }
                    )
                }
            }
        }
    }

    /**
     * Every field has a default, so grade objects missing keys still decode, e.g. with no
     * id_corteAcad it becomes 0; vlorAct and nota stay strings and are shown as received.
     */
    @Serializable
    data class Calificacion(
        val id_calif: String = "",
        val documento: String = "",
        val codigo: String = "",
        val id_inst: String = "",
        val id_asignat: String = "",
        val id_corteAcad: Int = 0,
        val corteAcad: String = "",
        val detalleAct: String = "",
        val vlorAct: String = "",
        val nota: String = ""
    )
}
