/*
 * Builds a Compose screen for registering a board activity: the user picks a subject from a
 * dropdown filled from the server, types a subject line and the activity content, and saves it.
 * Content creates one JSON-enabled HttpClient that the dropdown loader and the save call share. It
 * is remembered across recompositions and closed on dispose. The MutableState holders are handed
 * to helper functions that read them and write results back, so the save call drives the result
 * dialog through mensajeResultado and mostrarDialogoResultado. The other buttons push the list or
 * edit screens with idInstitucion, or pop the navigator.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
 * idInstitucion is not used for the save itself; it is only forwarded to the list and edit screens
 * pushed from here.
 */
class PantallaRegTablero(val idInstitucion: String) : Screen {
    /**
     * Read once, when the screen object is constructed, so a later change to
     * ObjloginLogin.documento is not seen by this instance.
     */
    val documento: String = ObjloginLogin.documento

    /**
     * kotlinx.serialization uses the property names as JSON keys, so renaming id_asignat or
     * asignatura changes which keys the subject list is read from.
     */
    @Serializable
    data class Asignatura(
        val id_asignat: Int,
        val asignatura: String
    )

    data class ElementoUI(
        val nombre: String,
        val icono: ImageVector,
        val destino: Screen
    )

    data class OpcionMenu(
        val etiqueta: String,
        val pantalla: Screen
    )

