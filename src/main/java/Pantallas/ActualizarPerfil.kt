/*
 * Sends a student's profile edits to a PHP endpoint as an HTTP PUT with a form-encoded body.
 * Values are read from Compose state holders, and the outcome goes back through responseMessage:
 * the server's reply text on success, or an error string. Both functions must be called from a
 * coroutine.
 */
package Pantallas

import io.ktor.client.HttpClient
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Parameters
import androidx.compose.runtime.MutableState

/**
 * This variant targets actualizarPerfilEst.php and is the only one that also sends codigo.
 */
suspend fun actualizarPerfil(
    client: HttpClient,
    ip: String,
    documento: MutableState<String>,
    codigo: MutableState<String>,
    nombre: MutableState<String>,
    apellido: MutableState<String>,
    telefono: MutableState<String>,
    email: MutableState<String>,
    usuario: MutableState<String>,
    clave: MutableState<String>,
    responseMessage: MutableState<String>
) {
    try {
        // The fields, the clave among them, go in a form body, not in the URL.
        val response: HttpResponse = client.put("$ip/API_APPMOVIL/actualizarPerfilEst.php") {
            // Each state's value is read once here, so edits made after the call starts do not
            // reach this request.
            setBody(FormDataContent(Parameters.build {
                append("documento", documento.value)
                append("codigo", codigo.value)
                append("nombre", nombre.value)
                append("apellido", apellido.value)
                append("telefono", telefono.value)
                append("email", email.value)
                append("usuario", usuario.value)
                append("clave", clave.value)
            }))
        }

        // Obtener el mensaje como texto del cuerpo de la respuesta
        responseMessage.value = response.bodyAsText()
    } catch (e: Exception) {
        // Manejar cualquier excepción que ocurra
        responseMessage.value = "Error actualizando: ${e.message}"
    }
}

/**
 * Same flow as actualizarPerfil, but without codigo and against actualizarPerfil.php. The two
 * names differ only in the case of the first letter.
 */
suspend fun ActualizarPerfil(
    client: HttpClient,
    ip: String,
    documento: MutableState<String>,
    nombre: MutableState<String>,
    apellido: MutableState<String>,
    telefono: MutableState<String>,
    email: MutableState<String>,
    usuario: MutableState<String>,
    clave: MutableState<String>,
    responseMessage: MutableState<String>
) {
    try {
        val response: HttpResponse = client.put("$ip/API_APPMOVIL/actualizarPerfil.php") {
            setBody(FormDataContent(Parameters.build {
                append("documento", documento.value)
                append("nombre", nombre.value)
                append("apellido", apellido.value)
                append("telefono", telefono.value)
                append("email", email.value)
                append("usuario", usuario.value)
                append("clave", clave.value)
            }))
        }
        // The reply text is stored as-is; the status code is not checked here.
        responseMessage.value = response.bodyAsText()
    } catch (e: Exception) {
        // If e.message is null, the text reads "Error actualizando: null".
        responseMessage.value = "Error actualizando: ${e.message}"
    }
}
