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

internal class EditarPerfilEstContent2(
    private val client: HttpClient,
    private val scope: CoroutineScope,
    private val navigator: Navigator,
    private val ip: String,
    private val codigoDelegate: MutableState<String>,
    private val documentoDelegate: MutableState<String>,
    private val nombreDelegate: MutableState<String>,
    private val apellidoDelegate: MutableState<String>,
    private val telefonoDelegate: MutableState<String>,
    private val emailDelegate: MutableState<String>,
    private val usuarioDelegate: MutableState<String>,
    private val claveDelegate: MutableState<String>,
    private val responseMessageDelegate: MutableState<String>,
    private val mostrarDialogoDelegate: MutableState<Boolean>,
) {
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
                try {
                    val tipo = TipoUsuario.fromString(dataStore.getFirstData(DataConstants.TIPO_USUARIO) ?: "")
                    when (tipo) {
                        TipoUsuario.ADMINISTRADOR, TipoUsuario.SUPERVISOR -> {
                            getById<ResponseAdminSup>(
                                client,
                                "$ip/Crecimiento/Administrador/PerfilAdminSup",
                            )?.let { admin ->
                                EditarPerfilEst.setCodigo(codigoDelegate, admin.Codigo ?: "")
                                EditarPerfilEst.setDocumento(documentoDelegate, admin.Documento ?: "")
                                EditarPerfilEst.setNombre(nombreDelegate, admin.Nombre ?: "")
                                EditarPerfilEst.setApellido(apellidoDelegate, admin.Apellido ?: "")
                                EditarPerfilEst.setTelefono(telefonoDelegate, admin.Telefono ?: "")
                                EditarPerfilEst.setEmail(emailDelegate, admin.Email ?: "")
                                EditarPerfilEst.setUsuario(usuarioDelegate, admin.Usuario ?: "")
                            }
                        }

                        TipoUsuario.MONITOR -> {
                            getById<ResponseMonitor>(
                                client,
                                "$ip/Crecimiento/Administrador/PerfilMonitor",
                            )?.let { monitor ->
                                EditarPerfilEst.setCodigo(codigoDelegate, monitor.Codigo ?: "")
                                EditarPerfilEst.setDocumento(documentoDelegate, monitor.Documento ?: "")
                                EditarPerfilEst.setNombre(nombreDelegate, monitor.Nombre ?: "")
                                EditarPerfilEst.setApellido(apellidoDelegate, monitor.Apellido ?: "")
                                EditarPerfilEst.setTelefono(telefonoDelegate, monitor.Telefono ?: "")
                                EditarPerfilEst.setEmail(emailDelegate, monitor.Email ?: "")
                                EditarPerfilEst.setUsuario(usuarioDelegate, monitor.Usuario ?: "")
                            }
                        }

                        TipoUsuario.PADRE_FAMILIA -> {
                            getById<ResponsePadreF>(
                                client,
                                "$ip/Crecimiento/Administrador/PerfilPF",
                            )?.let { padre ->
                                EditarPerfilEst.setCodigo(codigoDelegate, padre.Codigo ?: "")
                                EditarPerfilEst.setDocumento(documentoDelegate, padre.Documento ?: "")
                                EditarPerfilEst.setNombre(nombreDelegate, padre.Nombre ?: "")
                                EditarPerfilEst.setApellido(apellidoDelegate, padre.Apellido ?: "")
                                EditarPerfilEst.setTelefono(telefonoDelegate, padre.Telefono ?: "")
                                EditarPerfilEst.setEmail(emailDelegate, padre.Email ?: "")
                                EditarPerfilEst.setUsuario(usuarioDelegate, padre.Usuario ?: "")
                            }
                        }

                        TipoUsuario.ESTUDIANTE -> {
                            getById<EditarPerfilEst.Perfil>(
                                client,
                                "$ip/API_APPMOVIL/perfilEst.php?codigo=${EditarPerfilEst.getCodigo(codigoDelegate)}",
                            )?.let { est ->
                                EditarPerfilEst.setDocumento(documentoDelegate, est.documento)
                                EditarPerfilEst.setNombre(nombreDelegate, est.nombre)
                                EditarPerfilEst.setApellido(apellidoDelegate, est.apellido)
                                EditarPerfilEst.setTelefono(telefonoDelegate, est.telefono)
                                EditarPerfilEst.setEmail(emailDelegate, est.email)
                                EditarPerfilEst.setUsuario(usuarioDelegate, est.usuario)
                                EditarPerfilEst.setClave(claveDelegate, est.clave)
                            }
                        }

                        else -> {
                            EditarPerfilEst.setResponseMessage(responseMessageDelegate, "Tipo de usuario no válido")
                        }
                    }
                } catch (e: Exception) {
                    EditarPerfilEst.setResponseMessage(responseMessageDelegate, "Error: ${e.message}")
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
                value = EditarPerfilEst.getDocumento(documentoDelegate),
                onValueChange = { newValue: String ->
                    EditarPerfilEst.setDocumento(documentoDelegate, newValue)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                label = { Text("Documento") },
            )
            OutlinedTextField(
                value = EditarPerfilEst.getCodigo(codigoDelegate),
                onValueChange = { newValue: String ->
                    EditarPerfilEst.setCodigo(codigoDelegate, newValue)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                label = { Text("Codigo") },
            )
            OutlinedTextField(
                value = EditarPerfilEst.getNombre(nombreDelegate),
                onValueChange = { newValue: String ->
                    EditarPerfilEst.setNombre(nombreDelegate, newValue)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                label = { Text("Nombre") },
            )
            OutlinedTextField(
                value = EditarPerfilEst.getApellido(apellidoDelegate),
                onValueChange = { newValue: String ->
                    EditarPerfilEst.setApellido(apellidoDelegate, newValue)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                label = { Text("Apellido") },
            )
            OutlinedTextField(
                value = EditarPerfilEst.getTelefono(telefonoDelegate),
                onValueChange = { newValue: String ->
                    EditarPerfilEst.setTelefono(telefonoDelegate, newValue)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                label = { Text("Telefono") },
            )
            OutlinedTextField(
                value = EditarPerfilEst.getEmail(emailDelegate),
                onValueChange = { newValue: String ->
                    EditarPerfilEst.setEmail(emailDelegate, newValue)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                label = { Text("Email") },
            )
            OutlinedTextField(
                value = EditarPerfilEst.getUsuario(usuarioDelegate),
                onValueChange = { newValue: String ->
                    EditarPerfilEst.setUsuario(usuarioDelegate, newValue)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Usuario") },
            )
            val showPassword = remember { mutableStateOf(false) }
            androidx.compose.material3.OutlinedTextField(
                value = EditarPerfilEst.getClave(claveDelegate),
                onValueChange = { inputText: String ->
                    EditarPerfilEst.setClave(
                        claveDelegate,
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
            Button(
                onClick = {
                    saveProfile(
                        scope,
                        nombreDelegate,
                        apellidoDelegate,
                        telefonoDelegate,
                        emailDelegate,
                        usuarioDelegate,
                        claveDelegate,
                        responseMessageDelegate,
                        client,
                        ip,
                        documentoDelegate,
                        codigoDelegate,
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
            if (EditarPerfilEst.getResponseMessage(responseMessageDelegate).isNotBlank()) {
                Text(
                    text = EditarPerfilEst.getResponseMessage(responseMessageDelegate),
                    color = Color.DarkGray,
                    modifier = Modifier.padding(top = 16.dp),
                )
            }
            Spacer(modifier = Modifier.height(24.dp))
        }

        // DIALOGO DE ALERTA
        if (EditarPerfilEst.getMostrarDialogo(mostrarDialogoDelegate)) {
            AlertDialog(
                onDismissRequest = { EditarPerfilEst.setMostrarDialogo(mostrarDialogoDelegate, false) },
                confirmButton = {
                    Button(
                        onClick = { EditarPerfilEst.setMostrarDialogo(mostrarDialogoDelegate, false) },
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

    private fun saveProfile(
        scope: CoroutineScope,
        nombreDelegate: MutableState<String>,
        apellidoDelegate: MutableState<String>,
        telefonoDelegate: MutableState<String>,
        emailDelegate: MutableState<String>,
        usuarioDelegate: MutableState<String>,
        claveDelegate: MutableState<String>,
        responseMessageDelegate: MutableState<String>,
        client: HttpClient,
        ip: String,
        documentoDelegate: MutableState<String>,
        codigoDelegate: MutableState<String>,
    ) {
        if (EditarPerfilEst.getNombre(nombreDelegate).isNotBlank() &&
            EditarPerfilEst.getApellido(apellidoDelegate).isNotBlank() &&
            EditarPerfilEst.getTelefono(telefonoDelegate).isNotBlank() &&
            EditarPerfilEst.getEmail(emailDelegate).isNotBlank() &&
            EditarPerfilEst.getUsuario(usuarioDelegate).isNotBlank() &&
            EditarPerfilEst.getClave(claveDelegate).isNotBlank()
        ) {
            scope.launch {
                try {
                    val profileData = ProfileData(
                        Nombre = EditarPerfilEst.getNombre(nombreDelegate),
                        Apellido = EditarPerfilEst.getApellido(apellidoDelegate),
                        Telefono = EditarPerfilEst.getTelefono(telefonoDelegate),
                        Email = EditarPerfilEst.getEmail(emailDelegate),
                        Usuario = EditarPerfilEst.getUsuario(usuarioDelegate),
                        Clave = EditarPerfilEst.getClave(claveDelegate),
                    )
                    val response =
                        when (TipoUsuario.fromString(dataStore.getFirstData(DataConstants.TIPO_USUARIO) ?: "")) {
                            TipoUsuario.ADMINISTRADOR, TipoUsuario.SUPERVISOR ->
                                put<ResponseMessage>(
                                    client,
                                    "$ip/Crecimiento/Administrador/ActPerfilAdmiSupr",
                                    profileData.copy(
                                        Documento = EditarPerfilEst.getDocumento(documentoDelegate),
                                        Codigo = EditarPerfilEst.getCodigo(codigoDelegate),
                                    ),
                                )

                            TipoUsuario.MONITOR ->
                                put<ResponseMessage>(
                                    client,
                                    "$ip/Crecimiento/Monitor/ActPerfilMon",
                                    profileData.copy(
                                        Documento = EditarPerfilEst.getDocumento(documentoDelegate),
                                        Codigo = EditarPerfilEst.getCodigo(codigoDelegate),
                                    ),
                                )

                            TipoUsuario.PADRE_FAMILIA ->
                                put<ResponseMessage>(
                                    client,
                                    "$ip/Crecimiento/Padre/ActPerfilPadrF",
                                    profileData.copy(
                                        Documento = EditarPerfilEst.getDocumento(documentoDelegate),
                                        Codigo = EditarPerfilEst.getCodigo(codigoDelegate),
                                    ),
                                )

                            // The app's own student save (ActualizarPerfil.kt) writes the message itself.
                            TipoUsuario.ESTUDIANTE -> return@launch actualizarPerfil(
                                client, ip, documentoDelegate, codigoDelegate, nombreDelegate, apellidoDelegate,
                                telefonoDelegate, emailDelegate, usuarioDelegate, claveDelegate, responseMessageDelegate,
                            )

                            else -> null
                        }
                    response?.let {
                        EditarPerfilEst.setResponseMessage(responseMessageDelegate, it.message)
                        EditarPerfilEst.setMostrarDialogo(mostrarDialogoDelegate, true)
                    }
                        ?: run {
                            EditarPerfilEst.setResponseMessage(responseMessageDelegate, "Error: Tipo de usuario no determinado")
                        }
                } catch (e: Exception) {
                    EditarPerfilEst.setResponseMessage(responseMessageDelegate, "Error: ${e.message}")
                }
            }
        } else {
            EditarPerfilEst.setResponseMessage(responseMessageDelegate, "Todos los campos son obligatorios")
        }
    }
}