    @Composable
    override fun Content() {
        /**
         * Together with mensajeResultado, this is written by guardarActividad and shows the result
         * dialog while true.
         */
        val mostrarDialogoResultado = remember { mutableStateOf(false) }
        val mensajeResultado = remember { mutableStateOf("") }
        val dirIp = remember { DirIp() }
        val url = remember { Url(dirIp) }
        /**
         * Remembered, so obtenerIP runs only once while Content stays in composition, and every
         * request on this screen uses that address.
         */
        val ipServidor = remember { url.obtenerIP() }
        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json()
                }
            }
        }
        /**
         * client is remembered, so the key stays stable and close runs only when Content leaves
         * composition.
         */
        DisposableEffect(client) { onDispose { client.close() } }
        /**
         * Stays null until the dropdown reports a choice through the callback given to
         * CampoAsignaturaDesplegable.
         */
        val idAsignatSeleccionado = remember { mutableStateOf<Int?>(null) }
        val asunto = remember { mutableStateOf("") }
        val actividad = remember { mutableStateOf("") }
        val navigator = LocalNavigator.currentOrThrow //para navegar entre pantallas
        /**
         * Coroutines launched from this scope are cancelled when Content leaves composition, so a
         * save still running is cancelled if the user navigates away.
         */
        val coroutineScope = rememberCoroutineScope()


        /**
         * Both flags go to ContentTopBar; mostrarDialogo shows the "Acerca de la App" dialog
         * further down.
         */
        val expandidoPrincipal = remember { mutableStateOf(false) }
        val mostrarDialogo = remember { mutableStateOf(false) }

        /**
         * Rebuilt on every recomposition; each option pairs a label with the screen it opens.
         */
        val opciones = listOf(
            OpcionMenu("Acerca de la App", PantallaAcercaApp()),
        )
        Scaffold(
            topBar = {
                ContentTopBar(expandidoPrincipal, opciones, navigator, mostrarDialogo)
            }
        ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(it)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Text(
                "Registrar Actividad",
                style = TextStyle(
                    color = Color.Blue,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    fontStyle = FontStyle.Italic
                )
            )
            Spacer(Modifier.height(24.dp))

        // The trailing lambda gets the Int id of the chosen subject and stores it for the save.
        CampoAsignaturaDesplegable(ipServidor, client) {

            idAsignatSeleccionado.value = it }
        OutlinedTextField(
            value = asunto.value,
            onValueChange = { asunto.value = it },
            label = { Text(
                text = "Asunto:",
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                color = Color.Blue
            ) },
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = actividad.value,
            onValueChange = { actividad.value = it },
            label = { Text(
                text = "Contenido de la Actividad:",
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                color = Color.Blue
            ) },
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(20.dp))

        // Botón para guardar la actividad
        Button(
            // funcion callback que se ejecuta al hacer clic
            // Se ejecuta en una coroutina porque el registro puede tardar (conecta con el servidor)
            onClick = {
                coroutineScope.launch {
                    // The state objects themselves are passed, not their values, so
                    // guardarActividad reads the current input at click time and writes the
                    // message and dialog flag back.
                    guardarActividad(
                        client,
                        ipServidor,
                        this@PantallaRegTablero,
                        idAsignatSeleccionado,
                        asunto,
                        actividad,
                        mensajeResultado,
                        mostrarDialogoResultado
                    )
                }
            },
            modifier = Modifier
                .fillMaxWidth(),
            content = {
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "Guardar Actividad",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White
                )
            }
        )
        // Opens the activity list for the same institution on top of this screen.
        Button(
            // funcion callback que se ejecuta al hacer clic
            onClick = {
                navigator.push(ListaTablero(idInstitucion))
            },
            modifier = Modifier
                .fillMaxWidth(),
                content = {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "Listado de Actividades",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.White
                    )

                }
        )
            // Opens the edit screen for the same institution on top of this screen.
            Button(
                // funcion callback que se ejecuta al hacer clic
                onClick = {
                    navigator.push(PantallaEditarTablero(idInstitucion))
                },
                modifier = Modifier
                    .fillMaxWidth(),
                    content = {
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = "Editar Actividad",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.White
                        )
                    }
            )
         // Despite the label, this only pops one screen off the navigator stack.
         Button(
            // funcion callback que se ejecuta al hacer clic
            onClick = {
                navigator.pop()
            },
            modifier = Modifier
                .align(alignment = Alignment.CenterHorizontally) // Alinea el botón al centro
                .fillMaxWidth(),
                content = {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "Cierra sesión",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.White
                    )

                }
            )
        }
            // Diálogo con el resultado del registro
            if (mostrarDialogoResultado.value) {
                // Dismissing the dialog clears the flag. DialogButtonContent returns a composable
                // lambda that is invoked right away here, given the same flag.
                AlertDialog(
                    onDismissRequest = { mostrarDialogoResultado.value = false },
                        confirmButton = {
                            DialogButtonContent(mostrarDialogoResultado)()
                        },
                        title = { Text(text = "Resultado") },
                        text = {
                            ContentDialogoResultadoTexto(mensajeResultado)
                        }
                )

            }
            if (mostrarDialogo.value) {
                // Shown while the flag set through the top bar menu is true, with fixed text.
                AlertDialog(
                    onDismissRequest = { mostrarDialogo.value = false },
                    confirmButton = {
                        DialogButtonContent(mostrarDialogo)()
                    },
                    title = { Text(text = "Acerca de la App") },
                    text = { Text(text = "Registro de actividades del tablero") }
                )
            }

        }
    }

    /**
     * Shows a subject dropdown whose list is fetched once per entry into composition. It reports
     * the chosen id through onSeleccionado. The opt-in is needed because ExposedDropdownMenuBox is
     * experimental in Material3.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun CampoAsignaturaDesplegable(
        ip: String,
        client: HttpClient,
        onSeleccionado: (Int) -> Unit // Devuelve el id_asignatura seleccionado
    ) {
        // Empty until cargarAsignaturas fills it; the assignment then recomposes the menu with the
        // loaded subjects.
        val listaAsignaturas = remember { mutableStateOf<List<Asignatura>>(emptyList()) }
        // The text shown in the field. It is kept here so it survives recomposition of the menu
        // helper.
        val campoEntrada = remember { mutableStateOf("") }
        val expandirMenu = remember { mutableStateOf(false) }

        // Carga las asignaturas al iniciar el componente
        LaunchedEffect(Unit) {
            // Keyed on Unit, this runs once each time the field enters composition, not on
            // recomposition, so a later change to ip does not reload the list.
            // `this@PantallaRegTablero` passes the screen, because `this` here is the effect's
            // CoroutineScope.
            cargarAsignaturas(client,
                ip
                , this@PantallaRegTablero, listaAsignaturas)
        }

        // onExpandedChange ignores the value it is given and flips the stored flag, so each
        // request toggles the menu open or closed.
        ExposedDropdownMenuBox(
                expanded = expandirMenu.value,
        onExpandedChange = { expandirMenu.value = !expandirMenu.value },
        modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp)
        ) {
            // This composable never writes campoEntrada or calls onSeleccionado itself, so
            // displaying the subjects and reporting a selection both happen in
            // CampoAsignaturaDesplegableMenu.
            CampoAsignaturaDesplegableMenu(
                campoEntrada,
                expandirMenu,
                listaAsignaturas,
                onSeleccionado
            )
        }
    }
}
