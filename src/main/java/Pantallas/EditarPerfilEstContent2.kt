/*
 * Renders a profile editing form for the signed-in user and saves the changes. On first
 * composition a one-time effect reads the user type from the data store, fetches the matching
 * profile from the server and writes its fields into the MutableState holders supplied by the
 * caller. The text fields render from those same holders, so fetched values appear through
 * recomposition. Only the user and password fields accept input. The save button validates the
 * states and either sends a PUT, chosen again by user type, or hands students to actualizarPerfil.
 * Results come back through responseMessage and mostrarDialogo, which drive the message text and
 * the confirmation dialog.
 */
package Pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.Navigator
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The form's state lives outside this class: every MutableState is passed in, so the caller owns
 * it and keeps the values across recreations of this object, while this class only reads and
 * writes it through the EditarPerfilEst accessors.
 */
internal class EditarPerfilEstContent2(
    private val client: HttpClient,
    private val scope: CoroutineScope,
    private val navigator: Navigator,
    private val ip: String,
    private val codigo: MutableState<String>,
    private val documento: MutableState<String>,
    private val nombre: MutableState<String>,
    private val apellido: MutableState<String>,
    private val telefono: MutableState<String>,
    private val email: MutableState<String>,
    private val usuario: MutableState<String>,
    private val clave: MutableState<String>,
    private val responseMessage: MutableState<String>,
    private val mostrarDialogo: MutableState<Boolean>,
) {
    /**
     * Declared as operator invoke so an instance can be called like a composable function with the
     * scaffold's padding; the modifier applies those insets first and then a fixed 16 dp margin
     * inside them.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // EFECTO PARA CARGAR DATOS AL INICIAR
            LaunchedEffect(true) {
                // The constant key means the effect starts once when the Column enters composition
                // and is not restarted by later recompositions. Any exception from the data store
                // read or the fetch is caught below and turned into the on-screen message instead
                // of escaping the effect.
                try {
                    // A missing stored type becomes an empty string before parsing, so
                    // TipoUsuario.fromString decides what an empty value maps to; any result other
                    // than the four handled types falls into the else branch.
                    val tipo = TipoUsuario.fromString(dataStore.getFirstData(DataConstants.TIPO_USUARIO) ?: "")
                    when (tipo) {
                        TipoUsuario.ADMINISTRADOR, TipoUsuario.SUPERVISOR -> {
                            // Administrators and supervisors share one endpoint and one response
                            // type. A null result from getById leaves every field as it was and
                            // writes no message. Each nullable server field is replaced by an
                            // empty string, so the text fields always receive a String.
                            getById<ResponseAdminSup>(
                                client,
                                "$ip/Crecimiento/Administrador/PerfilAdminSup",
                            )?.let { admin ->
                                EditarPerfilEst.setCodigo(codigo, admin.Codigo ?: "")
                                EditarPerfilEst.setDocumento(documento, admin.Documento ?: "")
                                EditarPerfilEst.setNombre(nombre, admin.Nombre ?: "")
                                EditarPerfilEst.setApellido(apellido, admin.Apellido ?: "")
                                EditarPerfilEst.setTelefono(telefono, admin.Telefono ?: "")
                                EditarPerfilEst.setEmail(email, admin.Email ?: "")
                                EditarPerfilEst.setUsuario(usuario, admin.Usuario ?: "")
                            }
                        }

                        // Monitors follow the same pattern with ResponseMonitor and copy the same
                        // seven fields, codigo included, from the response.
                        TipoUsuario.MONITOR -> {
                            getById<ResponseMonitor>(
                                client,
                                "$ip/Crecimiento/Administrador/PerfilMonitor",
                            )?.let { monitor ->
                                EditarPerfilEst.setCodigo(codigo, monitor.Codigo ?: "")
                                EditarPerfilEst.setDocumento(documento, monitor.Documento ?: "")
                                EditarPerfilEst.setNombre(nombre, monitor.Nombre ?: "")
                                EditarPerfilEst.setApellido(apellido, monitor.Apellido ?: "")
                                EditarPerfilEst.setTelefono(telefono, monitor.Telefono ?: "")
                                EditarPerfilEst.setEmail(email, monitor.Email ?: "")
                                EditarPerfilEst.setUsuario(usuario, monitor.Usuario ?: "")
                            }
                        }

                        // PADRE_FAMILIA users follow the same pattern with ResponsePadreF; here
                        // too codigo is overwritten with the server's value.
                        TipoUsuario.PADRE_FAMILIA -> {
                            getById<ResponsePadreF>(
                                client,
                                "$ip/Crecimiento/Administrador/PerfilPF",
                            )?.let { padre ->
                                EditarPerfilEst.setCodigo(codigo, padre.Codigo ?: "")
                                EditarPerfilEst.setDocumento(documento, padre.Documento ?: "")
                                EditarPerfilEst.setNombre(nombre, padre.Nombre ?: "")
                                EditarPerfilEst.setApellido(apellido, padre.Apellido ?: "")
                                EditarPerfilEst.setTelefono(telefono, padre.Telefono ?: "")
                                EditarPerfilEst.setEmail(email, padre.Email ?: "")
                                EditarPerfilEst.setUsuario(usuario, padre.Usuario ?: "")
                            }
                        }

                        // Unlike the other branches, the student request sends the current codigo
                        // state as a query parameter, so whatever the caller put in codigo before
                        // composition selects the profile. Codigo itself is not overwritten, and
                        // this is the only branch that also loads clave.
                        TipoUsuario.ESTUDIANTE -> {
                            getById<EditarPerfilEst.Perfil>(
                                client,
                                "$ip/API_APPMOVIL/perfilEst.php?codigo=${EditarPerfilEst.getCodigo(codigo)}",
                            )?.let { est ->
                                EditarPerfilEst.setDocumento(documento, est.documento)
                                EditarPerfilEst.setNombre(nombre, est.nombre)
                                EditarPerfilEst.setApellido(apellido, est.apellido)
                                EditarPerfilEst.setTelefono(telefono, est.telefono)
                                EditarPerfilEst.setEmail(email, est.email)
                                EditarPerfilEst.setUsuario(usuario, est.usuario)
                                EditarPerfilEst.setClave(clave, est.clave)
                            }
                        }

                        else -> {
                            // Reached for any type other than the four handled ones; the fields
                            // keep whatever values the states already held.
                            EditarPerfilEst.setResponseMessage(responseMessage, "Tipo de usuario no válido")
                        }
                    }
                } catch (e: Exception) {
                    // The exception message is shown after "Error: "; when the message is null,
                    // string templating renders it as "Error: null".
                    EditarPerfilEst.setResponseMessage(responseMessage, "Error: ${e.message}")
                }
            }

            // TITULO
            Text(
                text = "Editar Perfil",
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                color = Color.Blue,
            )
            Spacer(modifier = Modifier.height(16.dp))

            // CAMPOS DE FORMULARIO
            // Solo usuario y clave se pueden editar; los demás campos se muestran deshabilitados
            OutlinedTextField(
                value = EditarPerfilEst.getDocumento(documento),
                onValueChange = { newValue: String ->
                    EditarPerfilEst.setDocumento(documento, newValue)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                label = { Text("Documento") },
            )
            // Codigo is shown but disabled; for students it is the value the load effect sent to
            // the server to pick the profile.
            OutlinedTextField(
                value = EditarPerfilEst.getCodigo(codigo),
                onValueChange = { newValue: String ->
                    EditarPerfilEst.setCodigo(codigo, newValue)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                label = { Text("Codigo") },
            )
            OutlinedTextField(
                value = EditarPerfilEst.getNombre(nombre),
                onValueChange = { newValue: String ->
                    EditarPerfilEst.setNombre(nombre, newValue)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                label = { Text("Nombre") },
            )
            OutlinedTextField(
                value = EditarPerfilEst.getApellido(apellido),
                onValueChange = { newValue: String ->
                    EditarPerfilEst.setApellido(apellido, newValue)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                label = { Text("Apellido") },
            )
            // Telefono and email are disabled, yet saveProfile still requires them to be
            // non-blank, so a profile loaded with an empty phone or email cannot be saved from
            // this screen.
            OutlinedTextField(
                value = EditarPerfilEst.getTelefono(telefono),
                onValueChange = { newValue: String ->
                    EditarPerfilEst.setTelefono(telefono, newValue)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                label = { Text("Telefono") },
            )
            OutlinedTextField(
                value = EditarPerfilEst.getEmail(email),
                onValueChange = { newValue: String ->
                    EditarPerfilEst.setEmail(email, newValue)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                label = { Text("Email") },
            )
            // Edits to usuario go straight into the shared state, which is what saveProfile reads
            // when the button is pressed.
            OutlinedTextField(
                value = EditarPerfilEst.getUsuario(usuario),
                onValueChange = { newValue: String ->
                    EditarPerfilEst.setUsuario(usuario, newValue)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Usuario") },
            )
            // remember keeps showPassword across recompositions; it starts false, so the
            // transformation below masks the password.
            val showPassword = remember { mutableStateOf(false) }
            // The password keyboard type only changes the on-screen keyboard; the masking itself
            // comes from visualTransformation, which switches to no transformation when
            // showPassword is true.
            androidx.compose.material3.OutlinedTextField(
                value = EditarPerfilEst.getClave(clave),
                onValueChange = { inputText: String ->
                    EditarPerfilEst.setClave(
                        clave,
                        inputText,
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Clave") },
                visualTransformation = if (showPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            )

            // BOTONES ACCION
            Spacer(modifier = Modifier.height(16.dp))
            // The click only starts the save. saveProfile validates synchronously and launches the
            // network call on the caller's scope, so the handler returns at once and the results
            // arrive later through responseMessage and mostrarDialogo.
            Button(
                onClick = {
                    saveProfile(
                        scope,
                        nombre,
                        apellido,
                        telefono,
                        email,
                        usuario,
                        clave,
                        responseMessage,
                        client,
                        ip,
                        documento,
                        codigo,
                    )
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    text = "GUARDAR CAMBIOS",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                )
            }
            // Pops this screen from the Voyager navigator without saving; any edits stay in the
            // caller-owned states.
            Button(
                onClick = {
                    navigator.pop()
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    text = "VOLVER",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                )
            }

            // MENSAJE DE RESPUESTA
            if (EditarPerfilEst.getResponseMessage(responseMessage).isNotBlank()) {
                // A blank message, including one made only of whitespace, hides this text
                // entirely, so clearing responseMessage removes it from the layout.
                Text(
                    text = EditarPerfilEst.getResponseMessage(responseMessage),
                    color = Color.DarkGray,
                    modifier = Modifier.padding(top = 16.dp),
                )
            }
            Spacer(modifier = Modifier.height(24.dp))
        }

        // DIALOGO DE ALERTA
        if (EditarPerfilEst.getMostrarDialogo(mostrarDialogo)) {
            // The dialog sits outside the Column, so it is not laid out inside the form. It
            // appears whenever mostrarDialogo is true, and both dismissing and pressing Continuar
            // set it back to false, which removes it on the next recomposition.
            AlertDialog(
                onDismissRequest = { EditarPerfilEst.setMostrarDialogo(mostrarDialogo, false) },
                confirmButton = {
                    Button(
                        onClick = { EditarPerfilEst.setMostrarDialogo(mostrarDialogo, false) },
                    ) {
                        Text("Continuar", color = Color.White)
                    }
                },
                title = {
                    Text(
                        text = "Perfil Actualizado",
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                },
                text = {
                    Text(
                        text = "Los cambios se guardaron correctamente",
                        fontSize = 16.sp,
                    )
                },
            )
        }
    }

    /**
     * The parameters have the same names as the class fields and shadow them inside the body;
     * mostrarDialogo is not passed, so the class field is used for it.
     */
    private fun saveProfile(
        scope: CoroutineScope,
        nombre: MutableState<String>,
        apellido: MutableState<String>,
        telefono: MutableState<String>,
        email: MutableState<String>,
        usuario: MutableState<String>,
        clave: MutableState<String>,
        responseMessage: MutableState<String>,
        client: HttpClient,
        ip: String,
        documento: MutableState<String>,
        codigo: MutableState<String>,
    ) {
        // Only the six fields that build ProfileData are checked; documento and codigo are not.
        // For example, usuario "ana" with a clave of two spaces fails, because isNotBlank is false
        // for whitespace, and no request is sent.
        if (EditarPerfilEst.getNombre(nombre).isNotBlank() &&
            EditarPerfilEst.getApellido(apellido).isNotBlank() &&
            EditarPerfilEst.getTelefono(telefono).isNotBlank() &&
            EditarPerfilEst.getEmail(email).isNotBlank() &&
            EditarPerfilEst.getUsuario(usuario).isNotBlank() &&
            EditarPerfilEst.getClave(clave).isNotBlank()
        ) {
            // The work runs in the caller's scope, so cancelling that scope cancels a save in
            // progress. The field values are read inside the coroutine, at the moment it runs.
            scope.launch {
                try {
                    // The base payload leaves out Documento and Codigo; each non-student branch
                    // below adds them with copy, which leaves this instance unchanged.
                    val profileData = ProfileData(
                        Nombre = EditarPerfilEst.getNombre(nombre),
                        Apellido = EditarPerfilEst.getApellido(apellido),
                        Telefono = EditarPerfilEst.getTelefono(telefono),
                        Email = EditarPerfilEst.getEmail(email),
                        Usuario = EditarPerfilEst.getUsuario(usuario),
                        Clave = EditarPerfilEst.getClave(clave),
                    )
                    // The user type is read from the data store again at save time rather than
                    // reused from the load effect, so the endpoint follows whatever type is stored
                    // when the button is pressed.
                    val response =
                        when (TipoUsuario.fromString(dataStore.getFirstData(DataConstants.TIPO_USUARIO) ?: "")) {
                            // Each non-student branch sends a PUT to its own endpoint with the
                            // same payload shape and expects a ResponseMessage body.
                            TipoUsuario.ADMINISTRADOR, TipoUsuario.SUPERVISOR ->
                                put<ResponseMessage>(
                                    client,
                                    "$ip/Crecimiento/Administrador/ActPerfilAdmiSupr",
                                    profileData.copy(
                                        Documento = EditarPerfilEst.getDocumento(documento),
                                        Codigo = EditarPerfilEst.getCodigo(codigo),
                                    ),
                                )

                            TipoUsuario.MONITOR ->
                                put<ResponseMessage>(
                                    client,
                                    "$ip/Crecimiento/Monitor/ActPerfilMon",
                                    profileData.copy(
                                        Documento = EditarPerfilEst.getDocumento(documento),
                                        Codigo = EditarPerfilEst.getCodigo(codigo),
                                    ),
                                )

                            TipoUsuario.PADRE_FAMILIA ->
                                put<ResponseMessage>(
                                    client,
                                    "$ip/Crecimiento/Padre/ActPerfilPadrF",
                                    profileData.copy(
                                        Documento = EditarPerfilEst.getDocumento(documento),
                                        Codigo = EditarPerfilEst.getCodigo(codigo),
                                    ),
                                )

                            // The app's own student save (ActualizarPerfil.kt) writes the message itself.
                            TipoUsuario.ESTUDIANTE -> return@launch actualizarPerfil(
                                client, ip, documento, codigo, nombre, apellido,
                                telefono, email, usuario, clave, responseMessage,
                            )

                            else -> null
                        }
                    // A non-null response shows the server's message and opens the confirmation
                    // dialog. A null response, such as the one from the else branch, writes the
                    // undetermined-type error instead and leaves the dialog closed.
                    response?.let {
                        EditarPerfilEst.setResponseMessage(responseMessage, it.message)
                        EditarPerfilEst.setMostrarDialogo(mostrarDialogo, true)
                    }
                        ?: run {
                            EditarPerfilEst.setResponseMessage(responseMessage, "Error: Tipo de usuario no determinado")
                        }
                } catch (e: Exception) {
                    // Exceptions from the store read, the PUT or the response handling end here.
                    // The dialog is not opened, so it appears only after a response is actually
                    // returned.
                    EditarPerfilEst.setResponseMessage(responseMessage, "Error: ${e.message}")
                }
            }
        } else {
            // Shown when any required field is blank; no coroutine is launched and the dialog
            // stays closed.
            EditarPerfilEst.setResponseMessage(responseMessage, "Todos los campos son obligatorios")
        }
    }
}
