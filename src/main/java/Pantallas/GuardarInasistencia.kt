/*
 * Posts one student's absence value and, when the reply text counts as success, closes the dialog
 * and reloads the whole list through cargarEstudiantes. A failure reply or exception only sets
 * errorMensaje. The dialog then stays open and cargando is left untouched.
 */
package Pantallas

import androidx.compose.runtime.MutableState

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun guardarInasistencia(
    client: HttpClient,
    ip: String,
    asistencia: PantallaListaEstudiantesAsistencia,
    est: PantallaListaEstudiantesAsistencia.Estudiante,
    inasistenciaState: MutableState<String>,
    mostrandoDialogo: MutableState<Boolean>,
    cargando: MutableState<Boolean>,
    estudiantes: MutableState<List<PantallaListaEstudiantesAsistencia.Estudiante>>,
    errorMensaje: MutableState<String>
) {
    try {
        // parameter() on a POST puts the values in the URL query string, not a form body.
        val response: HttpResponse = client.post("$ip/API_APPMOVIL/editarInasistencia.php") {
            parameter("id_inst", asistencia.idInstitucion)
            parameter("documento", asistencia.documento)
            parameter("id_asignat", asistencia.idAsignat)
            parameter("codigo", est.codigo)
            parameter("fecha", asistencia.fecha)
            parameter("inasistencia", inasistenciaState.value)
        }

        val respuesta = response.body<String>()

        // A response containing "OK" means the update succeeded; the list is then reloaded
        withContext(Dispatchers.Main) {
            // Matching is a case-insensitive substring test, so "ok" or any reply containing those
            // letters counts as success.
            if (respuesta.contains("OK", ignoreCase = true)) {
                mostrandoDialogo.value = false
                // The reload runs within the Main context and reports its own failures through
                // errorMensaje, separately from this save.
                cargarEstudiantes(
                    cargando = cargando,
                    client = client,
                    ip = ip,
                    asistencia = asistencia,
                    estudiantes = estudiantes,
                    errorMensaje = errorMensaje
                )
            } else {
                errorMensaje.value = "❌ Error al actualizar"
            }
        }

    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            errorMensaje.value = "❌ Error: ${e.message}"
        }
    }
}
