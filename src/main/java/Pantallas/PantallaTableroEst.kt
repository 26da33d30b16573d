/*
 * Builds a student's dashboard screen for one institution. Content creates the screen's state and
 * a JSON-capable HTTP client, then gives a Scaffold a top bar and a body. Menu and dialog flags
 * are MutableState objects created in Content and passed down, so the top bar writes the same
 * values the body reads. The subject dropdown fetches the student's subjects once with a GET
 * request keyed by this screen's codigo and idInstitucion. It lists them by name and reports the
 * chosen subject's id through a callback.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import cafe.adriel.voyager.navigator.Navigator
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.Serializable

class PantallaTableroEst(val idInstitucion: String): Screen {
    /**
     * Both values are read from ObjloginLogin once, when this screen object is constructed, and
     * cargarAsignaturas sends codigo with every subject request.
     */
    val documento: String = ObjloginLogin.documento
    val codigo: String = ObjloginLogin.codigo

    @Composable
    override fun Content() {
        // This flag and its message are handed to the body content, which decides when to show the
        // result dialog.
        val mostrarDialogoResultado = remember { mutableStateOf(false) }
        val mensajeResultado = remember { mutableStateOf("") }
        val dirIp = remember { DirIp()}
        val url = remember { Url(dirIp) }
        val ipObtenida = remember {url.obtenerIP()}
        // remember keeps one client across recompositions, so each recomposition does not build a
        // new connection pool.
        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json()
                }
            }
        }
        // Keyed on the client, the effect closes it when Content leaves the composition, so
        // requests must not outlive the screen.
        DisposableEffect(client) { onDispose { client.close() } }
        val idSeleccionado = remember { mutableStateOf<Int?>(null) }
        var textoBusqueda = remember { mutableStateOf("") }
        var textoAuxiliar = remember { mutableStateOf("") }
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        val mostrarMenuOpciones = remember { mutableStateOf(false) }
        val mostrarDialogo = remember { mutableStateOf(false) }

        // The list is rebuilt on each recomposition, and each entry holds its own target screen
        // instance, which is pushed as is when chosen.
        val opciones = listOf(
            OpcionMenu("Acerca de la App", PantallaAcercaApp()))

        // PantallaTableroEstContent2 returns a function, and it is called with the Scaffold's
        // padding values; the screen itself is passed as this.
        Scaffold(
                topBar = contentTopBar(mostrarMenuOpciones, opciones, navigator, mostrarDialogo),
                content = { PantallaTableroEstContent2(
                    navigator, this, mostrarDialogoResultado, mensajeResultado, mostrarDialogo)(it) }
        )
    }
    @Serializable
    data class Asignatura (
        val id_asignat: Int,
        val asignatura: String
    )

    /**
     * Needs a base address in ip that already includes the scheme, because cargarAsignaturas
     * appends the path to it directly.
     */
    @Composable
    fun CampoAsignaturaDesplegable(
        ip: String,
        client: HttpClient,
        onSeleccionado: (Int) -> Unit
    ){
        val asignaturas = remember { mutableStateOf(listOf<Asignatura>()) }
        val textoAsignatura = remember { mutableStateOf("") }
        val desplegado = remember { mutableStateOf(false) }
        // Se carga una sola vez al entrar en la composición
        LaunchedEffect(Unit) {
            cargarAsignaturas(client, ip, this@PantallaTableroEst, asignaturas)
        }
        /**
         * Expansion is toggled from its current value rather than taken from the value passed to
         * the callback, so each anchor tap flips the menu.
         */
        ExposedDropdownMenuBox(
            modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
            expanded = desplegado.value,
            onExpandedChange = {
                desplegado.value = !desplegado.value
            }
        ) {
            campoAsignaturaContenido(textoAsignatura, desplegado, asignaturas, onSeleccionado)
        }
    }
    data class ElementoUI(val nombre: String, val icono: ImageVector, val destino: Screen)

    data class OpcionMenu(val etiqueta: String, val pantalla: Screen)

    /** Top bar: the options menu (each option is pushed) and the initial indications. */
    private fun contentTopBar(
        menuExpanded: MutableState<Boolean>,
        opciones: List<OpcionMenu>,
        navigator: Navigator,
        mostrarDialogo: MutableState<Boolean>
    ): @Composable () -> Unit = {
        TopAppBar(
            title = { Text("Tablero", color = Color.White) },
            navigationIcon = {
                Box {
                    // The button only opens the menu; closing happens on dismissal or when an
                    // option is picked.
                    IconButton(onClick = { menuExpanded.value = true }) {
                        Icon(Icons.Filled.Menu, contentDescription = "Menú de opciones", tint = Color.White)
                    }
                    DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false }) {
                        opciones.forEach { opcion ->
                            DropdownMenuItem(text = { Text(opcion.etiqueta) }, onClick = {
                                menuExpanded.value = false
                                navigator.push(opcion.pantalla)
                            })
                        }
                    }
                }
            },
            actions = {
                IconButton(onClick = { mostrarDialogo.value = true }) {
                    Icon(Icons.Filled.Info, contentDescription = "Indicaciones iniciales", tint = Color.White)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
        )
    }

    /** The student's subjects in this institution. */
    private suspend fun cargarAsignaturas(client: HttpClient, ip: String, pantalla: PantallaTableroEst, asignaturas: MutableState<List<Asignatura>>) {
        // Any network, HTTP or decoding exception is caught and dropped, so on failure the list
        // keeps its previous value, which is empty on first load.
        runCatching {
            // body() decodes into List<Asignatura> inferred from the assignment target, so the
            // array [{"id_asignat":3,"asignatura":"Física"}] yields one entry with id 3.
            asignaturas.value = client.get("$ip/API_APPMOVIL/asignaturaEst.php") {
                // Both values go into the query string, as in ?codigo=…&id_institucion=….
                parameter("codigo", pantalla.codigo)
                parameter("id_institucion", pantalla.idInstitucion)
            }.body()
        }
    }

    @Composable
    private fun ExposedDropdownMenuBoxScope.campoAsignaturaContenido(
        textoAsignatura: MutableState<String>,
        desplegado: MutableState<Boolean>,
        asignaturas: MutableState<List<Asignatura>>,
        onSeleccionado: (Int) -> Unit
    ) {
        // The field cannot be typed into and only shows the last chosen name; the
        // PrimaryNotEditable anchor makes a tap on it open the menu.
        OutlinedTextField(
            value = textoAsignatura.value,
            onValueChange = {},
            readOnly = true,
            label = { Text("Asignatura") },
            modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable).fillMaxWidth()
        )
        // If loading failed or returned nothing, the menu opens with no items and nothing can be
        // selected.
        ExposedDropdownMenu(expanded = desplegado.value, onDismissRequest = { desplegado.value = false }) {
            // Choosing an item shows its name, closes the menu and passes only id_asignat to the
            // caller; the name stays local to this field.
            asignaturas.value.forEach { asignatura ->
                DropdownMenuItem(text = { Text(asignatura.asignatura) }, onClick = {
                    textoAsignatura.value = asignatura.asignatura
                    desplegado.value = false
                    onSeleccionado(asignatura.id_asignat)
                })
            }
        }
    }
}
