/*
 * Provides shared pieces for the teacher (registro) and student (RegEstudiante) registration
 * screens. enviarRegistro and registrar both go through enviarCuenta, which posts to registro.php
 * and always shows the result dialog. They differ in tipo ("profe" or "est") and in whether
 * tipodoc or codigo is sent. cargarTiposDoc reads document types as RegEstudiante.TipoDoc. Its
 * overload and menuTiposDoc convert them to registro.TipoDoc so that ContenidoDesplegable can
 * serve both screens. Both top bars go through BarraRegistro, whose exit icon only opens the
 * sign-out confirmation.
 */
package Pantallas

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// Piezas de las pantallas de registro (registro: profesor, RegEstudiante: estudiante).

/** Envía una cuenta nueva a registro.php y muestra la respuesta del servidor en el diálogo. */
private suspend fun enviarCuenta(
    client: HttpClient, ip: String, mensajeResultado: MutableState<String>,
    mostrarDialogoResultado: MutableState<Boolean>, vararg campos: Pair<String, String>
) {
    // The whole try is an expression: the message becomes either the server's reply text or
    // "Error: ..." with the exception text.
    mensajeResultado.value = try {
        // Fields are appended in vararg order as a URL-encoded form body.
        client.submitForm(
            url = "$ip/API_APPMOVIL/registro.php",
            formParameters = parameters { campos.forEach { append(it.first, it.second) } }
        ).bodyAsText()
    } catch (e: Exception) {
        "Error: ${e.message}"
    }
    // Set after both success and failure, so the dialog always opens.
    mostrarDialogoResultado.value = true
}

/**
 * Sends a teacher account. A missing document type is sent as an empty tipodoc, and idTipoDoc 2 is
 * sent as "2".
 */
suspend fun enviarRegistro(
    client: HttpClient, ip: String, idTipoDoc: MutableState<Int?>, docu: MutableState<String>,
    nombre: MutableState<String>, apellido: MutableState<String>, tel: MutableState<String>,
    email: MutableState<String>, usuario: MutableState<String>, clave: MutableState<String>,
    mensajeResultado: MutableState<String>, mostrarDialogoResultado: MutableState<Boolean>
) = enviarCuenta(
    client, ip, mensajeResultado, mostrarDialogoResultado, "tipo" to "profe",
    "tipodoc" to (idTipoDoc.value?.toString() ?: ""), "documento" to docu.value, "nombre" to nombre.value,
    "apellido" to apellido.value, "telefono" to tel.value, "email" to email.value,
    "usuario" to usuario.value, "clave" to clave.value
)

/**
 * Sends a student account: codigo is sent in place of tipodoc, and the other fields match
 * enviarRegistro.
 */
suspend fun registrar(
    client: HttpClient, ip: String, docu: MutableState<String>, codigo: MutableState<String>,
    nombre: MutableState<String>, apellido: MutableState<String>, tel: MutableState<String>,
    email: MutableState<String>, usuario: MutableState<String>, clave: MutableState<String>,
    mensajeResultado: MutableState<String>, mostrarDialogoResultado: MutableState<Boolean>
) = enviarCuenta(
    client, ip, mensajeResultado, mostrarDialogoResultado, "tipo" to "est",
    "documento" to docu.value, "codigo" to codigo.value, "nombre" to nombre.value,
    "apellido" to apellido.value, "telefono" to tel.value, "email" to email.value,
    "usuario" to usuario.value, "clave" to clave.value
)

/** Tipos de documento de listarTipodoc.php: `{"success":true,"tipo_doc":[{id_tipodoc, tipo_doc}]}`. */
suspend fun cargarTiposDoc(client: HttpClient, ip: String): List<RegEstudiante.TipoDoc> = try {
    // A body that is not a JSON object throws here, and the catch turns that into an empty list.
    // The success flag is not checked.
    val json = Json.parseToJsonElement(client.get("$ip/API_APPMOVIL/listarTipodoc.php").bodyAsText()).jsonObject
    // A missing tipo_doc key gives an empty list. An entry without id_tipodoc or tipo_doc throws
    // at !!, which empties the whole result, not just that entry.
    json["tipo_doc"]?.jsonArray?.map {
        RegEstudiante.TipoDoc(it.jsonObject["id_tipodoc"]!!.jsonPrimitive.int, it.jsonObject["tipo_doc"]!!.jsonPrimitive.content)
    } ?: emptyList()
} catch (e: Exception) {
    // Callers cannot tell a failed request from a server with no document types, since both give
    // an empty list.
    emptyList()
}

/**
 * Replaces the state outright, so a failed load clears any earlier options.
 */
suspend fun cargarTiposDoc(client: HttpClient, ip: String, opciones: MutableState<List<registro.TipoDoc>>) {
    opciones.value = cargarTiposDoc(client, ip).map { registro.TipoDoc(it.id_tipodoc, it.tipo_doc) }
}

/** Confirma "¿Deseas cerrar sesión?": oculta el diálogo y cierra la sesión (PantallaCerrarSesion). */
@Composable
fun ContenidoConfirmarDialogo(mostrarDialogo: MutableState<Boolean>) {
    val navigator = LocalNavigator.currentOrThrow
    // The dialog is hidden before pushing PantallaCerrarSesion, so it is not left open on this
    // screen.
    TextButton(onClick = {
        mostrarDialogo.value = false
        navigator.push(PantallaCerrarSesion())
    }) {
        Text("Cerrar sesión")
    }
}

@Composable
fun DialogoResultadoTexto(mensajeResultado: MutableState<String>) {
    // Reading .value recomposes the text when the result message changes.
    Text(mensajeResultado.value)
}

