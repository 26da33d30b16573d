/*
 * Shows a form for viewing and editing one teacher's profile, keyed by the document number the
 * screen is built with. On entry it fetches the stored profile with a GET request, decodes the
 * JSON into Perfil and copies each field into its own Compose state, which the text fields then
 * read and write. Pressing the save button snapshots those states into fresh holders and passes
 * them, with the same HTTP client and base address, to ActualizarPerfil. Whatever reply text that
 * call leaves behind becomes the status line under the card. The HTTP client lives as long as the
 * screen's composition and is closed when the screen leaves it.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.russhwolf.settings.Settings
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Voyager screen for one teacher, identified by documento; the value is fixed at construction and
 * serves both as the key of the profile load and as the document sent on save.
 */
class EditarPerfilProfe(private val documento: String) : Screen {

    private val settings: Settings = Settings()

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // Base address for both requests; remember computes it once per composition, so Url and
        // DirIp are not rebuilt on each recomposition.
        val urlApi = remember { Url(DirIp()).obtenerIP() }
        // One client per composition: remember keeps the same instance across recompositions, so
        // the load and every save share it, and the close below targets exactly this instance.
        val httpClient: HttpClient = remember {
            HttpClient {
                // Installing ContentNegotiation with the JSON converter is what lets body() turn
                // the response text into a Perfil.
                install(ContentNegotiation) {
                    // ignoreUnknownKeys lets the reply carry keys Perfil does not declare, but a
                    // missing or null value among its seven properties still makes decoding throw,
                    // since none has a default or a nullable type.
                    json(Json { ignoreUnknownKeys = true })
                }
            }
        }
        // Keyed on the remembered client, so the close runs once, when this screen leaves
        // composition.
        DisposableEffect(httpClient) { onDispose { httpClient.close() } }

        // currentOrThrow throws if the screen is composed outside a Navigator, so this screen must
        // be shown through Voyager navigation.
        val navigator = LocalNavigator.currentOrThrow
        // Scope tied to this composition; save coroutines launched in it are cancelled when the
        // screen leaves.
        val scope = rememberCoroutineScope()

        // Estados UI
        var mensaje by remember { mutableStateOf("") }
        var menuExpandido by remember { mutableStateOf(false) }
        var error by remember { mutableStateOf(false) }
        // Not remembered, so the list and its screen instances are rebuilt on every recomposition;
        // each OpcionMenu added here becomes one item above the divider.
        val opcionesMenu = listOf(
            OpcionMenu("Acerca de la App", PantallaAcercaApp())
        )

        // Campos editables
        var documentoProfesor by remember { mutableStateOf(documento) }
        // Only the document comes from the constructor; the other fields are filled by the load
        // below.
        var nombreProfesor by remember { mutableStateOf("") }
        var apellidoProfesor by remember { mutableStateOf("") }
        var telefonoProfesor by remember { mutableStateOf("") }
        var emailProfesor by remember { mutableStateOf("") }
        var usuarioProfesor by remember { mutableStateOf("") }
        var claveProfesor by remember { mutableStateOf("") }
        // Carga los datos guardados del profesor en el formulario.
        LaunchedEffect(documento) {
            // Runs when the screen enters composition and again only if documento changes; leaving
            // the screen cancels a load still in flight.
            try {
                // documento travels as a query parameter appended to the obtenerPerfil.php path,
                // and body() decodes the JSON reply into Perfil with the settings installed on the
                // client.
                val perfil: Perfil = httpClient.get("$urlApi/API_APPMOVIL/obtenerPerfil.php") { parameter("documento", documento) }.body()
                // These assignments run only after decoding has succeeded, so a failed load leaves
                // all six fields empty rather than partly filled.
                nombreProfesor = perfil.nombre; apellidoProfesor = perfil.apellido; telefonoProfesor = perfil.telefono
                emailProfesor = perfil.email; usuarioProfesor = perfil.usuario; claveProfesor = perfil.clave
            } catch (e: Exception) {
                // Both network and decoding failures end up here; the text goes to the status
                // line, and the form stays editable with empty fields.
                mensaje = "Error al cargar datos: ${e.message}"
            }
        }

