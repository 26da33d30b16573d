/*
 * Sends an edited academic assignment to the server as query parameters of a PUT request and
 * reports the result through the caller's Compose state. On success it turns on the alert flag and
 * clears the message; any other reply or exception leaves the flag unchanged and fills the message
 * instead.
 */
package Pantallas

import Pantallas.PantallaAsignacionAcademicaCopia.AsignacionAcademica

import androidx.compose.runtime.MutableState

import io.ktor.client.HttpClient
import io.ktor.client.request.put
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

suspend fun actualizarAsignacionAcademica(
    client: HttpClient,
    ip: String,
    asignacion: AsignacionAcademica,
    copia: PantallaAsignacionAcademicaCopia,
    mostrarAlertaExito: MutableState<Boolean>,
    responseMessage: MutableState<String>
) {
    try {
        // All values go in the URL query, not a body: both ids are converted to text, and the
        // institution and document come from copia.
        val response: HttpResponse = client.put("$ip/API_APPMOVIL/actualizarAsignacionAcad.php") {
            url {
                parameters.append("id_prog", asignacion.id_prog.toString())
                parameters.append("id_asignat", asignacion.id_asignat.toString())
                parameters.append("dia", asignacion.dia)
                parameters.append("hora", asignacion.hora_ini_fin)
                parameters.append("aula", asignacion.aula)
                parameters.append("idInstitucion", copia.idInstitucion)
                parameters.append("documento", copia.documento)
            }
        }

        val rawBody = response.bodyAsText()
        // The server reports success with a message containing "éxito"
        if (rawBody.isNotBlank() && rawBody.lowercase().contains("éxito")) {
            mostrarAlertaExito.value = true
            responseMessage.value = ""
        } else {
            responseMessage.value = "Servidor: $rawBody"
        }

    } catch (e: Exception) {
        responseMessage.value = "Error al actualizar: ${e.message}"
    }
}
