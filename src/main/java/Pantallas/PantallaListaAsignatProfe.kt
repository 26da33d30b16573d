/*
 * Shows a teacher's list of subjects loaded over HTTP and, when one is tapped, a dialog with that
 * subject's students. Content builds one Ktor client with JSON support and resolves the server
 * address once. It passes these, the screen itself and the state holders that drive the UI to
 * cargarAsignaturas when the screen opens, and to cargarEstudiantes on each card tap. The list
 * area shows an error first, then an empty notice, then cards. The client is closed when the
 * column leaves composition, so both loads depend on that lifetime.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

/**
 * Carries one institution id and one teacher document; the loaders receive them only through this
 * instance, passed as this@PantallaListaAsignatProfe.
 */
class PantallaListaAsignatProfe(
    val idInstitucion: String,
    val documento: String
) : Screen {

    @Composable
    override fun Content() {
        val navegador = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        // expanded and showDialog are created here but handed to ContentTopBar; showDialog also
        // controls the empty dialog at the end of Content.
        val expanded = remember { mutableStateOf(false) }
        val showDialog = remember { mutableStateOf(false) }

        val menuItems = listOf(
            OpcionMenu("Acerca de la App", PantallaAcercaApp())
        )

        Scaffold(
            topBar = {
                ContentTopBar(
                    expanded = expanded,
                    menuItems = menuItems,
                    navigator = navegador,
                    showDialog = showDialog
                )
            }
        ) { paddingValues ->

            val scrollState = rememberScrollState()

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .verticalScroll(scrollState)
                    .padding(16.dp)
            ) {
                // Wrapping these in remember means the address lookup runs once per entry into
                // composition, so urlGlobal stays fixed across recompositions.
                val dirIp = remember { DirIp() }
                val url = remember { Url(dirIp) }
                val urlGlobal = remember { url.obtenerIP() }
                val client = remember {
                    HttpClient {
                        install(ContentNegotiation) {
                            json()
                        }
                    }
                }
                // Because client is remembered, the effect key never changes, so onDispose closes
                // the client once, when this part leaves composition.
                DisposableEffect(client) { onDispose { client.close() } }

                // A composition-bound scope is needed because the clickable lambda cannot suspend;
                // coroutines launched from it are cancelled when the screen leaves composition.
                val scopeRef: CoroutineScope = rememberCoroutineScope()
                val listaAsignaturas = remember { mutableStateOf<List<ListaAsignatura>>(emptyList()) }
                val mensajeError = remember { mutableStateOf<String?>(null) }
                val listaEstudiantes = remember { mutableStateOf<List<Estudiante>>(emptyList()) }
                val mostrarListaEstudiantes = remember { mutableStateOf(false) }
                val asignaturaSeleccionada = remember { mutableStateOf<ListaAsignatura?>(null) }

                // Keyed on Unit, the subject load runs once when the screen enters composition,
                // not on every recomposition, and it is cancelled if the screen leaves first.
                LaunchedEffect(Unit) {
                    cargarAsignaturas(client, urlGlobal, this@PantallaListaAsignatProfe, listaAsignaturas, mensajeError)
                }

                // Students of the selected subject
                if (mostrarListaEstudiantes.value && asignaturaSeleccionada.value != null) {
                    // The dialog shows only while the flag is set and a subject is chosen;
                    // dismissing it clears only the flag, so the last selection stays stored.
                    androidx.compose.material.AlertDialog(
                        onDismissRequest = { mostrarListaEstudiantes.value = false },
                        confirmButton = {
                            BotonCerrarLista(mostrarListaEstudiantes)
                        },
                        title = {
                            ContentAlertaTexto(asignaturaSeleccionada)
                        },
                        text = {
                            ContentAlertaEstudiantes(listaEstudiantes)
                        }
                    )
                }

                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = "Listado de Asignaturas",
                        style = MaterialTheme.typography.titleLarge,
                        modifier = Modifier.padding(bottom = 16.dp)
                    )

                    // Branch order matters: any error message hides the cards even if subjects
                    // were loaded, and an empty list with no error shows the notice instead.
                    when {
                        mensajeError.value != null -> {
                            Text(text = mensajeError.value!!, color = Color.Red)
                        }
                        listaAsignaturas.value.isEmpty() -> {
                            Text(text = "No se encontraron asignaturas registradas.")
                        }
                        else -> {
                            listaAsignaturas.value.forEach { asignatura ->
                                Card(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 4.dp)
                                        .clickable {
                                            // The selection and flag are set before the launch, so
                                            // the dialog opens at once while the students load in
                                            // the background.
                                            asignaturaSeleccionada.value = asignatura
                                            mostrarListaEstudiantes.value = true
                                            scopeRef.launch {
                                                cargarEstudiantes(client, urlGlobal, this@PantallaListaAsignatProfe, asignatura, listaEstudiantes)
                                            }
                                        }
                                ) {
                                    ContentTarjeta(asignatura)
                                }
                            }
                        }
                    }
                }

                // fillMaxWidth(0.6f) gives the button 60% of the column's inner width, for example
                // 180dp out of 300dp; pop returns to the previous screen.
                Button(
                    onClick = { navegador.pop() },
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .fillMaxWidth(0.6f)
                ) {
                    Text("Volver")
                }
            }

            // This dialog's title and text are empty, so it shows only the close button from
            // ContentDialogoBotonCerrar.
            if (showDialog.value) {
                AlertDialog(
                    onDismissRequest = { showDialog.value = false },
                    confirmButton = {
                        ContentDialogoBotonCerrar(showDialog)
                    },
                    title = {},
                    text = {}
                )
            }
        }
    }

    /**
     * With kotlinx serialization, property names serve as JSON keys, so the response must use
     * id_asignat and asignatura exactly.
     */
    @Serializable
    data class ListaAsignatura(
        val id_asignat: Int,
        val asignatura: String
    )

    /**
     * Pairs a menu label with the screen it opens; menuItems in Content holds a single entry.
     */
    data class OpcionMenu(
        val etiqueta: String,
        val pantalla: Screen
    )

    data class ElementoUI(val nombre: String, val icono: ImageVector, val destino: Screen)

    /**
     * The same key rule as ListaAsignatura applies: codigo, nombres and apellidos must match the
     * response's field names.
     */
    @Serializable
    data class Estudiante(
        val codigo: String,
        val nombres: String,
        val apellidos: String
    )

}
