/*
 * Draws one clickable card for an academic cut in a lazy list and ties a tap on it to the edit
 * form. The item picks its map by index, builds a click handler from the form states the caller
 * owns, and passes the map to the card content for display. The handler fills those states from
 * the map's "id", "cortpe" and "Pocen" entries and clears the response message.
 */
package Pantallas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun LazyItemScope.CorteAcademicoItem(
    items: List<Map<String, String>>,
    index: Int,
    corteacad: MutableState<String>,
    porcentaje: MutableState<String>,
    idSeleccionado: MutableState<String?>,
    responseMessage: MutableState<String>
) {
    // The index must be within items, or this lookup throws.
    val corte = items[index]
    // If the map has no "id" entry, idSeleccionado becomes null, so the button reads "Registrar"
    // and a submit goes to the create endpoint.
    val onClick = CorteAcademicoClick(
        corte = corte,
        corteacad = corteacad,
        porcentaje = porcentaje,
        idSeleccionado = idSeleccionado,
        responseMessage = responseMessage
    )

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(4.dp)
            .clickable(onClick = onClick),
        content = {
            CorteAcademicoCardContent(corte)
        }
    )
}

// Al tocar un corte se copian sus datos al formulario para editarlo
internal fun CorteAcademicoClick(
    corte: Map<String, String>,
    corteacad: MutableState<String>,
    porcentaje: MutableState<String>,
    idSeleccionado: MutableState<String?>,
    responseMessage: MutableState<String>
): () -> Unit = {
    idSeleccionado.value = corte["id"]
    corteacad.value = corte["cortpe"] ?: ""
    porcentaje.value = corte["Pocen"] ?: ""
    responseMessage.value = ""
}

/**
 * Missing keys show placeholder text instead of a blank or "null".
 */
@Composable
internal fun CorteAcademicoCardContent(corte: Map<String, String>) {
    Column(modifier = Modifier.padding(8.dp)) {
        Text(text = "cortpe: ${corte["cortpe"] ?: "Sin siglas"}", color = Color.Black)
        Text(text = "Pocen: ${corte["Pocen"] ?: "Sin Porcentaje"}", color = Color.Green)
    }
}
