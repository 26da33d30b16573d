/*
 * Builds the professor registration screen as a Voyager Screen that collects a document type and
 * seven text fields, then sends them to a server. The screen creates one Ktor HttpClient, gets the
 * server IP once, and passes both to the dropdown, which loads the document types, and to
 * enviarRegistro when Guardar is tapped. All form values live in remembered MutableState holders,
 * and the holders themselves are handed to the helper functions so those functions can read or
 * write them. The result and logout dialogs are shown only while their boolean flags are true.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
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
 * Builds all its state inside Content, so each time the screen enters composition it starts with
 * an empty form and a new HTTP client.
 */
class registro : Screen {
    @Composable
    override fun Content() {
        val mostrarDialogoResultado = remember { mutableStateOf(false) } // Estado para el modal de resultado
        val mensajeResultado = remember { mutableStateOf("") } // Mensaje dinámico del modal
        // IP dinámica del servidor
        val dirIp = remember { DirIp() }
        // DirIp, Url and the IP string are each remembered with no key, so obtenerIP runs once
        // while this screen stays composed and ip keeps that value afterwards.
        val url = remember { Url(dirIp) }
        val ip = remember { url.obtenerIP() }

        // ContentNegotiation with json() lets request and response bodies be converted with
        // kotlinx.serialization, which is what the @Serializable TipoDoc model needs.
        val client = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json()
                }
            }
        }
        // Since client is remembered, this effect's key never changes, so close() runs only when
        // the screen leaves composition.
        DisposableEffect(client) { onDispose { client.close() } }
        // Stays null until the user picks an option in the dropdown, so enviarRegistro can be
        // called with no document type selected.
        val idTipoDocSeleccionado = remember { mutableStateOf<Int?>(null) }

        // The fields are plain strings with no formatting or length checks here, and the holders
        // are passed as they are to enviarRegistro.
        val docu = remember { mutableStateOf("") }
        val nombre = remember { mutableStateOf("") }
        val apellido = remember { mutableStateOf("") }
        val tel = remember { mutableStateOf("") }
        val email = remember { mutableStateOf("") }
        val usuario = remember { mutableStateOf("") }
        val clave = remember { mutableStateOf("") }

        // ------------- navegacion---------------//
        val navigator = LocalNavigator.currentOrThrow
        // Coroutines launched in this scope are cancelled when Content leaves composition, which
        // is also when the client is closed.
        val scope = rememberCoroutineScope()

        // --------------------------------------
        val mostrarMenu = remember { mutableStateOf(false) }
        // Set from the top bar, because it is passed to ContenidoTopBar, and read below to show
        // the logout confirmation.
        val mostrarDialogo = remember { mutableStateOf(false) }
        // This list is not remembered, so every recomposition builds a new list and a new
        // PantallaAcercaApp instance.
        val menuOpciones = listOf(
            OpcionMenu("Acerca de la App", PantallaAcercaApp())
        )
        // -------------------todo lo que comprende la pantalla -------------------------------------------
        Scaffold(
            topBar = { ContenidoTopBar(mostrarMenu, menuOpciones, navigator, mostrarDialogo) }
        ) { padding ->

            //  Columna principal de la pantalla
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // titulo pantalla registro * *
                Text(
                    text = "Información Profesor",
                    style = TextStyle(
                        color = Color.Blue,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                        fontStyle = FontStyle.Italic
                    )
                )
                // -------------- campoTipoDocDesplegable ------------------------
                CampoTipoDocDesplegable(ip, client) { id ->
                    idTipoDocSeleccionado.value = id
                }

                // Each field writes every keystroke into its own state, and that recomposes the
                // column with the new text.
                OutlinedTextField( // ---------tF numero documento ---------------
                    value = docu.value,
                    onValueChange = { docu.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Documento identidad") }
                )
                OutlinedTextField( // ---------------nombre-----------
                    value = nombre.value,
                    onValueChange = { nombre.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Nombre") }
                )
                OutlinedTextField( // --------apellido
                    value = apellido.value,
                    onValueChange = { apellido.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Apellido") }
                )

                OutlinedTextField( // -------telefono
                    value = tel.value,
                    onValueChange = { tel.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Telefono") }
                )
                OutlinedTextField( // --------email tf
                    value = email.value,
                    onValueChange = { email.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Email") }
                )
                OutlinedTextField( ///------------ usuario-----------
                    value = usuario.value,
                    onValueChange = { usuario.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Usuario") }
                )
                OutlinedTextField( // ---------clave--------
                    value = clave.value,
                    onValueChange = { clave.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Clave") }
                )
                Spacer(Modifier.height(20.dp))

                // The click only launches a coroutine, so the UI thread is not blocked. Each tap
                // starts its own launch.
                Button( // ------------------ btn guardar ---------------------
                    onClick = {
                        scope.launch{
                            // Passes the holders and not their values, so enviarRegistro sees the
                            // field contents as they are when it runs. It gets mensajeResultado
                            // and mostrarDialogoResultado, which the result dialog below reads.
                            enviarRegistro(client, ip, idTipoDocSeleccionado, docu, nombre, apellido, tel, email, usuario, clave,mensajeResultado, mostrarDialogoResultado)
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(
                        text = "Guardar",
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFF068AD3)
                    )
                }
                Spacer(Modifier.height(24.dp))
                // Popping removes this screen, and that disposes the client and cancels scope.
                Button( // ----------------Btn Volver ---------------------------
                    onClick = {navigator.pop()},
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .fillMaxWidth(0.6f)
                ) {
                    Text("Volver")
                }
            }


            // ----------------------btn dialog ------------------------------
            if (mostrarDialogoResultado.value) { // Modal de resultado
                // Tapping outside the dialog clears the flag. BotonCerrarDialogo gets the same
                // flag holder and the message is shown through DialogoResultadoTexto.
                AlertDialog(
                    onDismissRequest = { mostrarDialogoResultado.value = false },
                    confirmButton = { BotonCerrarDialogo(mostrarDialogoResultado) },
                    title = { Text("Confirmar") },
                    text = { DialogoResultadoTexto(mensajeResultado) }
                )
            }

            // The title and text ask about logging out. What confirming does is left to
            // ContenidoConfirmarDialogo, which gets only the mostrarDialogo holder.
            if (mostrarDialogo.value) { // Modal de confirmación
                AlertDialog(
                    onDismissRequest = { mostrarDialogo.value = false },
                    confirmButton = { ContenidoConfirmarDialogo(mostrarDialogo) },
                    title = { Text("Cerrar sesión") },
                    text = { Text("¿Deseas cerrar sesión?") }
                )
            }
        }
    }

    // ------------------ FUNCION campoTipoDocDesplegable------------------------
    @Composable
    fun CampoTipoDocDesplegable(
        ip: String,
        client: HttpClient,
        onSeleccionado: (Int)->Unit )
    {
        // -------------- Estados visibles para el usuario mientras trabaja---
        val opciones = remember { mutableStateOf(emptyList<TipoDoc>()) }
        // Holds the label shown in the dropdown field and is passed to ContenidoDesplegable, which
        // can update it.
        val texto = remember { mutableStateOf("") }
        // Every expand-change request flips this flag, so a second tap on the box closes the menu
        // it opened.
        val expandido = remember { mutableStateOf(false) }

        // Keyed on Unit, so the document types load once when the dropdown enters composition. The
        // load does not rerun on recomposition, and it does not rerun if ip changes later. Until
        // it finishes, opciones is an empty list.
        LaunchedEffect(Unit) {
            // Gets the opciones holder itself, so the loaded list can be written straight into the
            // state the dropdown reads.
            cargarTiposDoc(client,ip, opciones)
        }
        // ----------Configuración de la caja desplegable----------------
        ExposedDropdownMenuBox(
            expanded = expandido.value,
            onExpandedChange = { expandido.value = !expandido.value },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp)
        ) {
            // onSeleccionado is passed through unchanged, so a selected id goes back to Content
            // and is stored in idTipoDocSeleccionado.
            ContenidoDesplegable(texto, expandido, opciones, onSeleccionado)
        }
    }

    // Modelos de datos
    @Serializable
    data class TipoDoc(val id_tipodoc: Int, val tipo_doc: String)

    /**
     * Groups a display name, an icon and a destination Screen for one navigation item.
     */
    data class ElementoUI(val nombre: String, val icono: ImageVector, val destino: Screen)
    /**
     * Pairs a menu label with the Screen it stands for, as in the single "Acerca de la App" entry
     * built in Content.
     */
    data class OpcionMenu(val etiqueta: String, val pantalla: Screen)
}
