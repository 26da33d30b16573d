/*
 * Shows a Voyager screen that lists a student's subjects for one institution and lets the user
 * pick an academic term from a dropdown. On first composition, Content fetches the subjects from
 * asignaturaEst.php using the login code and the institution id. The dropdown separately fetches
 * terms from listarCorteAcademicoEst.php using the same institution id, and Ktor decodes both JSON
 * responses. The chosen term id lives in a state object that every subject row receives, so rows
 * see whichever term is selected when they read it. Request failures become message strings
 * instead of exceptions.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * idInstitucion, fixed when the screen is built, is sent as id_institucion in every request made
 * here, including cargarCdAcademicoGrupo's.
 */
class PantallaListaAsignatCalificacionEst1(private val idInstitucion: String) : Screen {

    /**
     * Property names double as JSON keys, so the server's fields must be spelled exactly
     * id_asignat and asignatura.
     */
    @Serializable
    data class Asignatura(val id_asignat: String, val asignatura: String)

    /**
     * id_corteAcad is what the dropdown reports on selection, while corteAcad is the label shown
     * in the field and menu.
     */
    @Serializable
    data class CorteAcademico(val id_corteAcad: Int, val corteAcad: String)

    @Composable
    override fun Content() {
        val documento = ObjloginLogin.documento
        /**
         * codigo is sent as the codigo query parameter when loading subjects.
         */
        val codigo = ObjloginLogin.codigo

        /**
         * remember keeps these objects across recompositions, so the IP is looked up once and one
         * client serves both requests.
         */
        val dirIp = remember { DirIp() }
        val url = remember { Url(dirIp) }
        val ip = remember { url.obtenerIP() }
        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    // ignoreUnknownKeys lets responses carry more fields than the data classes
                    // declare without failing decoding.
                    json(Json { ignoreUnknownKeys = true; isLenient = true })
                }
            }
        }
        /**
         * Keyed on the remembered client, so it closes once, when Content leaves composition.
         */
        DisposableEffect(client) { onDispose { client.close() } }

        val navigator = LocalNavigator.currentOrThrow
        val listaAsignaturas = remember { mutableStateOf<List<Asignatura>>(emptyList()) }
        val errorMensaje = remember { mutableStateOf<String?>(null) }
        /**
         * Stays null until a term is chosen. Rows get the state object itself, not its value, so
         * they see later selections.
         */
        val idCorteAcademicoSeleccionado = remember { mutableStateOf<Int?>(null) }

        /**
         * A constant key runs the load once per entry into composition, and it is cancelled if the
         * screen leaves first.
         */
        LaunchedEffect(true) {
            cargarAsignaturas(client, ip, this@PantallaListaAsignatCalificacionEst1, codigo, listaAsignaturas, errorMensaje)
        }

        Scaffold(
            topBar = {
                ContentTopBar(navigator)
            }
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text("Seleccione Corte Académico:", fontWeight = FontWeight.Bold)
                // The callback only records the id, and the text shown in the field is handled
                // inside the dropdown.
                CampoCorteAcademicoDesplegable(ip, client) { idCorte ->
                    idCorteAcademicoSeleccionado.value = idCorte
                }

                Spacer(modifier = Modifier.height(8.dp))
                Text("Asignaturas:", fontWeight = FontWeight.Bold, fontSize = 18.sp)

                LazyColumn {
                    // Reading the list's value here recomposes the rows when the load finishes. An
                    // empty or failed load shows no rows.
                    items(listaAsignaturas.value.size) { i ->
                        AsignaturaItemContent(
                            listaAsignaturas.value,
                            navigator,
                            this@PantallaListaAsignatCalificacionEst1,
                            codigo,
                            idCorteAcademicoSeleccionado,
                            errorMensaje
                        )(this, i)
                    }
                }

                // Shows the local errorMensaje, which only cargarAsignaturas writes. Term-loading
                // failures go to the class field of the same name.
                errorMensaje.value?.let {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(it, color = Color.Red)
                }
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun CampoCorteAcademicoDesplegable(
        ip: String,
        client: HttpClient,
        onSeleccionado: (Int) -> Unit
    ) {
        // These states belong to one dropdown instance and reset if it leaves composition.
        val cortesAcademicos = remember { mutableStateOf<List<CorteAcademico>>(emptyList()) }
        val textoSeleccionado = remember { mutableStateOf("") }
        val expandido = remember { mutableStateOf(false) }

        // Loads the terms once into cortesAcademicos, and the menu fills in when that state
        // changes.
        LaunchedEffect(Unit) {
            cargarCortesAcademicos(client, ip, this@PantallaListaAsignatCalificacionEst1, cortesAcademicos)
        }

        ExposedDropdownMenuBox(
            expanded = expandido.value,
            onExpandedChange = { expandido.value = !expandido.value },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp)
        ) {
            CorteAcademicoDropdownContent(
                textoSeleccionado,
                expandido,
                cortesAcademicos,
                onSeleccionado
            )
        }
    }

    // Read by AsignaturaItemContent: the academic terms of the subject's group and their load error.
    val errorMensaje = mutableStateOf<String?>(null)
    val cdAcademicoGrupo = mutableStateOf<List<Int>>(emptyList())
    var idCorteAcademico: Int? = null

    fun actualizarIdCorteAcademico(id: Int?) {
        idCorteAcademico = id
    }

    /** The terms are those of the institution the subject belongs to. */
    private val clienteCortes by lazy { HttpClient { install(ContentNegotiation) { json() } } }

    /**
     * Clears the error, loads the institution's terms into a throwaway state, and keeps only their
     * ids. For terms (1,"Primero") and (2,"Segundo"), cdAcademicoGrupo becomes [1, 2]. If the load
     * fails, the list becomes empty and errorMensaje holds the message.
     */
    suspend fun cargarCdAcademicoGrupo(idAsignatura: String) {
        errorMensaje.value = null
        val cortes = mutableStateOf<List<CorteAcademico>>(emptyList())
        // Builds a fresh IP lookup instead of reusing Content's remembered one, because this runs
        // outside composition.
        cargarCortesAcademicos(clienteCortes, Url(DirIp()).obtenerIP(), this, cortes)
        cdAcademicoGrupo.value = cortes.value.map { it.id_corteAcad }
    }

    /** The student's subjects in this institution. */
    private suspend fun cargarAsignaturas(
        client: HttpClient, ip: String, pantalla: PantallaListaAsignatCalificacionEst1, codigo: String,
        asignaturas: MutableState<List<Asignatura>>, error: MutableState<String?>
    ) {
        try {
            // The decoded type is inferred from the assignment target. On any exception the list
            // keeps its previous value, initially empty.
            asignaturas.value = client.get("$ip/API_APPMOVIL/asignaturaEst.php") {
                parameter("codigo", codigo)
                parameter("id_institucion", pantalla.idInstitucion)
            }.body()
        } catch (e: Exception) {
            // If e.message is null, the template renders it as the text "null".
            error.value = "Error cargando asignaturas: ${e.message}"
        }
    }

    private suspend fun cargarCortesAcademicos(
        client: HttpClient, ip: String, pantalla: PantallaListaAsignatCalificacionEst1, cortes: MutableState<List<CorteAcademico>>
    ) {
        try {
            // Same decoding and failure pattern as the subjects request, but keyed only by
            // institution.
            cortes.value = client.get("$ip/API_APPMOVIL/listarCorteAcademicoEst.php") {
                parameter("id_institucion", pantalla.idInstitucion)
            }.body()
        } catch (e: Exception) {
            // Writes to the screen's field through pantalla, not to a state passed in by the
            // caller.
            pantalla.errorMensaje.value = "Error cargando cortes académicos: ${e.message}"
        }
    }

    @Composable
    private fun ContentTopBar(navigator: Navigator) = AppTopBar("Mis asignaturas", navigator)

    @Composable
    private fun ExposedDropdownMenuBoxScope.CorteAcademicoDropdownContent(
        textoSeleccionado: MutableState<String>,
        expandido: MutableState<Boolean>,
        cortesAcademicos: MutableState<List<CorteAcademico>>,
        onSeleccionado: (Int) -> Unit
    ) {
        // onValueChange is ignored and the field is read-only, so only a menu click can change the
        // displayed text.
        OutlinedTextField(
            value = textoSeleccionado.value,
            onValueChange = {},
            readOnly = true,
            label = { Text("Corte académico") },
            modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable).fillMaxWidth()
        )
        // Dismissing only closes the menu and leaves the previous selection untouched.
        ExposedDropdownMenu(expanded = expandido.value, onDismissRequest = { expandido.value = false }) {
            // Adds one item per loaded term, so an empty list gives an empty menu. A click sets
            // the label, closes the menu, then reports the id.
            cortesAcademicos.value.forEach { corte ->
                DropdownMenuItem(
                    text = { Text(corte.corteAcad) },
                    onClick = {
                        textoSeleccionado.value = corte.corteAcad
                        expandido.value = false
                        onSeleccionado(corte.id_corteAcad)
                    }
                )
            }
        }
    }
}