        // The content lambda ignores the padding values Scaffold passes it, so the form's column
        // uses a fixed 84 dp top padding to start below the top bar.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = "Editar Perfil",
                            style = MaterialTheme.typography.titleLarge.copy(
                                fontWeight = FontWeight.Bold
                            )
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = { navigator.popUntilRoot() }) {
                            // This icon's button pops the stack all the way back to its root
                            // screen, not just one level.
                            Icon(
                                imageVector = Icons.Default.Home,
                                contentDescription = "Ir al menú principal",
                                tint = MaterialTheme.colorScheme.onPrimary
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        titleContentColor = MaterialTheme.colorScheme.onPrimary
                    ),
                    actions = {
                        Box {
                            // menuExpandido is the dropdown's expanded state; the menu button
                            // sets it, and dismissing the menu or choosing an item clears it.
                            IconButton(onClick = { menuExpandido = true }) {
                                // The icon only sets menuExpandido; the dropdown below renders
                                // from that state.
                                Icon(
                                    imageVector = Icons.Default.Menu,
                                    contentDescription = "Abrir menú",
                                    tint = MaterialTheme.colorScheme.onPrimary
                                )
                            }

                            // Placed in the same Box as the menu button, so the dropdown opens
                            // anchored to that button.
                            DropdownMenu(
                                expanded = menuExpandido,
                                onDismissRequest = { menuExpandido = false }
                            ) {
                                // A menu entry, PantallaAcercaApp among them, closes the menu
                                // and pushes its screen.
                                opcionesMenu.forEach { opcion ->
                                    DropdownMenuItem(
                                        text = { Text(opcion.etiqueta) },
                                        onClick = {
                                            menuExpandido = false
                                            navigator.push(opcion.pantalla)
                                        }
                                    )
                                }

                                // Separador
                                HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant, thickness = 1.dp)

                                // Opción de "Salir"
                                DropdownMenuItem(
                                    text = { Text("Salir") },
                                    leadingIcon = {
                                        Icon(imageVector = Icons.Default.Close, contentDescription = "Salir")
                                    },
                                    onClick = {
                                        menuExpandido = false
                                        navigator.push(PantallaCerrarSesion())
                                    }
                                )
                            }
                        }
                    }
                )
            },
            content = {
                Column(
                    Modifier
                        .fillMaxSize()
                        .padding(top = 84.dp, start = 20.dp, end = 20.dp, bottom = 20.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Card de formulario
                    Card(
                        elevation = CardDefaults.cardElevation(6.dp),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                        shape = MaterialTheme.shapes.extraLarge,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // The inner column spaces the heading, the six fields and the button row
                        // 12 dp apart.
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .padding(20.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            Text(
                                "Editar destinatario",
                                style = MaterialTheme.typography.titleMedium.copy(
                                    fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold
                                )
                            )
                            // Each field reads and writes only its own local state; nothing is
                            // sent to the server until the save button is pressed.
                            OutlinedTextField(
                                value = nombreProfesor,
                                onValueChange = { nombreProfesor = it },
                                label = { Text("Nombre del profesor") },
                                modifier = Modifier.fillMaxWidth()
                            )
                            OutlinedTextField(
                                value = apellidoProfesor,
                                onValueChange = { apellidoProfesor = it },
                                label = { Text("Apellido del profesor") },
                                modifier = Modifier.fillMaxWidth()
                            )
                            OutlinedTextField(
                                value = telefonoProfesor,
                                onValueChange = { telefonoProfesor = it },
                                label = { Text("Telefono del profesor") },
                                modifier = Modifier.fillMaxWidth()
                            )
                            OutlinedTextField(
                                value = emailProfesor,
                                onValueChange = { emailProfesor = it },
                                label = { Text("Email del profesor") },
                                modifier = Modifier.fillMaxWidth()
                            )
                            OutlinedTextField(
                                value = usuarioProfesor,
                                onValueChange = { usuarioProfesor = it },
                                label = { Text("Usuario") },
                                modifier = Modifier.fillMaxWidth()
                            )
                            OutlinedTextField(
                                value = claveProfesor,
                                onValueChange = { claveProfesor = it },
                                label = { Text("Clave") },
                                modifier = Modifier.fillMaxWidth()
                            )
                            // Adds 8 dp on top of the 12 dp column spacing to set the buttons
                            // further apart from the last field.
                            Spacer(Modifier.height(8.dp))
                            // Weights 1.5 and 2.5 split the width left after the 12 dp gap: on a
                            // 332 dp row, 320 dp remain, so Cancelar gets 120 dp and Editar datos
                            // gets 200 dp.
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                // Pops only this screen; unsaved edits are lost, because the field
                                // states live only in this composition.
                                OutlinedButton(
                                    onClick = { navigator.pop() },
                                    modifier = Modifier.weight(1.5f)
                                ) { Text("Cancelar") }
                                Button(
                                    onClick = {
                                        scope.launch {
                                            // A fresh holder for ActualizarPerfil's reply; it
                                            // starts empty, so if nothing is written into it the
                                            // status line hides.
                                            val respuesta = mutableStateOf("")
                                            // Each argument is a new MutableState wrapping the
                                            // field's current value, so the call works on a
                                            // snapshot taken at the tap, and anything it writes
                                            // into those holders does not reach the form fields.
                                            ActualizarPerfil(
                                                httpClient, urlApi, mutableStateOf(documentoProfesor), mutableStateOf(nombreProfesor),
                                                mutableStateOf(apellidoProfesor), mutableStateOf(telefonoProfesor), mutableStateOf(emailProfesor),
                                                mutableStateOf(usuarioProfesor), mutableStateOf(claveProfesor), respuesta
                                            )
                                            // Copied after the call returns, so the save's reply
                                            // replaces any earlier load error on the status line.
                                            mensaje = respuesta.value
                                        }
                                    },
                                    modifier = Modifier.weight(2.5f)
                                ) { Text("Editar datos") }
                            }
                        }
                    }

                    // mensaje starts empty, so the status line appears only after a load error or
                    // a save reply.
                    if (mensaje.isNotEmpty()) {
                        Spacer(Modifier.height(8.dp))
                        Text(mensaje, style = MaterialTheme.typography.bodySmall)
                    }
                    if (error) {
                        AlertDialog(
                            onDismissRequest = { error = false },
                            confirmButton = {
                                Button(onClick = { error = false }) {
                                    Text("Aceptar")
                                }
                            },
                            title = { Text("Mensaje") },
                            text = { Text("No tienes datos para guardar") }
                        )
                    }

                    // Bottom gap below the card and status line, inside the scrolling column.
                    Spacer(Modifier.height(12.dp))
                }
            }
        )
    }

    data class ElementoUI(
        val nombre: String,
        val icono: ImageVector,
        val destino: Screen
    )

    /**
     * Pairs a menu label with the screen that is pushed when that label is chosen.
     */
    data class OpcionMenu(
        val etiqueta: String,
        val pantalla: Screen
    )

    /**
     * Shape of the obtenerPerfil.php reply: property names must match the JSON keys, and all seven
     * are required strings. The decoded documento is not used; the screen keeps the constructor's
     * value.
     */
    @Serializable
    data class Perfil(
        val documento: String,
        val nombre: String,
        val apellido: String,
        val telefono: String,
        val email: String,
        val usuario: String,
        val clave: String
    )
}
