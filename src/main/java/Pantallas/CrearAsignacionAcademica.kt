/*
 * Creates an academic assignment by sending the current form values as query parameters of a PUT
 * request, then shows the server's reply as it is. The form states are read once, while the
 * request is built, through a private ParametersBuilder extension.
 */
package Pantallas

import androidx.compose.runtime.MutableState

import io.ktor.client.HttpClient
import io.ktor.client.request.put
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ParametersBuilder

suspend fun crearAsignacionAcademica(
    client: HttpClient,
    ip: String,
    copia: PantallaAsignacionAcademicaCopia,
    programa: MutableState<String>,
    asignatura: MutableState<String>,
    dia: MutableState<String>,
    hora: MutableState<String>,
    aula: MutableState<String>,
    responseMessage: MutableState<String>
) {
    try {
        val response: HttpResponse = client.put("$ip/API_APPMOVIL/crearAsigna_acad.php") {
            url {
                parameters.appendParametros(copia, programa, asignatura, dia, hora, aula)
            }
        }
        // The raw body is shown whether the server accepted or refused the data, because no
        // success keyword is checked here.
        responseMessage.value = response.bodyAsText()
    } catch (e: Exception) {
        responseMessage.value = "Error: ${e.message}"
    }
}

private fun ParametersBuilder.appendParametros(
    copia: PantallaAsignacionAcademicaCopia,
    programa: MutableState<String>,
    asignatura: MutableState<String>,
    dia: MutableState<String>,
    hora: MutableState<String>,
    aula: MutableState<String>
) {
    append("programa", programa.value)
    append("asignatura", asignatura.value)
    append("dia", dia.value)
    append("hora", hora.value)
    append("aula", aula.value)
    // The institution key here is id_inst, while the update and list requests send idInstitucion.
    append("id_inst", copia.idInstitucion)
    append("documento", copia.documento)
}
