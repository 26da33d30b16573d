/*
 * Draws a row of two text buttons for the selected student of a subject: one loads that student's
 * grades and the other registers a grade. All state lives in MutableState holders and a coroutine
 * scope handed in by the caller. Each click starts a coroutine on that scope and passes the same
 * holders on to cargarCalificaciones or registrarCalificacion. Because the holders are shared by
 * reference, whatever those functions write into them is seen by every composable that reads the
 * same holders.
 */
package Pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The class creates no state of its own. Every holder belongs to the enclosing screen, so the
 * dialogs and messages driven by these holders are shown elsewhere.
 */
internal class BotonesEstudianteContent(
    private val scope: CoroutineScope,
    private val client: HttpClient,
    private val asignatura: PantallaListaEstudiantesAsignatura,
    private val estudianteSeleccionado: MutableState<PantallaListaEstudiantesAsignatura.Estudiante?>,
    private val ip: String,
    private val idCorteAcademicoSeleccionado: MutableState<Int?>,
    private val errorMensaje: MutableState<String?>,
    private val mostrarConfirmacion: MutableState<Boolean>,
    private val calificaciones: MutableState<List<PantallaListaEstudiantesAsignatura.Calificacion>>,
    private val mostrarDialogoCalificaciones: MutableState<Boolean>,
    private val detalle: MutableState<String>,
    private val valAct: MutableState<String>,
    private val calificacion: MutableState<String>,
    private val mostrarDialogoCalificacion: MutableState<Boolean>,
) {
        /**
         * Being an operator invoke, an instance is called like a composable function. State values
         * are read only inside the click handlers, so each click uses the values current at that
         * moment.
         */
        @Composable operator fun invoke() {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Each click launches a new coroutine, and nothing stops a second click from starting
            // another load while the first is still running.
            TextButton(
                onClick = {
                    // Nothing to do while no student is selected
                    val estudiante = estudianteSeleccionado.value ?: return@TextButton
                    scope.launch {
                        // The student is passed as a plain value taken at click time, so changing
                        // the selection during this call does not change which student it loads.
                        cargarCalificaciones(
                            client = client,
                            ip = ip,
                            idCorteAcademicoSeleccionado = idCorteAcademicoSeleccionado,
                            errorMensaje = errorMensaje,
                            mostrarConfirmacion = mostrarConfirmacion,
                            asignatura = asignatura,
                            estudiante = estudiante,
                            calificaciones = calificaciones,
                            mostrarDialogoCalificaciones = mostrarDialogoCalificaciones,
                        )
                    }
                },
                content = { Text("Ver calificaciones") },
            )
            // Puts a fixed 16 dp gap between the two buttons.
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(16.dp))
            TextButton(
                onClick = {
                    scope.launch {
                        // Unlike the first button, this one launches without checking the
                        // selection and passes the state holder itself, so registrarCalificacion sees
                        // whatever it holds when it reads it.
                        registrarCalificacion(
                            client = client,
                            ip = ip,
                            idCorteAcademicoSeleccionado = idCorteAcademicoSeleccionado,
                            errorMensaje = errorMensaje,
                            mostrarConfirmacion = mostrarConfirmacion,
                            estudianteSeleccionado = estudianteSeleccionado,
                            asignatura = asignatura,
                            detalle = detalle,
                            valAct = valAct,
                            calificacion = calificacion,
                            mostrarDialogoCalificacion = mostrarDialogoCalificacion,
                            calificaciones = calificaciones,
                        )
                    }
                },
                content = { Text("Registrar") },
            )
        }
    }
}
