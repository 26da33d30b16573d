/*
 * Builds a profile-edit screen that loads a student record over HTTP, lets the user change it, and
 * sends it back with a PUT. EditarPerfilProfeContent2 carries the client, coroutine scope,
 * navigator, base address and one MutableState per field, and the composable invoke extension
 * reads and writes those states. Because the caller owns the states, the values survive
 * recomposition. On first composition a GET fills the fields from a Student body, and the save
 * button sends a StudentRegDTO built from the same states. Load and save results both go into
 * responseMessage, which is drawn under the buttons.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import androidx.compose.runtime.LaunchedEffect

import cafe.adriel.voyager.navigator.Navigator

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Groups the dependencies and states so the screen can be invoked with only padding. documento
 * must already hold the record key before first composition, because both the GET and the PUT put
 * it in the URL path.
 */
internal class EditarPerfilProfeContent2(
    val client: HttpClient,
    val scope: CoroutineScope,
    val navigator: Navigator,
    val ip: String,
    val documento: MutableState<String>,
    val nombre: MutableState<String>,
    val apellido: MutableState<String>,
    val telefono: MutableState<String>,
    val email: MutableState<String>,
    val usuario: MutableState<String>,
    val clave: MutableState<String>,
    val responseMessage: MutableState<String>,
    val mostrarDialogo: MutableState<Boolean>
)

@Composable
internal operator fun EditarPerfilProfeContent2.invoke(paddingValues: PaddingValues) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // With a constant key the effect runs once each time the screen enters composition, not on
        // recomposition, and it is cancelled if the screen leaves. A non-success status or any
        // thrown exception only sets responseMessage and leaves the fields unchanged.
        LaunchedEffect(true) {
            try {
                val response = client.get("$ip/students/${documento.value}")
                if (response.status.isSuccess()) {
                    // body() converts the response into Student through the client's configured
                    // content conversion. A body that doesn't fit the class throws and lands in
                    // the catch below.
                    val student: Student = response.body()

                    documento.value = student.documento
                    nombre.value = student.nombre
                    apellido.value = student.apellido
                    telefono.value = student.telefono
                    email.value = student.correo
                    usuario.value = student.correo
                    clave.value = student.password

                } else {
                    responseMessage.value = "Error al cargar datos: ${response.status}"
                }
            } catch (e: Exception) {
                responseMessage.value = "Error: ${e.message}"
            }
        }

        Text("Editar Perfil Profesor", color = Color.Blue, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(16.dp))

        // Disabled, so the value used as the path key for the save request cannot be edited here.
        OutlinedTextField(
            value = documento.value,
            onValueChange = { documento.value = it },
            label = { Text("Documento") },
            modifier = Modifier.fillMaxWidth(),
            enabled = false
        )

        OutlinedTextField(
            value = nombre.value,
            onValueChange = { nombre.value = it },
            label = { Text("Nombre") },
            modifier = Modifier.fillMaxWidth()
        )

        OutlinedTextField(
            value = apellido.value,
            onValueChange = { apellido.value = it },
            label = { Text("Apellido") },
            modifier = Modifier.fillMaxWidth()
        )

        OutlinedTextField(
            value = telefono.value,
            onValueChange = { telefono.value = it },
            label = { Text("Teléfono") },
            modifier = Modifier.fillMaxWidth()
        )

        OutlinedTextField(
            value = email.value,
            onValueChange = { email.value = it },
            label = { Text("Correo") },
            modifier = Modifier.fillMaxWidth()
        )

        OutlinedTextField(
            value = usuario.value,
            onValueChange = { usuario.value = it },
            label = { Text("Usuario") },
            modifier = Modifier.fillMaxWidth()
        )

        // Remembered locally, unlike the other fields, so it resets whenever this composable
        // leaves composition.
        var passwordVisible by remember { mutableStateOf(false) }

        // The text is masked while passwordVisible is false, and the keyboard is requested in
        // password mode.
        androidx.compose.material3.OutlinedTextField(
            value = clave.value,
            onValueChange = { clave.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = {
                Text("Clave")
            },
            visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        )

        Spacer(modifier = Modifier.height(16.dp))



        // All six editable fields must be non-blank; documento is not checked. For example, nombre
        // = "   " is blank, so only the error message is set and no request is sent.
        Button(
            onClick = {
                if (nombre.value.isNotBlank() && apellido.value.isNotBlank() && telefono.value.isNotBlank() &&
                    email.value.isNotBlank() && usuario.value.isNotBlank() && clave.value.isNotBlank()
                ) {
                    // The coroutine belongs to the caller's scope, not to this composition, so a
                    // pending save keeps running after the screen is popped.
                    scope.launch {
                        try {
                            val response = client.put("$ip/students/${documento.value}") {
                                contentType(ContentType.Application.Json)

                                // Arguments follow StudentRegDTO's constructor order: the email
                                // state fills correo and clave fills password.
                                setBody(StudentRegDTO(documento.value,nombre.value, apellido.value, telefono.value, email.value, usuario.value, clave.value))
                            }
                            // On success only the message changes; the fields keep the values the
                            // user typed.
                            if (response.status.isSuccess()) {
                                responseMessage.value = "Datos Actualizados"
                            } else {
                                responseMessage.value = "Error al actualizar datos: ${response.status}"
                            }
                        } catch (e: Exception) {
                            responseMessage.value = "Error: ${e.message}"
                        }
                    }
                } else {
                    responseMessage.value = "Todos los campos son obligatorios"
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Guardar Cambios")
        }

        // pop() returns to the previous screen and does not cancel a save already launched in
        // scope.
        Button(
            onClick = {
                navigator.pop()
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Atrás")
        }


        // Hidden while blank. Load and save share this state, so whichever result arrives last
        // replaces the earlier one.
        if (responseMessage.value.isNotBlank()) {
            Text(
                text = responseMessage.value,
                modifier = Modifier.padding(top = 16.dp),
                color = Color.DarkGray
            )
        }

        Spacer(modifier = Modifier.height(24.dp))
    }

    /**
     * Drawn outside the Column and shown only while mostrarDialogo is true. Dismissing the dialog
     * and pressing Aceptar both reset it to false.
     */
    if (mostrarDialogo.value) {
        AlertDialog(
            onDismissRequest = { mostrarDialogo.value = false },
            confirmButton = {
                androidx.compose.material.Button(onClick = {
                    mostrarDialogo.value = false
                }) {
                    Text("Aceptar")
                }
            },
            title = { Text("Actualización de Datos") },
            text = { Text("Los datos se actualizaron con éxito. Por favor, inicia sesión de nuevo.") }
        )
    }
}

/**
 * Shape of the GET response body. It has no usuario property, so the load fills that field from
 * correo instead.
 */
@kotlinx.serialization.Serializable
internal data class Student(
    val documento: String,
    val nombre: String,
    val apellido: String,
    val telefono: String,
    val correo: String,
    val password: String
)

/**
 * Payload of the PUT request. It carries usuario in addition to the fields that Student has.
 */
@kotlinx.serialization.Serializable
internal data class StudentRegDTO(
    val documento: String,
    val nombre: String,
    val apellido: String,
    val telefono: String,
    val correo: String,
    val usuario: String,
    val password: String
)
