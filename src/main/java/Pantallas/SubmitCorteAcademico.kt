/*
 * Sends the academic-cut form to the server, then reloads the list and resets the form. A null
 * idSeleccionado means create, and a set one means edit. That value chooses both the endpoint and
 * whether an id field is sent. Any exception is caught and shown as error text in responseMessage.
 */
package Pantallas

import androidx.compose.runtime.MutableState
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope

suspend fun submitCorteAcademico(
    ip: String,
    client: HttpClient,
    idSeleccionado: MutableState<String?>,
    academico: PantallaNvoCorteAcademico,
    docuprofe: String,
    corteacad: MutableState<String>,
    porcentaje: MutableState<String>,
    responseMessage: MutableState<String>,
    scope: CoroutineScope,
    listaCorteacad: MutableState<List<Map<String, String>>>,
    modoEditar: MutableState<Boolean>
) {
    try {
        val endpoint = if (idSeleccionado.value == null) "crearCorteAcademico.php" else "editarCorteAcademico.php"
        val url = "$ip/API_APPMOVIL/$endpoint"

        val response = client.submitForm(
            url = url,
            formParameters = Parameters.build {
                // Only edits send idcorteacad, and a create request leaves it out.
                idSeleccionado.value?.let { append("idcorteacad", it) }
                append("corteacad", corteacad.value)
                append("porcentaje", porcentaje.value)
                append("id_institucion", academico.idInstitucion)
                append("documento", docuprofe)
            }
        )

        // The server's reply text is shown as-is and is not checked for success.
        responseMessage.value = response.bodyAsText()
        // Recargar la lista de cortes después de crear o actualizar
        listarCortesAcademicos(client, ip, docuprofe, responseMessage, listaCorteacad, modoEditar, academico)
        // These resets run only after the request and reload return without throwing. On an
        // exception the typed values and the selection stay as they were.
        corteacad.value = ""
        porcentaje.value = ""
        idSeleccionado.value = null
    } catch (e: Exception) {
        responseMessage.value = "Error: ${e.message}"
    }
}
