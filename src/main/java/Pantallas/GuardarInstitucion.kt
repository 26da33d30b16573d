/*
 * Posts the institution form to the server, choosing the create or edit endpoint by whether an
 * institution id is selected. Every input and output lives in MutableState holders, read and
 * written through small helper functions. The server's reply goes to the response message, the
 * list is reloaded, and only then are the fields and selection cleared. Any exception lands in the
 * catch, which shows "Error: " plus its message.
 */
package Pantallas

import androidx.compose.runtime.MutableState
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope

/**
 * Crea una institución nueva o edita la seleccionada, recarga la lista y limpia el formulario.
 *
 * Parámetros:
 * - ip: dirección base del servidor.
 * - docuprofe: documento del docente enviado con el registro.
 */
suspend fun guardarInstitucion(ip: String, client: HttpClient, idSeleccionado: MutableState<String?>, docuprofe: String, institucion: MutableState<String>, dir: MutableState<String>, tel: MutableState<String>, responseMessage: MutableState<String>, scope: CoroutineScope, listaInstituciones: MutableState<List<Map<String, String>>>, modoEditar: MutableState<Boolean>) {
    try {
        // A null selected id means a new record, so the create endpoint is used; any non-null id
        // selects the edit endpoint.
        val endpoint = if (leerIdSeleccionado(idSeleccionado) == null) "$ip/API_APPMOVIL/crearInstitucion.php"
        else "$ip/API_APPMOVIL/editarInstitucion.php"
        val response: HttpResponse = client.submitForm(
            url = endpoint,
            formParameters = Parameters.build {
                // id_inst is added only when editing, which matches the endpoint chosen above.
                if (leerIdSeleccionado(idSeleccionado) != null) append("id_inst", leerIdSeleccionado(idSeleccionado)!!)
                append("institucion", leerInstitucion(institucion))
                append("direccion", leerDireccion(dir))
                append("tel_inst", leerTelefono(tel))
                append("documento", docuprofe)
            }
        )
        escribirRespuesta(responseMessage, response.bodyAsText())
        cargarInstituciones(scope, client, ip, docuprofe, listaInstituciones, modoEditar, responseMessage)
        escribirInstitucion(institucion, "")
        escribirDireccion(dir, "")
        escribirTelefono(tel, "")
        // Clearing the selection last puts the form back in create mode, so the save button reads
        // "Registrar" again.
        escribirIdSeleccionado(idSeleccionado, null)
    } catch (e: Exception) {
        // If the request fails, the fields and selection keep their values, so the user can retry
        // without retyping.
        escribirRespuesta(responseMessage, "Error: ${e.message}")
    }
}
