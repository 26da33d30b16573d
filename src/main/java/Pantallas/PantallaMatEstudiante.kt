/*
 * Shows a Voyager screen for enrolling a student: the user picks a subject from a dropdown filled
 * from the server, types a student code and presses a button that calls matricular. One HttpClient
 * is created per composition, shared by the subject loader and the enrol call, and closed when the
 * screen leaves composition. The dropdown reports the chosen subject's id through a callback into
 * screen state, and that state is read only when the button is pressed. matricular reports back
 * through two setter lambdas that drive the result dialog.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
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
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json

import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

/**
 * idInstitucion is used here only when opening the group list screen.
 */
class PantallaMatEstudiante(val idInstitucion : String) : Screen {
    /**
     * Read once, when this screen instance is constructed, not on each recomposition.
     */
    val documento = ObjloginLogin.documento
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // Written by matricular through the lambdas passed to it, and shown in the result dialog.
        var mostrarDialogoResultado by remember { mutableStateOf(false) }
        var mensajeResultado by remember { mutableStateOf("") }

        // Held by remember so recompositions reuse one client; the JSON plugin lets bodies such as
        // Asignatura be read and written with kotlinx.serialization.
        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json()
                }
            }
        }
        // The key never changes, so the client is closed exactly once, when Content leaves
        // composition.
        DisposableEffect(client) { onDispose { client.close() } }
        // Stays null until a subject is chosen in the dropdown, and that null is what matricular
        // receives if the button is pressed first.
        var idAsignatSeleccionado by remember { mutableStateOf<Int?>(null) }
        var codigo by remember { mutableStateOf("") }
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()

        // barraSuperior receives these as plain Boolean values, so only code in this method can
        // change them.
        var menuAbierto by remember { mutableStateOf(false) }
        var mostrarDialogo by remember { mutableStateOf(false) }
        // Not remembered, so the list and its PantallaAcercaApp instance are rebuilt on every
        // recomposition.
        val menuOpciones = listOf(
            OpcionMenu("Acerca de la App", PantallaAcercaApp())
        )
        // The remember chain means obtenerIP runs only on the first composition, and the same ip
        // string is passed to every request.
        val dirIp = remember { DirIp() }
        val url = remember { Url(dirIp) }
        val ip = remember { url.obtenerIP() }

        Scaffold(topBar = {
            barraSuperior(menuAbierto, menuOpciones, navigator, mostrarDialogo)
        }) { paddingValues ->
            val scrollState = rememberScrollState() // ✅ DECLARA EL ESTADO DE SCROLL

            // Modifier order matters: the Scaffold padding is applied outside the scroll, while
            // the 16 dp padding is inside it and scrolls with the content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .verticalScroll(scrollState) // ✅ HABILITA SCROLL VERTICAL
                    .padding(16.dp),

                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Matrícular Estudiante",
                    style = TextStyle(
                        color = Color.Blue,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                        fontStyle = FontStyle.Italic
                    )
                )

                Spacer(modifier = Modifier.height(24.dp))

                // 🔹 Campo: Seleccionar asignatura
                CampoAsignaturaDesplegable(ip = ip, client = client, onSeleccionado = { idSeleccionado ->
                    idAsignatSeleccionado = idSeleccionado
                })
                // The code is kept as raw text and sent as typed, with no trimming or checks here.
                OutlinedTextField(
                    value = codigo,
                    onValueChange = { codigo = it },
                    label = { Text("Código estudiante") },
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(20.dp))
                // The coroutine belongs to this composition's scope, so a request still running is
                // cancelled if the screen is left.
                Button(onClick = {
                    scope.launch {
                        // The subject id and code are read when the button is clicked, so the
                        // latest selection and text are sent.
                        matricular(
                            client = client,
                            ip = ip,
                            screen = this@PantallaMatEstudiante,
                            idAsignatSeleccionado = idAsignatSeleccionado,
                            codigo = codigo,
                            mensajeResultado = { mensajeResultado = it },
                            mostrarDialogoResultado = { mostrarDialogoResultado = it }

                            )

                    }
                },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Matricular Estudiante") }
                // Pushes the list screen with the institution id and the documento captured at
                // construction, leaving this screen on the back stack.
                Button(
                    onClick = {
                        navigator.push(
                            PantallaListaAsignatProfe(idInstitucion, documento))
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Consultar Grupos de Estudiante")}
                // Pops back to whichever screen pushed this one.
                Button(
                    onClick = { navigator.pop() },
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .fillMaxWidth()
                ) {
                    Text("Volver a atrás")
                }
            }
            // Both the OK button and a dismiss outside the dialog hide it; the message text stays
            // until matricular sets a new one.
            if (mostrarDialogoResultado) {

                AlertDialog(
                    onDismissRequest = { mostrarDialogoResultado = false },
                    confirmButton = {
                        TextButton(onClick = { mostrarDialogoResultado = false }) {
                            Text("OK")
                        }
                    },
                    title = {
                        Text(text = "Mensaje")
                    },
                    text = {
                        Text(text = mensajeResultado)
                    }
                )
            }

            // Shown while mostrarDialogo is true and closed by either dismiss path.
            if (mostrarDialogo) {

                AlertDialog(
                    onDismissRequest = { mostrarDialogo = false },
                    confirmButton = {
                        TextButton(onClick = { mostrarDialogo = false }) {
                            Text("OK")
                        }
                    },
                    title = {
                        Text(text = "¡Advertencia!")
                    },
                    text = {
                        Text(text = "No es recomendable usar la flecha de atras del teléfono" +
                                " porque puede ocasionar problemas al iniciar sesión." +
                                " Use el botón de cerrar sesión para salir.")
                    }
                )
            }
        }
    }

    /**
     * Loads subjects once and lets the user pick one by name. LaunchedEffect(Unit) runs
     * cargarAsignaturas when the field enters composition, and that loader stores the list through
     * the given lambda. A chosen name is mapped back to its id with find, so with duplicate names
     * the first matching subject's id wins. If no match is found, onSeleccionado is not called and
     * the parent keeps its previous id.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun CampoAsignaturaDesplegable(ip : String, client : HttpClient, onSeleccionado: (Int) -> Unit) {

        var asignaturas by remember { mutableStateOf<List<Asignatura>>(emptyList()) }
        var textoSeleccionado by remember{ mutableStateOf("")}
        var expandido by remember{ mutableStateOf(false)}
        LaunchedEffect(Unit) {
            cargarAsignaturas(client, ip, this@PantallaMatEstudiante, asignaturas = {asignaturas = it})
        }
        ExposedDropdownMenuBox(
            expanded = expandido,
            onExpandedChange = { expandido = !expandido },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 16.dp)
        ) {
            // Passes the box scope through this so the content can use the menu-box modifiers;
            // only the names are shown, and ids are looked up again on selection.
            DesplegableContenido(this, textoSeleccionado, expandido, asignaturas.map { it.asignatura },
                onItemSeleccionado = { nombreSeleccionado ->
                    textoSeleccionado = nombreSeleccionado
                    expandido = false
                    val seleccionado = asignaturas.find { it.asignatura == nombreSeleccionado }
                    if (seleccionado != null) {
                        onSeleccionado(seleccionado.id_asignat)  // Le pasa el id a la pantalla principal
                    }
                })


        }


    }

    data class ElementoUI(val nombre: String, val icono: ImageVector, val destino: cafe.adriel.voyager.core.screen.Screen)
    /**
     * Pairs a menu label with the screen that the top bar can open.
     */
    data class OpcionMenu(val etiqueta: String, val pantalla: Screen)
    @Serializable
    data class Asignatura(val id_asignat: Int, val asignatura: String)
}
