/*
 * Sends an edited grade to the server and then brings the shared grade list in line with it. The
 * current values of the three edited text states go as form fields to a PHP endpoint. If the
 * server answers with a success status, the whole grade list for that academic cut is fetched
 * again. If that fetch fails, only the entry at index is patched locally. Every outcome writes a
 * message to errorMensaje, and the finally block then shows the confirmation and clears the
 * selection.
 */
package Pantallas

import androidx.compose.runtime.MutableState
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Parameters
import io.ktor.http.isSuccess

/**
 * guarda una calificacion editada
 * */

// Guardar cambios en el servidor
suspend fun editarCalificacionRemota(
    client: HttpClient,
    ip: String,
    asignatura: PantallaListaEstudiantesAsignatura,
    estudiante: PantallaListaEstudiantesAsignatura.Estudiante,
    calificacion: PantallaListaEstudiantesAsignatura.Calificacion,
    detalleEditado: MutableState<String>,
    valorEditado: MutableState<String>,
    notaEditada: MutableState<String>,
    calificaciones: MutableState<List<PantallaListaEstudiantesAsignatura.Calificacion>>,
    errorMensaje: MutableState<String?>,
    index: Int,
    mostrarConfirmacion: MutableState<Boolean>,
    califSeleccionadaIndex: MutableState<Int?>,
) {
    try {
        val url = "$ip/API_APPMOVIL/editarCalificacion.php"

        // This is a form-encoded POST; the ids come from the subject, student and grade, and the
        // edited fields are read at send time.
        val response = client.post(url) {
            setBody(
                FormDataContent(
                    Parameters.build {
                        append("documento", asignatura.documento)
                        append("codigo", estudiante.codigo)
                        append("id_inst", asignatura.idInstitucion)
                        append("id_asignat", asignatura.idAsignatura)
                        append("id_corteAcad", calificacion.id_corteAcad.toString())
                        append("id_calif", calificacion.id_calif.toString())
                        append("detalleAct", detalleEditado.value)
                        append("vlorAct", valorEditado.value)
                        append("nota", notaEditada.value)
                    }
                )
            )
        }

        // The body is read before the status check so the raw server text can be shown if the
        // status is an error.
        val resultado = response.bodyAsText()
        println("DEBUG: Respuesta de editarCalificacion.php -> $resultado")

        // Only the HTTP status is checked, so a 2xx reply whose body reports a failure still takes
        // this branch.
        if (response.status.isSuccess()) {
            try {
                // Recargar calificaciones reales desde servidor
                val refrescar = client.get("$ip/API_APPMOVIL/obtenerCalificacion.php") {
                    parameter("documento", asignatura.documento)
                    parameter("codigo", estudiante.codigo)
                    parameter("id_inst", asignatura.idInstitucion)
                    parameter("id_asignat", asignatura.idAsignatura)
                    parameter("id_corteAcad", calificacion.id_corteAcad)
                }
                calificaciones.value = refrescar.body<List<PantallaListaEstudiantesAsignatura.Calificacion>>()
                errorMensaje.value = "\u2705 Calificaci\u00f3n actualizada"
            } catch (e: Exception) {
                // fallback: actualizar local
                calificaciones.value = calificaciones.value.mapIndexed { i, c ->
                    if (i == index) {
                        // The copy keeps the ids of the entry at index; if index is outside the
                        // list, nothing changes.
                        c.copy(
                            detalleAct = detalleEditado.value,
                            vlorAct = valorEditado.value,
                            nota = notaEditada.value
                        )
                    } else c
                }
                errorMensaje.value = "\u26a0\ufe0f Actualizada, pero no se pudo refrescar: ${e.message}"
                println("DEBUG: Error al refrescar calificaciones -> ${e.message}")
            }
        } else {
            // With a status such as 500, the list stays untouched and the message shows the code
            // plus the raw body.
            errorMensaje.value = "\u274c Error (${response.status.value}): $resultado"
        }
    } catch (e: Exception) {
        // This catches failures of the POST itself or of reading its body; the list is left
        // unchanged.
        errorMensaje.value = "\u274c Excepci\u00f3n al editar: ${e.message}"
        println("DEBUG: Excepci\u00f3n completa -> ${e.stackTraceToString()}")
    } finally {
        // This runs on every path, so the confirmation always appears with whichever message was
        // set last.
        mostrarConfirmacion.value = true
        // The selection is reset to -1 rather than null.
        califSeleccionadaIndex.value = -1
    }
}
