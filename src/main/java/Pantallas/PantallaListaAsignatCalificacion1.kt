/*
 * Shows a screen where the user picks an academic term from a dropdown and then taps a subject to
 * open the next screen with both ids. On first composition, Content builds one HTTP client and
 * fetches the subjects for the stored document and institution. It hands that client to
 * CampoCorteAcademicoDesplegable, which fetches the terms for the same institution. The dropdown
 * reports the chosen term id through a callback that Content keeps in state. A subject tap
 * navigates only once that id is set; otherwise an error line appears under the list, and the
 * client is closed when Content leaves composition.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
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
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

import kotlin.collections.emptyList

/**
 * idInstitucion is sent as a query parameter by both requests and is passed forward unchanged to
 * the next screen.
 */
class PantallaListaAsignatCalificacion1(val idInstitucion: String) : Screen {

    /**
     * Property names must match the JSON keys of the subject response exactly; id_asignat stays a
     * String and is forwarded as-is.
     */
    @Serializable
    data class Asignatura(val id_asignat: String, val asignatura: String)

    /**
     * id_corteAcad is decoded as Int, so a non-numeric value in the response makes the whole term
     * request fail and leaves the dropdown empty.
     */
    @Serializable
    data class CorteAcademico(val id_corteAcad: Int, val corteAcad: String)

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        /**
         * Read from ObjloginLogin on each composition; it is sent as the documento parameter and
         * passed on to the next screen.
         */
        val documento = ObjloginLogin.documento
        val ip = remember { DirIp() }
        val url = remember { Url(ip) }
        /**
         * Remembered, so obtenerIP runs once per screen instance; the result is the prefix of both
         * PHP endpoint URLs.
         */
        val ipServidor = remember { url.obtenerIP() }
        /**
         * One client survives recompositions and is shared with the dropdown, so both requests use
         * the same JSON settings.
         */
        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json(Json {
                        // Extra keys in the server's JSON are skipped instead of raising an error,
                        // and isLenient also accepts relaxed JSON syntax.
                        ignoreUnknownKeys = true
                        isLenient = true
                    })
                }
            }
        }
        /**
         * The key never changes, so onDispose runs only when Content leaves composition, after
         * which the shared client must not be used.
         */
        DisposableEffect(client) { onDispose { client.close() } }
        val navigator = LocalNavigator.currentOrThrow
        var listaAsignaturas by remember { mutableStateOf<List<Asignatura>>(emptyList()) }
        var textoSeleccionado by remember { mutableStateOf("") }
        var errorMensaje by remember { mutableStateOf<String?>(null) }
        /**
         * Stays null until the dropdown's callback fires; the subject click handler checks it
         * before navigating.
         */
        var idCorteAcademicoSeleccionado by remember { mutableStateOf<Int?>(null) }

        /**
         * The constant key makes the fetch run once per entry into composition; if it fails, the
         * list stays empty and the error text is shown.
         */
        LaunchedEffect(true) {
            try {
                // body() decodes the response as a JSON array of Asignatura; any other shape
                // throws and is caught below.
                listaAsignaturas = client.get("$ipServidor/obtener_asignaturas.php") {
                    parameter("documento", documento)
                    parameter("id_institucion", idInstitucion)
                }.body()
            } catch (e: Exception) {
                errorMensaje = "Error al cargar asignaturas: ${e.message}"
            }
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Asignaturas") },
                    navigationIcon = {
                        IconButton(onClick = { navigator.pop() }) {
                            Icon(Icons.Filled.ArrowBack, contentDescription = "Volver")
                        }
                    }
                )
            }
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text("Seleccione Corte Académico:", fontWeight = FontWeight.Bold)
                // The callback only stores the id; the term's display text stays inside the
                // dropdown's own state.
                CampoCorteAcademicoDesplegable(ipServidor, client) { idSeleccionado ->
                    idCorteAcademicoSeleccionado = idSeleccionado
                }
                Spacer(modifier = Modifier.height(8.dp))
                Text("Asignaturas:", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                LazyColumn {
                    items(listaAsignaturas) { asignatura ->
                        Text(
                            text = asignatura.asignatura,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 8.dp)
                                .clickable {
                                    // Copying the delegated state into a local lets Kotlin
                                    // smart-cast it to Int for the constructor call.
                                    val idCorte = idCorteAcademicoSeleccionado
                                    if (idCorte == null) {
                                        errorMensaje = "Seleccione un corte académico"
                                    } else {
                                        // Clears any earlier message, including a load error,
                                        // before leaving the screen.
                                        errorMensaje = null
                                        navigator.push(
                                            PantallaListaAsignatCalificacion2(
                                                idInstitucion,
                                                documento,
                                                asignatura.id_asignat,
                                                idCorte
                                            )
                                        )
                                    }
                                }
                        )
                    }
                }
                // The load error and the missing-term message share this one state, so whichever
                // was written last is shown.
                errorMensaje?.let { mensaje ->
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(mensaje, color = Color.Red)
                }
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun CampoCorteAcademicoDesplegable(
        ipServidor: String,
        client: HttpClient,
        onSeleccionado: (Int) -> Unit
    ) {
        var listaCortes by remember { mutableStateOf<List<CorteAcademico>>(emptyList()) }
        // Holds only the label shown in the field; the numeric id goes out through onSeleccionado.
        var corteSeleccionado by remember { mutableStateOf("") }
        var expandido by remember { mutableStateOf(false) }

        // Runs once; on any failure the list is reset to empty, so the menu opens with no items
        // and no error is reported.
        LaunchedEffect(Unit) {
            try {
                listaCortes = client.get("$ipServidor/obtener_cortes_academicos.php") {
                    parameter("id_institucion", idInstitucion)
                }.body()
            } catch (e: Exception) {
                listaCortes = emptyList()
            }
        }

        ExposedDropdownMenuBox(
            expanded = expandido,
            onExpandedChange = { expandido = !expandido },
            modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp)
        ) {
            // Read-only with an ignored onValueChange, so the text changes only when a menu item
            // is clicked.
            OutlinedTextField(
                value = corteSeleccionado,
                onValueChange = {},
                readOnly = true,
                label = { Text("Corte Académico") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandido) },
                modifier = Modifier.menuAnchor().fillMaxWidth()
            )
            ExposedDropdownMenu(
                expanded = expandido,
                onDismissRequest = { expandido = false }
            ) {
                // Items appear in the order the server returned them, and duplicates are shown as
                // they come.
                listaCortes.forEach { corte ->
                    DropdownMenuItem(
                        text = { Text(corte.corteAcad) },
                        onClick = {
                            corteSeleccionado = corte.corteAcad
                            expandido = false
                            onSeleccionado(corte.id_corteAcad)
                        }
                    )
                }
            }
        }
    }
}
