/*
 * When invoked, marks the screen as loading, stores the chosen subject's name and id, and then
 * loads that subject's students in a coroutine on the given scope. The caller sees the outcome
 * only through the MutableState values passed in.
 */
package Pantallas

import androidx.compose.runtime.MutableState
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AccionAsignatura(
    private val asignatura: PantallaListaAsignatAsistencia.Asignatura,
    private val coroutineScope: CoroutineScope,
    private val cargando: MutableState<Boolean>,
    private val tituloAsignatura: MutableState<String>,
    private val idAsignaturaSeleccionada: MutableState<String>,
    private val asistencia: PantallaListaAsignatAsistencia,
    private val client: HttpClient,
    private val ip: String,
    private val estudiantes: MutableState<List<PantallaListaAsignatAsistencia.EstudianteConAsistencia>>,
    private val mostrarDialogo: MutableState<Boolean>
) : () -> Unit {

    /**
     * The title and selected id are set synchronously, before the coroutine starts, so they are
     * visible while the student request is still pending.
     */
    override fun invoke() {
        cargando.value = true
        tituloAsignatura.value = asignatura.asignatura
        idAsignaturaSeleccionada.value = asignatura.id_asignat

        coroutineScope.launch {
            asistencia.cargarEstudiantes(
                client,
                ip,
                asistencia.idInstitucion,
                asistencia.documento,
                asignatura.id_asignat
            ) { estudiantesCargados ->
                val estudiantesConAsistencia = estudiantesCargados.map {
                    // Each loaded student keeps only its code, name and surname in the attendance
                    // entry.
                    PantallaListaAsignatAsistencia.EstudianteConAsistencia(
                        it.codigo,
                        it.nombre,
                        it.apellido
                    )
                }
                estudiantes.value = estudiantesConAsistencia
                cargando.value = false
                mostrarDialogo.value = true // Mostrar el diálogo después de cargar los estudiantes
            }
        }
    }
}
