/*
 * Sign-in screen. The button checks both fields locally and posts them as a form to login.php. On
 * estado ok it copies the account into ObjloginLogin and replaces the whole stack with the hub
 * chosen by tipo. Any other reply shows the server's mensaje, and a failed call shows a connection
 * message. Two text buttons push the teacher and student registration screens on top of this one.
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
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.forms.submitForm
import io.ktor.http.parameters
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

/** Sign-in: checks usuario and clave and opens the hub of the account's kind as the new root. */
class Login : Screen {
    /**
     * Only estado is required. Every other field defaults to empty, so a failed reply can carry
     * just estado and mensaje.
     */
    @Serializable
    data class RespuestaLogin(
        val estado: String,
        val mensaje: String = "",
        val tipo: String = "",
        val documento: String = "",
        val codigo: String = "",
        val nombre: String = ""
    )

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val ip = remember { Url(DirIp()).obtenerIP() }
        /**
         * json() uses the default Json settings, so a reply field that RespuestaLogin does not
         * declare makes body() throw, which lands in the catch below.
         */
        val client = remember { HttpClient { install(ContentNegotiation) { json() } } }
        val scope = rememberCoroutineScope()
        val usuario = remember { mutableStateOf("") }
        val clave = remember { mutableStateOf("") }
        /**
         * Empty means nothing is shown; a non-empty text appears in red under the button.
         */
        val mensaje = remember { mutableStateOf("") }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("AULA MÓVIL", color = Color.White, fontWeight = FontWeight.SemiBold) },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
                )
            }
        ) { padding ->
            Column(
                modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Text("Iniciar sesión", fontSize = 26.sp, fontWeight = FontWeight.Bold, color = Color(0xFF003366))
                Spacer(Modifier.height(16.dp))
                OutlinedTextField(
                    value = usuario.value,
                    onValueChange = { usuario.value = it },
                    label = { Text("Usuario") },
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = clave.value,
                    onValueChange = { clave.value = it },
                    label = { Text("Clave") },
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(16.dp))
                Button(
                    onClick = {
                        if (usuario.value.isBlank() || clave.value.isBlank()) {
                            mensaje.value = "Ingrese usuario y clave"
                            return@Button
                        }
                        scope.launch {
                            // The try is an expression. Its value becomes the shown message: the
                            // empty string on success, the server's mensaje on refusal, or the
                            // connection text on any exception.
                            mensaje.value = try {
                                // submitForm sends both fields URL-encoded in a POST body.
                                val respuesta: RespuestaLogin = client.submitForm(
                                    url = "$ip/API_APPMOVIL/login.php",
                                    formParameters = parameters {
                                        append("usuario", usuario.value)
                                        append("clave", clave.value)
                                    }
                                ).body()
                                if (respuesta.estado == "ok") {
                                    ObjloginLogin.tipo = respuesta.tipo
                                    ObjloginLogin.documento = respuesta.documento
                                    ObjloginLogin.codigo = respuesta.codigo
                                    ObjloginLogin.nombreContacto = respuesta.nombre
                                    // Cleared so that no institution chosen in an earlier session
                                    // stays selected.
                                    ObjloginLogin.idInstitucion = ""
                                    // replaceAll leaves the hub as the only screen, so back cannot
                                    // return to sign-in. A tipo other than admin, profe or est
                                    // opens nothing, yet the message is still cleared.
                                    when (respuesta.tipo) {
                                        "admin" -> navigator.replaceAll(Amdprofe())
                                        "profe" -> navigator.replaceAll(MamdSistema())
                                        "est" -> navigator.replaceAll(MamdSistemaEst())
                                    }
                                    ""
                                } else respuesta.mensaje
                            } catch (e: Exception) {
                                "No se pudo conectar con el servidor"
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Ingresar") }
                if (mensaje.value.isNotEmpty()) {
                    Text(mensaje.value, color = Color.Red, modifier = Modifier.padding(8.dp))
                }
                Spacer(Modifier.height(16.dp))
                // push keeps this screen below the registration form, so going back returns here.
                TextButton(onClick = { navigator.push(registro()) }) { Text("Registrarse como profesor") }
                TextButton(onClick = { navigator.push(RegEstudiante()) }) { Text("Registrarse como estudiante") }
            }
        }
    }
}
