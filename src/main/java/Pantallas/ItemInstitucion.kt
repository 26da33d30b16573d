/*
 * Draws one institution from the list as a full-width, padded card that can be clicked. The row's
 * map and the form's state holders go to ClickInstitucion, which supplies the card's click action.
 * The card body shows the same map through ContenidoInstitucion.
 */
package Pantallas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Tarjeta de una institución de la lista; al pulsarla se carga en el formulario.
 */
@Composable
fun LazyItemScope.ItemInstitucion(index: Int, items: List<Map<String, String>>, institucion: MutableState<String>, dir: MutableState<String>, tel: MutableState<String>, idSeleccionado: MutableState<String?>, responseMessage: MutableState<String>) {
    // The index must be inside items; an index outside the list throws IndexOutOfBoundsException
    // rather than skipping the row.
    val inst = items[index]
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(4.dp)
            .clickable(
                onClick = ClickInstitucion(
                    inst,
                    institucion,
                    dir,
                    tel,
                    idSeleccionado,
                    responseMessage,
                )
            )
    ) {
        ContenidoInstitucion(inst)
    }
}
