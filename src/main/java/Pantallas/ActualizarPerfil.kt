package Pantallas

import io.ktor.client.HttpClient
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import androidx.compose.runtime.MutableState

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
        val response: HttpResponse = client.put("$ip/API_APPMOVIL/actualizarPerfilEst.php") {
            parameter("documento", documento.value)
            parameter("codigo", codigo.value)
            parameter("nombre", nombre.value)
            parameter("apellido", apellido.value)
            parameter("telefono", telefono.value)
            parameter("email", email.value)
            parameter("usuario", usuario.value)
            parameter("clave", clave.value)
        }

        // Obtener el mensaje como texto del cuerpo de la respuesta
        val message = response.bodyAsText()

        // Actualizar el mensaje
        responseMessage.value = message
    } catch (e: Exception) {
        // Manejar cualquier excepción que ocurra
        responseMessage.value = "Error actualizando: ${e.message}"
    }
}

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
            url {
                parameters.append("documento", documento.value)
                parameters.append("nombre", nombre.value)
                parameters.append("apellido", apellido.value)
                parameters.append("telefono", telefono.value)
                parameters.append("email", email.value)
                parameters.append("usuario", usuario.value)
                parameters.append("clave", clave.value)
            }
        }
        responseMessage.value = response.bodyAsText()
    } catch (e: Exception) {
        responseMessage.value = "Error actualizando: ${e.message}"
    }
}
