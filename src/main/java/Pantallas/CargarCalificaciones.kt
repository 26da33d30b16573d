/*
 * Fetches a student's grades for one subject and academic cut from a PHP endpoint and reports the
 * outcome through Compose MutableState holders. On success it fills the grade list and opens the
 * grades dialog. A missing cut, a 404, any other status or an exception instead sets an error text
 * and raises the confirmation flag.
 */
package Pantallas

import androidx.compose.runtime.MutableState
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.HttpStatusCode

suspend fun cargarCalificaciones(
    client: HttpClient,
    ip: String,
    idCorteAcademicoSeleccionado: MutableState<Int?>,
    errorMensaje: MutableState<String?>,
    mostrarConfirmacion: MutableState<Boolean>,
    asignatura: PantallaListaEstudiantesAsignatura,
    estudiante: PantallaListaEstudiantesAsignatura.Estudiante,
    calificaciones: MutableState<List<PantallaListaEstudiantesAsignatura.Calificacion>>,
    mostrarDialogoCalificaciones: MutableState<Boolean>
) {
    // With no cut selected, no request is sent and the caller only sees the warning.
    if (idCorteAcademicoSeleccionado.value == null) {
        errorMensaje.value =
            "⚠️ Debe ingresar un Corte Académico antes de editar."
        mostrarConfirmacion.value = true
        return
    }

    try {
        val response = client.get("$ip/API_APPMOVIL/obtenerCalificacion.php") {
            parameter("documento", asignatura.documento)
            parameter("codigo", estudiante.codigo)
            parameter("id_inst", asignatura.idInstitucion)
            parameter("id_asignat", asignatura.idAsignatura)
            parameter("id_corteAcad", idCorteAcademicoSeleccionado.value ?: 0)
        }

        if (response.status == HttpStatusCode.OK) {
            // The list is assigned before the dialog flag, so the dialog opens with the new grades
            // already present.
            calificaciones.value = response.body()
            mostrarDialogoCalificaciones.value = true
        } else if (response.status == HttpStatusCode.NotFound) {
            errorMensaje.value =
                "⚠️ No se encontraron calificaciones."
            mostrarConfirmacion.value = true
        } else {
            errorMensaje.value =
                "❌ Error inesperado (${response.status})"
            mostrarConfirmacion.value = true
        }
    } catch (e: Exception) {
        errorMensaje.value =
            "Error al consultar calificaciones: ${e.message}"
        mostrarConfirmacion.value = true
    }
}
