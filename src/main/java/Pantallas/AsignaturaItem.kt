/*
 * Shows each subject in a lazy list as a tappable card. A tap either sets an error message or
 * pushes the next screen with the institution, document, subject id and term id. AsignaturaItem is
 * invoked once per row index and builds an AsignaturaClick when the card is tapped. The two
 * MutableState values belong to the caller, so writes made here recompose whatever reads them.
 */
package Pantallas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator

class AsignaturaItem(
    private val items: List<PantallaListaAsignatCalificacion1.Asignatura>,
    private val navigator: Navigator,
    private val pantalla: PantallaListaAsignatCalificacion1,
    private val documento: String,
    private val idCorteAcademicoSeleccionado: MutableState<Int?>,
    private val errorMensaje: MutableState<String?>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the bounds of items, otherwise this throws
        // IndexOutOfBoundsException.
        val asignatura = items[index]
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp)
                .clickable {
                    // The click object is built at tap time, so it reads the term selected at that
                    // moment rather than at composition.
                    AsignaturaClick(
                        navigator,
                        pantalla,
                        documento,
                        asignatura,
                        idCorteAcademicoSeleccionado,
                        errorMensaje
                    )()
                },
            elevation = CardDefaults.cardElevation(
                defaultElevation = 4.dp
            )
        ) {
            AsignaturaCardContent(asignatura)
        }
    }
}

/** Opens the subject's students for the chosen term, or asks for a term first. */
class AsignaturaClick(
    private val navigator: Navigator,
    private val pantalla: PantallaListaAsignatCalificacion1,
    private val documento: String,
    private val asignatura: PantallaListaAsignatCalificacion1.Asignatura,
    private val idCorteAcademicoSeleccionado: MutableState<Int?>,
    private val errorMensaje: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The value is read once, so the null check and the push both use the same term.
        val idCorte = idCorteAcademicoSeleccionado.value
        if (idCorte == null) {
            // With no term chosen, only the message is set and the screen stays.
            errorMensaje.value = "Seleccione un corte académico"
        } else {
            // Any earlier message is cleared before navigating away.
            errorMensaje.value = null
            navigator.push(PantallaListaAsignatCalificacion2(pantalla.idInstitucion, documento, asignatura.id_asignat, idCorte))
        }
    }
}

@Composable
fun AsignaturaCardContent(asignatura: PantallaListaAsignatCalificacion1.Asignatura) {
    Text(asignatura.asignatura, Modifier.padding(12.dp))
}
