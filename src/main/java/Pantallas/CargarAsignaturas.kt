/*
 * Fetches the teacher's subjects with a GET request and writes the outcome into the shared states:
 * the list on success, or a message when the list is empty or the call fails.
 */
package Pantallas

import androidx.compose.runtime.MutableState
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod

suspend fun cargarAsignaturas(
    client: HttpClient,
    ip: String,
    asistencia: PantallaListaAsignatAsistencia,
    listaAsignaturas: MutableState<List<PantallaListaAsignatAsistencia.Asignatura>>,
    errorMensaje: MutableState<String>,
    cargando: MutableState<Boolean>
) {
    try {
        // The path is appended to ip as given, so ip must already hold the scheme and host without
        // a trailing slash.
        val response: HttpResponse = client.request(
            ip + "/API_APPMOVIL/listaAsignatCalificacion.php"
        ) {
            method = HttpMethod.Get
            parameter("idInstitucion", asistencia.idInstitucion)
            parameter("documento", asistencia.documento)
        }
        val asignaturas = response.body<List<PantallaListaAsignatAsistencia.Asignatura>>()

        // On an empty list, the previous listaAsignaturas value is left unchanged.
        if (asignaturas.isNotEmpty()) {
            listaAsignaturas.value = asignaturas
        } else {
            errorMensaje.value = "No se encontraron asignaturas para este docente."
        }
    } catch (e: Exception) {
        // Network errors and bodies that cannot be deserialised into the list both end here.
        errorMensaje.value = "Error de conexión o datos mal formateados: ${e.message}"
    } finally {
        cargando.value = false
    }
}
