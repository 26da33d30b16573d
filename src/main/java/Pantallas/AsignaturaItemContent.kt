package Pantallas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Used as the item lambda of a lazy list; index indexes items.
 */
class AsignaturaItemContent(
    private val items: List<PantallaListaAsignatCalificacionEst1.Asignatura>,
    private val navigator: Navigator,
    private val pantalla: PantallaListaAsignatCalificacionEst1,
    private val codigo: String,
    private val idCorteAcademicoSeleccionado: MutableState<Int?>,
    private val errorMensaje: MutableState<String?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must be below items.size, or this throws.
        val asignatura = items[index]
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp)
                .clickable {
                    // Runs on the main dispatcher so the state reads, the writes and
                    // navigator.push happen on the UI thread. The error and list checks below
                    // depend on cargarCdAcademicoGrupo having updated pantalla's state by the time
                    // it returns. Each tap starts its own coroutine.
                    CoroutineScope(Dispatchers.Main).launch {
                        // Cargar los datos de cdAcademicoGrupo desde la API
                        pantalla.cargarCdAcademicoGrupo(asignatura.id_asignat)

                        // Manejar errores durante la carga de cdAcademicoGrupo
                        if (pantalla.errorMensaje.value != null) {
                            // On a load error the message is copied to the caller's state and no
                            // navigation happens. Otherwise an empty cdAcademicoGrupo list passes
                            // a null id on.
                            errorMensaje.value = pantalla.errorMensaje.value
                        } else {
                            // El corte elegido en la pantalla; si no hay, la primera idCorteAcademicoActual de la lista de cdAcademicoGrupo
                            val idCorteActual = idCorteAcademicoSeleccionado.value ?: pantalla.cdAcademicoGrupo.value.firstOrNull()

                            // Actualizar la variable del idCorteAcademico en la pantalla
                            pantalla.actualizarIdCorteAcademico(idCorteActual)

                            // Navegar a la pantalla de calificaciones con los datos necesarios
                            navigator.push(
                                PantallaCalificacionesEstudiante1(
                                    codigoEstudiante = codigo, // Pasa el código de estudiante
                                    idAsignatura = asignatura.id_asignat, // Pasa el id de la asignatura
                                    idCorteAcademicoActual = idCorteActual // Pasa el idCorteAcademicoActual
                                )
                            )
                        }
                    }
                },
            elevation = CardDefaults.cardElevation(4.dp), // Añade profundidad visual
            content = AsignaturaTarjetaContenido(asignatura),
        )
    }
}

/** The card's content: the subject's name. */
private fun AsignaturaTarjetaContenido(asignatura: PantallaListaAsignatCalificacionEst1.Asignatura): @Composable ColumnScope.() -> Unit = {
    Text(asignatura.asignatura, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp))
}
