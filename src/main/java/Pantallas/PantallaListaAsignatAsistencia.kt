/*
 * Shows a teacher's subjects for one institution, lets the user pick one, loads that subject's
 * students with a checkbox each, and posts their attendance to the server. Content keeps all
 * screen state in remembered Compose state. A LaunchedEffect fills asignaturas once, the top
 * button calls cargarEstudiantes for the picked id and turns the result into
 * EstudianteConAsistencia rows, and the confirmation dialog turns those rows into
 * RegistroAsistencia records sent in one JSON POST. The flag mostrandoAsignaturas decides which
 * half is drawn: the subject list while true, the chosen subject's card and students while false.
 * One HttpClient lives exactly as long as Content's composition.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.outlined.Book
import androidx.compose.material.icons.outlined.School
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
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
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json

import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Voyager screen for one institution; idInstitucion is sent as id_inst on every request the screen
 * makes.
 */
class PantallaListaAsignatAsistencia(
    val idInstitucion: String

) : Screen {

    /**
     * Read once, when the screen object is built, and sent as the documento parameter of every
     * request. Later changes to ObjloginLogin are not seen by this screen.
     */
    val documento= ObjloginLogin.documento

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // The server base URL is computed once per composition and reused by all three endpoints
        // below.
        val ip = remember { DirIp() }
        val servidor = remember { Url(ip) }
        val urlServidor = remember { servidor.obtenerIP() }

        val scope = rememberCoroutineScope()
        val snackbarHostState = remember { SnackbarHostState() }

        // ignoreUnknownKeys lets replies carry extra fields that Asignatura and Estudiante do not
        // declare. isLenient accepts looser JSON, such as unquoted strings.
        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json(Json {
                        ignoreUnknownKeys = true
                        isLenient = true
                    })
                }
            }
        }
        // Closes the client when Content leaves composition, so the client built by remember is
        // not left open.
        DisposableEffect(client) { onDispose { client.close() } }

        // Throws if Content is composed outside a Voyager Navigator.
        val navegador = LocalNavigator.currentOrThrow

        // Empty until the first load succeeds with at least one subject. Until then the list area
        // shows the spinner.
        var asignaturas by remember { mutableStateOf<List<Asignatura>>(emptyList()) }
        // Mode flag: true means the subject list is shown and the top button is enabled. false
        // means the student view is shown, including while students are still loading.
        var mostrandoAsignaturas by remember { mutableStateOf(true) }
        // null until a subject row is tapped. The top button does nothing while it is null.
        var idAsignaturaSeleccionada by remember { mutableStateOf<String?>(null) }
        // Replaced as a whole on each student load. Each row's checkbox state lives in its own
        // MutableState, so ticking a box does not replace this list.
        var estudiantes by remember { mutableStateOf<List<EstudianteConAsistencia>>(emptyList()) }
        var mostrarDialogo by remember { mutableStateOf(false) }
        // Used both as the dialog title and as the text under the spinner. It stays "" until
        // the subject list fails to load or "Registrar asistencia" is pressed.
        var mensajeDialogo by remember { mutableStateOf("") }

        // The subject id whose students were last loaded. The POST uses it, not the current
        // selection, so the records match the shown students.
        var codigoAsignaturaRegistra by remember { mutableStateOf("") }

        // Cargar asignaturas al iniciar
        LaunchedEffect(true) {
            // The constant key runs this once per entry into composition, not on every
            // recomposition. On a non-200 reply or an exception, asignaturas stays empty, so the
            // spinner keeps showing, with the error under it.
            try {
                val url = urlServidor + "/" + "API_APPMOVIL/listadoAsignaturasDocentes.php"
                // Construir la solicitud GET con los parámetros (institución y documento)
                val response: HttpResponse = client.get(url) {
                    parameter("id_inst", idInstitucion)
                    parameter("documento", documento)
                }
                // Only status 200 counts as success. A 200 reply holding [] also leaves
                // asignaturas empty, so the spinner stays with no message under it.
                if (response.status.value == 200) {
                    asignaturas = response.body<List<Asignatura>>()

                } else {
                    // Keeps list mode so that the spinner and the message below it are shown.
                    mostrandoAsignaturas =true
                    mensajeDialogo = "Error al cargar asignaturas: ${response.status}"
                }

            } catch (e: Exception) {
                mostrandoAsignaturas =true
                mensajeDialogo = "Error al cargar asignaturas: ${e.message}"

            }
        }

        // The snackbar host is where the outcome of the attendance POST is shown.
        Scaffold(
            snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
            topBar = {
                TopAppBar(
                    title = { Text("Listado de clases", fontWeight = FontWeight.SemiBold) },
                    navigationIcon = {
                        IconButton(onClick = { navegador.pop() }) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "Regresar")
                        }
                    },
                    modifier = Modifier.background(MaterialTheme.colorScheme.primaryContainer)
            )

        }) { padding ->
            Column(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .padding(16.dp)
            ) {
                // The top button below both loads students and shows the current state through its
                // label.
                Spacer(Modifier.height(16.dp))


                    // Only the last two labels can be seen on an enabled button, because the
                    // button is disabled while mostrandoAsignaturas is false.
                    val textoBoton = when {

                        // Checked first, so while a load runs the label is "cargar informe"
                        // whatever the list holds.
                        !mostrandoAsignaturas -> "cargar informe" // si está cargando
                        asignaturas.isEmpty() -> "Elija una clase de esta lista"
                        else -> "Verifique la clase del ${codigoAsignaturaRegistra}"
                    }
                    // Enabled only in list mode. Once the student view is shown, this button stays
                    // disabled, and the back arrow is the way out.
                    Button(
                        onClick = {
                            if (mostrandoAsignaturas && idAsignaturaSeleccionada != null) {
                                // Copied at tap time. The copy is typed String?, hence the !!
                                // below, but it holds the value just checked for null.
                                val id = idAsignaturaSeleccionada
                                scope.launch {
                                    // Set before the request, so the button disables at once and a
                                    // second tap cannot start a parallel load.
                                    mostrandoAsignaturas = false
                                     // Records the id the students will belong to. The POST and
                                     // the "otra clase" warning both compare against it.
                                     codigoAsignaturaRegistra= id.toString()
                                    // Every student starts unchecked, because each gets a fresh
                                    // mutableStateOf(false).
                                    cargarEstudiantes(client, urlServidor, idInstitucion, documento, id!!) { lista ->
                                        estudiantes = lista.map { est ->
                                            EstudianteConAsistencia(
                                                codigo = est.codigo,
                                                nombre = est.nombre,
                                                apellido = est.apellido,
                                                asistencia = mutableStateOf(false)
                                            )
                                        }
                                        // An empty result sends the screen back to list mode. For
                                        // example, if the server returns [] or the request fails,
                                        // estudiantes is empty, the flag becomes true, and the
                                        // subject list reappears with the button enabled.
                                        mostrandoAsignaturas = idAsignaturaSeleccionada == null || estudiantes.isEmpty()
                                    }
                                }
                            }
                        },
                        enabled = mostrandoAsignaturas
                    ) {
                        Text(textoBoton)
                    }


                Spacer(Modifier.height(16.dp))

                // true draws the subject list or the spinner. false draws the student view.
                if (mostrandoAsignaturas) {

                    // LazyColumn keys must be unique, so two subjects with the same id_asignat in
                    // the reply would make it throw.
                    if (asignaturas.isNotEmpty()) {

                        LazyColumn {
                            items(asignaturas,
                                key = {
                                    // Intenta construir una clave única basada en los campos disponibles
                                         it.id_asignat ?: it.toString()
                                }) { asignatura ->
                                val isSelected = asignatura.id_asignat == idAsignaturaSeleccionada
                                // Unselected rows are see-through: LocalContentColor (the text colour) hid their names.
                                val backgroundColor = if (isSelected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent
                                ListItem(
                                    headlineContent = { Text(asignatura.asignatura,fontWeight = FontWeight.Medium) },
                                    leadingContent = {
                                        Icon(
                                            imageVector = Icons.Outlined.Book,
                                            contentDescription = null
                                        )
                                    },
                                    trailingContent = {
                                        Icon(
                                            imageVector = Icons.Default.ChevronRight,
                                            contentDescription = "Seleccionar"
                                        )
                                    },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .background(backgroundColor)
                                        .clickable {
                                            // Only marks the selection and highlights the row.
                                            // Students load when the top button is pressed.
                                            idAsignaturaSeleccionada = asignatura.id_asignat
                                        },
                                    colors = ListItemDefaults.colors(containerColor = Color.Transparent)
                                )
                            }
                        }
                    }else {
                        // Shown whenever the subject list is empty: while loading, after a failed
                        // load, or after an empty reply.
                        CircularProgressIndicator(
                            modifier = Modifier
                                .size(40.dp)
                                .align(Alignment.CenterHorizontally)
                        )
                        // Empty until a load fails, so nothing shows under the spinner while the
                        // first request runs.
                        Text(mensajeDialogo, color = MaterialTheme.colorScheme.error)
                    }
                } else {

                    // Remembered inside this branch, so it starts again at "" each time the
                    // student view is entered.
                    var idAsignaturaSelec by remember { mutableStateOf("")}

                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        elevation = CardDefaults.cardElevation(4.dp)
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text(
                                text = buildAnnotatedString {
                                    withStyle(
                                        style = SpanStyle(fontWeight = FontWeight.Bold)
                                    ) {
                                        append("Clase seleccionada: ")
                                    }

                                    // Falls back to "Desconocida" when no loaded subject has the
                                    // selected id.
                                    val nombre = asignaturas.find {
                                        it.id_asignat == idAsignaturaSeleccionada
                                    }?.asignatura ?: "Desconocida"

                                    append(nombre)
                                },
                                style = MaterialTheme.typography.titleMedium,
                                color = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.padding(bottom = 8.dp)
                            )

                            Text(
                                text = "Datos generales",
                                style = MaterialTheme.typography.titleSmall
                            )

                            Text(
                                text = "Id. institución: $idInstitucion",
                                style = MaterialTheme.typography.bodyMedium
                            )

                            Text(
                                text = "Id. asignatura: $idAsignaturaSeleccionada",
                                style = MaterialTheme.typography.bodyMedium
                            )

                            // Written during composition, before the check below reads it in the
                            // same pass, so the check compares the selected id as text with
                            // codigoAsignaturaRegistra.
                            idAsignaturaSelec=idAsignaturaSeleccionada.toString()
                        }
                    }

                    Spacer(Modifier.height(8.dp))

                    Text(
                        text = "Selecciona las clases asistidas",
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(bottom = 8.dp),
                        color = MaterialTheme.colorScheme.primary
                    )
                    // Shows the warning only when the selected id and the id the students were
                    // loaded for differ.
                    if(idAsignaturaSelec!=codigoAsignaturaRegistra){
                        Text(
                            text = "Esta vista pertenece a otra clase.Use el boton\n para verificar la clase seleccionada.",
                            style = MaterialTheme.typography.bodySmall,

                            color = MaterialTheme.colorScheme.error
                        )
                    }

                    // Abre el diálogo de confirmación para registrar la asistencia
                    Button(
                        onClick = {
                            mensajeDialogo = "Registrar asistencia"
                            mostrarDialogo = true
                        }
                    ) {
                        Text("Registrar asistencia")
                    }

                    // Keyed by codigo, so each student's codigo must be unique in the reply, or
                    // LazyColumn throws.
                    LazyColumn {
                        // Each row reads actualEstudiante.asistencia, so only that row recomposes
                        // when its checkbox changes.
                        items(estudiantes, key = { it.codigo}) { actualEstudiante ->
                            ListItem(
                                headlineContent = {
                                    Text(
                                        text = "${actualEstudiante.nombre} ${actualEstudiante.apellido}",
                                        style = MaterialTheme.typography.titleSmall,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                },
                                supportingContent = {
                                    if (actualEstudiante.asistencia.value) {
                                        Text(
                                            "Asistido",
                                            color = MaterialTheme.colorScheme.primary,
                                            fontSize = 10.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    } else {
                                        Text(
                                            "Inasistente",
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            fontSize = 10.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                },
                                trailingContent = {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        // Writes straight into the student's MutableState. The
                                        // dialog's count and the POST both read these same states.
                                        Checkbox(
                                            checked = actualEstudiante.asistencia.value,
                                            onCheckedChange = { actualEstudiante.asistencia.value = it }
                                        )
                                        Text("Asistido")
                                    }
                                },
                                leadingContent = {
                                    Icon(
                                        imageVector = Icons.Outlined.School,
                                        contentDescription = "Estudiante"
                                    )
                                }
                            )
                        }
                    }

                }

            }
        }

        // Opened only by "Registrar asistencia". Dismissing it or pressing cancelar just closes
        // it, and the marks are kept.
        if (mostrarDialogo) {
            // On aceptar, each student becomes a RegistroAsistencia whose inasistencia inverts the
            // checkbox: checked sends 0, unchecked sends 1. The list is built before the coroutine
            // starts, so it captures the marks as they were when aceptar was pressed. With 10
            // students and 3 checked, three records carry 0 and seven carry 1, all tagged with
            // codigoAsignaturaRegistra.
            AlertDialog(
                onDismissRequest = { mostrarDialogo = false },
                confirmButton = {
                    TextButton(onClick = {
                        mostrarDialogo = false
                        val asistencia = estudiantes.map { est ->
                            // registrar la asistencia del estudiante usando una clase con la estructura de datos que se envía a la api de php
                            //se reciben los datos de la tabla  de este array
                            RegistroAsistencia(
                                id_asignat = codigoAsignaturaRegistra,
                                id_inst = idInstitucion,
                                documento = documento,
                                codigo = est.codigo,
                                inasistencia = if (est.asistencia.value) 0 else 1
                            )
                        }

                        scope.launch {
                            // Any exception in the request or in reading the reply ends in the
                            // catch below, never escaping the coroutine.
                            try {
                                val url = urlServidor + "/" + "API_APPMOVIL/gestionActividad.php"
                                val response: HttpResponse = client.post(url) {
                                    // The body has the shape {"estructura":"A","cursos":[record,
                                    // record, ...]}, with one record per student, in list order.
                                    setBody(buildJsonObject {
                                        put("estructura", "A")
                                        // Json.encodeToJsonElement needs a serializer for
                                        // RegistroAsistencia. If none is found it throws, and the
                                        // catch below reports it.
                                        put("cursos", JsonArray(asistencia.map { Json.encodeToJsonElement(it) })
                                        )  // usamos la variable tipo array para generar el envio de la structura
                                    })
                                    // With the JSON content type, the ContentNegotiation json
                                    // converter writes the JsonObject as the request body.
                                    contentType(ContentType.Application.Json)
                                }

                                // A non-200 reply is shown as an error snackbar.
                                if (response.status.value == 200) {
                                    // Read as raw text and parsed as a tree, because the reply's
                                    // keys are not fixed by a class.
                                    val cuerpoRespuesta = response.body<String>()
                                    val jsonServidor = Json { ignoreUnknownKeys = true }
                                    val jsonRespuesta: JsonElement = jsonServidor.parseToJsonElement(cuerpoRespuesta)
                                    // Throws if the reply is not a JSON object, for example a bare
                                    // array. The catch turns that into a snackbar.
                                    val jsonNodosPrimarios = jsonRespuesta.jsonObject // recorremos todo el arbol de nodos
                                    for ((nombreNodo, elements) in jsonNodosPrimarios) {
                                        // Each value must be a primitive. A nested object or array
                                        // makes jsonPrimitive throw, which also lands in the
                                        // catch. Snackbars already shown for earlier keys stay
                                        // shown.
                                        val valorNodo = elements.jsonPrimitive.content
                                        // Every key's value is shown as a snackbar, an "Error" key's
                                        // with that word before it; showSnackbar suspends, so
                                        // several keys show one after another.
                                        if (nombreNodo == "Error") {
                                            // For example, {"Error":"duplicado"} shows "Error:
                                            // duplicado", while {"mensaje":"Guardado"} shows just
                                            // "Guardado".
                                            snackbarHostState.showSnackbar("Error: $valorNodo")

                                        } else {
                                            // Mostrar mensaje de éxito con Snackbar
                                            snackbarHostState.showSnackbar(valorNodo)
                                        }
                                    }
                                } else {
                                    // Reports the HTTP status, for example "Error al registrar
                                    // asistencia: 500 Internal Server Error".
                                    snackbarHostState.showSnackbar("Error al registrar asistencia: ${response.status}")
                                }
                            } catch (e: Exception){
                                // Network or parsing failures are shown as a snackbar; the
                                // marks stay, so the registration can be sent again.
                                snackbarHostState.showSnackbar("Error al registrar asistencia: ${e.message}")
                            }
                        }
                    }) {
                        Text("aceptar")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { mostrarDialogo = false }) {
                        // Closes the dialog without sending anything.
                        Text("cancelar")
                    }
                },
                title = { Text(mensajeDialogo) },
                text = {
                    Text("Asistieron ${estudiantes.count { it.asistencia.value }} de ${estudiantes.size} estudiantes")
                }

            )
        }
    }

        /**
         * Both fields are non-null, so a subject without id_asignat or asignatura makes the whole
         * list fail to decode, and the load's catch reports it.
         */
        @Serializable
    data class Asignatura(val id_asignat: String, val asignatura: String)

    /**
     * All three fields are required. Extra fields in the reply are ignored by the client's Json
     * settings.
     */
    @Serializable
    data class Estudiante(val codigo: String, val nombre: String, val apellido: String)
//Esta clase agrega a los datos del estudiante un estado mutable (mutableStateOf) con su asistencia.
    data class EstudianteConAsistencia(
        val codigo: String,
        val nombre: String,
        val apellido: String,
        var asistencia: MutableState<Boolean> = mutableStateOf(false)
    )

    /**
     * Gets the students of one subject and hands them to onResult. It does not check the status
     * code: a reply that cannot be decoded as a list, or any request failure, is logged and
     * reported as an empty list. The caller treats an empty list as "go back to the subject list".
     */
    suspend fun cargarEstudiantes(
        client: HttpClient,
        urlServidor: String,
        idInstitucion: String,
        documento: String,
        idAsignatura: String,
        onResult: (List<Estudiante>) -> Unit
    ) {
        /**
         * Because onResult is called inside the try, an exception thrown by onResult itself also
         * leads to a second call, with emptyList().
         */
        try {
            //realiza un http get (cliente)--(Modelo)->envia los parametros para el
           //sistema servidor -> (procesa solicitud en el acceso a base de datos ) ->
            //Respuesta del servidor->(modelo)-> Cliente
            val response: HttpResponse = client.get("${urlServidor}/API_APPMOVIL/listadoEstudiantesAsignatura.php") {
                parameter("id_inst", idInstitucion)
                parameter("documento", documento)
                parameter("id_asignat", idAsignatura)
            }

            // convertir el json de la respuesta en la lista de estudiantes
            onResult(response.body<List<Estudiante>>())

        } catch (e: Exception) {
            // Printed to standard output only. The user sees no message, only the return to the
            // subject list.
            println("❌ Error al cargar estudiantes: ${e.message}")
            onResult(emptyList())
        }
    }

    /**
     * Loads the students of the chosen subject into listaEstudiantes, each one not yet marked as
     * attended (used by PantallaListaAsignatAsistenciaContent4).
     */
    suspend fun obtenerEstudiantes(
        client: HttpClient,
        ip: String,
        idAsignaturaSeleccionada: String,
        titulo: String,
        cargando: MutableState<Boolean>,
        listaEstudiantes: MutableState<MutableList<EstudianteConAsistencia>>,
        mostrarEstudiantes: MutableState<Boolean>
    ) {
        // ip is used as the server base URL. The screen's own idInstitucion and documento are
        // sent, and a failed load sets listaEstudiantes to an empty list.
        cargarEstudiantes(client, ip, idInstitucion, documento, idAsignaturaSeleccionada) { lista ->
            listaEstudiantes.value = lista.map { EstudianteConAsistencia(it.codigo, it.nombre, it.apellido) }.toMutableList()
        }
    }

}
