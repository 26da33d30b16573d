/*
 * Sends the chosen program, subject, day, hour, room, institution id and document to a PHP
 * endpoint as a GET query. It writes the server's reply text, or an error text, into
 * responseMessage for the UI to show, and writes no other state.
 */
package Pantallas

import androidx.compose.runtime.MutableState
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod

suspend fun crearAsignaturaRequest(client: HttpClient, ip: String,
                                   academica: PantallaAsignacionAcademica, selectedPrograma: MutableState<PantallaAsignacionAcademica.ItemData?>,
                                   selectedAsignatura: MutableState<PantallaAsignacionAcademica.ItemData?>, dia: MutableState<String>,
                                   hora: MutableState<String>, aula: MutableState<String>, responseMessage: MutableState<String>) {

    try {
        // ip is put in front of the path as is, so it must already hold the scheme and host.
        val urlString = "$ip/API_APPMOVIL/crearAsigna_acad.php"
        val builder = HttpRequestBuilder().apply {
            url(urlString)
            // The !! on both selections throws if either is unset, and the catch below turns that
            // into an error message instead of a request.
            parameter("id_prog", selectedPrograma.value!!.id.toString())
            parameter("id_asignat", selectedAsignatura.value!!.id.toString())
            parameter("dia", dia.value)
            parameter("hora", hora.value)
            parameter("aula", aula.value)
            parameter("id_inst", academica.idInstitucion)
            parameter("documento", academica.documento)
            method = HttpMethod.Get
        }
        val httpResponse: HttpResponse = HttpStatement(builder, client).execute()
        responseMessage.value = httpResponse.bodyAsText()
    } catch (e: Exception) {
        responseMessage.value = "Error: ${e.message}"
    }
}
