/*
 * Fetches one subject's per-student attendance data for an institution, document and date from a
 * PHP endpoint. The JSON body is decoded into Estudiante objects, and the outcome is handed to
 * Compose state on the main thread. On success actualizarEstudiantes replaces the list. On any
 * exception mostrarErrorCarga stores a message instead. Both paths clear cargando, which this code
 * never sets to true.
 */
package Pantallas

import androidx.compose.runtime.MutableState

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cargarEstudiantes(
    cargando: MutableState<Boolean>,
    client: HttpClient,
    ip: String,
    asistencia: PantallaListaEstudiantesAsistencia,
    estudiantes: MutableState<List<PantallaListaEstudiantesAsistencia.Estudiante>>,
    errorMensaje: MutableState<String>
) {
    try {
        val response: HttpResponse =
            client.get("$ip/API_APPMOVIL/promediosEstudiantesAsistencia.php") {
                parameter("id_inst", asistencia.idInstitucion)
                parameter("documento", asistencia.documento)
                parameter("id_asignat", asistencia.idAsignat)
                parameter("fecha", asistencia.fecha)
            }

        // Decoding a typed list needs a JSON content converter on the client; malformed or
        // mismatched JSON throws and lands in the catch below.
        val lista: List<PantallaListaEstudiantesAsistencia.Estudiante> =
            response.body<List<PantallaListaEstudiantesAsistencia.Estudiante>>()

        // The UI state is only updated on the main thread
        withContext(Dispatchers.Main) {
            actualizarEstudiantes(
                estudiantes = lista,
                estudiantesState = estudiantes,
                cargando = cargando
            )
        }

    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            mostrarErrorCarga(
                e = e,
                errorMensajeState = errorMensaje,
                cargando = cargando
            )
        }
    }
}

/** Publishes the loaded students and ends the loading state. */
fun actualizarEstudiantes(
    estudiantes: List<PantallaListaEstudiantesAsistencia.Estudiante>,
    estudiantesState: MutableState<List<PantallaListaEstudiantesAsistencia.Estudiante>>,
    cargando: MutableState<Boolean>
) {
    estudiantesState.value = estudiantes
    cargando.value = false
}

/** Shows why the load failed and ends the loading state. */
fun mostrarErrorCarga(
    e: Exception,
    errorMensajeState: MutableState<String>,
    cargando: MutableState<Boolean>
) {
    // A null message is interpolated as the text "null".
    errorMensajeState.value = "Error al cargar datos: ${e.message}"
    cargando.value = false
}