/**
 * The field is read-only and changes only through a selection. Choosing an option shows its
 * tipo_doc text, closes the menu and passes id_tipodoc to onSeleccionado.
 */
@Composable
fun ExposedDropdownMenuBoxScope.ContenidoDesplegable(
    texto: MutableState<String>, expandido: MutableState<Boolean>,
    opciones: MutableState<List<registro.TipoDoc>>, onSeleccionado: (Int) -> Unit
) {
    OutlinedTextField(
        value = texto.value, onValueChange = {}, readOnly = true,
        label = { Text("Tipo de documento") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandido.value) },
        modifier = Modifier.menuAnchor().fillMaxWidth()
    )
    ExposedDropdownMenu(expanded = expandido.value, onDismissRequest = { expandido.value = false }) {
        opciones.value.forEach { op ->
            DropdownMenuItem(text = { Text(op.tipo_doc) }, onClick = {
                texto.value = op.tipo_doc
                expandido.value = false
                onSeleccionado(op.id_tipodoc)
            })
        }
    }
}

/**
 * Lets screens that hold RegEstudiante.TipoDoc values reuse the registro.TipoDoc dropdown.
 */
@Composable
fun ExposedDropdownMenuBoxScope.menuTiposDoc(
    expandido: MutableState<Boolean>, tiposDoc: List<RegEstudiante.TipoDoc>, onSeleccionado: (Int) -> Unit, textoSeleccionado: MutableState<String>
) {
    // Keyed on tiposDoc, so the converted state is rebuilt only when a list unequal to the
    // previous one arrives.
    val opciones = remember(tiposDoc) { mutableStateOf(tiposDoc.map { registro.TipoDoc(it.id_tipodoc, it.tipo_doc) }) }
    ContenidoDesplegable(textoSeleccionado, expandido, opciones, onSeleccionado)
}

/** Barra superior de registro: menú de opciones y salida (abre el diálogo de cierre). */
@Composable
fun ContenidoTopBar(
    mostrarMenu: MutableState<Boolean>, menuOpciones: List<registro.OpcionMenu>,
    navigator: Navigator, mostrarDialogo: MutableState<Boolean>
) = BarraRegistro("Registro", mostrarMenu, menuOpciones.map { it.etiqueta to it.pantalla }, navigator, mostrarDialogo)

@Composable
fun topBarContent(menuExpanded: Boolean, menuOptions: List<RegEstudiante.OpcionMenu>, navigator: Navigator, mostrarDialogo: MutableState<Boolean>) {
    // The menu flag comes as a plain value and keeps its own state here; the dialog's is shared with mainContent.
    val mostrarMenu = remember { mutableStateOf(menuExpanded) }
    // Labels and screens are turned into pairs, so both top bars can share BarraRegistro.
    BarraRegistro("Registro Estudiante", mostrarMenu, menuOptions.map { it.etiqueta to it.pantalla }, navigator, mostrarDialogo)
}

@Composable
private fun BarraRegistro(
    titulo: String, mostrarMenu: MutableState<Boolean>, opciones: List<Pair<String, cafe.adriel.voyager.core.screen.Screen>>,
    navigator: Navigator, mostrarDialogo: MutableState<Boolean>
) {
    // One bar serves both registration screens; only the title and the options change.
    TopAppBar(
        title = { Text(titulo, color = Color.White) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366)),
        actions = {
            IconButton(onClick = { mostrarMenu.value = true }) {
                Icon(Icons.Filled.MoreVert, contentDescription = "Opciones", tint = Color.White)
            }
            DropdownMenu(expanded = mostrarMenu.value, onDismissRequest = { mostrarMenu.value = false }) {
                // Each option closes the menu before pushing its screen.
                opciones.forEach { (etiqueta, pantalla) ->
                    DropdownMenuItem(text = { Text(etiqueta) }, onClick = {
                        mostrarMenu.value = false
                        navigator.push(pantalla)
                    })
                }
            }
            IconButton(onClick = { mostrarDialogo.value = true }) {
                // The exit icon only sets mostrarDialogo; the actual sign-out happens in
                // ContenidoConfirmarDialogo.
                Icon(Icons.Filled.ExitToApp, contentDescription = "Salir", tint = Color.White)
            }
        }
    )
}

/** Cuerpo de RegEstudiante: los campos viven en RegEstudianteContent2, que recibe su propio estado. */
@Composable
fun mainContent(
    paddingValues: PaddingValues, scope: CoroutineScope, client: HttpClient, navigator: Navigator,
    nombreEstudiante: String, apellidoPEstudiante: String, apellidoMEstudiante: String, generoEstudiante: String,
    fechaNacEstudiante: String, lugarNacEstudiante: String, nroDocEstudiante: String, celularEstudiante: String,
    ip: String, mensajeError: String, mostrarError: Boolean, mostrarDialogo: MutableState<Boolean>
) {
    // Creates eight empty field states once. Their positions match the order of
    // RegEstudianteContent2's parameters, so reordering them would swap fields.
    val campos = remember { List(8) { mutableStateOf("") } }
    // mensajeError and mostrarError seed only the initial values; later changes to those arguments
    // are ignored because remember has no key.
    val mensajeResultado = remember { mutableStateOf(mensajeError) }
    val mostrarDialogoResultado = remember { mutableStateOf(mostrarError) }
    // RegEstudianteContent2 returns a function, which is applied to the Scaffold padding.
    RegEstudianteContent2(
        scope, client, navigator, campos[0], campos[1], campos[2], campos[3], campos[4], campos[5], campos[6], campos[7],
        ip, mensajeResultado, mostrarDialogoResultado, mostrarDialogo
    )(paddingValues)
}
