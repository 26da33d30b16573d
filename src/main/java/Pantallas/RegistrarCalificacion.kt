/*
 * Sends one student's grade for the selected academic cut to the server as a form post, then
 * reloads that subject's grade list into shared Compose state. Every input and output is a
 * MutableState owned by the calling screen, so the function reports back only by writing those
 * holders: the error text, the confirmation flag, the dialog flag, the form fields and the list.
 * The cut must be chosen before anything is sent, a selected student is needed for the request,
 * and the list is fetched only after a 2xx save.
 */
package Pantallas

import androidx.compose.runtime.MutableState
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Parameters
import io.ktor.http.isSuccess

/** Registrar calificación y refrescar lista */
suspend fun registrarCalificacion(
    client: HttpClient,
    ip: String,
    idCorteAcademicoSeleccionado: MutableState<Int?>,
    errorMensaje: MutableState<String?>,
    mostrarConfirmacion: MutableState<Boolean>,
    estudianteSeleccionado: MutableState<PantallaListaEstudiantesAsignatura.Estudiante?>,
    asignatura: PantallaListaEstudiantesAsignatura,
    detalle: MutableState<String>,
    valAct: MutableState<String>,
    calificacion: MutableState<String>,
    mostrarDialogoCalificacion: MutableState<Boolean>,
    calificaciones: MutableState<List<PantallaListaEstudiantesAsignatura.Calificacion>>
) {
    // This check sits outside the try, so the finally block does not run here and the typed grade
    // is kept.
    if (idCorteAcademicoSeleccionado.value == null) {
        errorMensaje.value = "\u26a0\ufe0f Debe seleccionar un Corte Acad\u00e9mico antes de registrar."
        mostrarConfirmacion.value = true
        return
    }

    try {
        // With no student selected, nothing is sent and no message is shown; only the finally
        // block clears the grade.
        estudianteSeleccionado.value?.let { estudiante ->

            val response: HttpResponse = client.submitForm(
                url = "$ip/API_APPMOVIL/registrarCalificacion.php",
                formParameters = Parameters.build {
                    append("documento", asignatura.documento)
                    append("codigo", estudiante.codigo)
                    append("id_inst", asignatura.idInstitucion)
                    append("id_asignat", asignatura.idAsignatura)
                    append("id_corteAcad", idCorteAcademicoSeleccionado.value?.toString() ?: "")
                    append("detalleAct", detalle.value)
                    append("vlorAct", valAct.value)
                    append("nota", calificacion.value)
                }
            )

            // Only a 2xx reply counts as saved; any other shows the server's status and text, and
            // the dialog stays open with the detail and value.
            if (!response.status.isSuccess()) {
                errorMensaje.value = "\u274c Error (${response.status.value}): ${response.bodyAsText()}"
                mostrarConfirmacion.value = true
                return@let
            }
            // The form and selection are cleared before the reload, so a failed reload cannot
            // reopen the dialog or keep stale input.
            mostrarDialogoCalificacion.value = false
            estudianteSeleccionado.value = null
            detalle.value = ""
            valAct.value = ""
            calificacion.value = ""
            errorMensaje.value = null
            mostrarConfirmacion.value = true

            // Refrescar lista; si falla la consulta queda vacía
            calificaciones.value = try {
                client.get("$ip/API_APPMOVIL/listadoNotas.php") {
                    parameter("idInst", asignatura.idInstitucion)
                    parameter("documento", asignatura.documento)
                    parameter("id_asignat", asignatura.idAsignatura)
                    // Falls back to 0 only if the cut was cleared while the post was running.
                    parameter("id_corteAcad", idCorteAcademicoSeleccionado.value ?: 0)
                }.body<List<PantallaListaEstudiantesAsignatura.Calificacion>>()
            } catch (e: Exception) {
                emptyList()
            }

            mostrarDialogoCalificacion.value = false
            errorMensaje.value = null
            mostrarConfirmacion.value = true
        }
    } catch (e: Exception) {
        mostrarDialogoCalificacion.value = false
        errorMensaje.value = e.message
        mostrarConfirmacion.value = true
    } finally {
        // Runs on every path inside the try, so after a rejected save the grade is blank while the
        // detail and value stay filled.
        calificacion.value = ""
    }
}
