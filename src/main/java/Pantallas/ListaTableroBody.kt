/*
 * Renders a screen body that lists activities grouped by their fecha under a bold title, with an
 * optional red error message at the bottom. Both MutableState values are read during composition,
 * so replacing their values recomposes the screen; invoke applies the caller's padding and then
 * 16dp more.
 */
package Pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

private class ListaTableroBody(
    private val listaActividad: MutableState<List<ListaTablero.Actividad>>,
    private val errorMensaje: MutableState<String?>,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(text = "📌 Reporte de Actividades", fontWeight = FontWeight.Bold)

            Spacer(Modifier.height(8.dp))

            // groupBy keeps dates in order of first appearance and activities in list order within
            // each date, so an unsorted list can show the same-looking dates apart only if fecha
            // values differ.
            val actividadesPorFecha = listaActividad.value.groupBy { it.fecha }

            LazyColumn {
                // Each date adds one item for its heading, then one item per activity of that
                // date.
                actividadesPorFecha.forEach { (fecha, itemsDeFecha) ->
                    item { ListaTableroFecha(fecha) }
                    items(
                        count = itemsDeFecha.size,
                        key = { index -> fecha to index },
                    ) { index -> ListaTableroItem(itemsDeFecha, index) }
                }
            }

            // A null message hides both the text and its spacer.
            errorMensaje.value?.let { mensaje ->
                Spacer(Modifier.height(8.dp))
                Text(text = mensaje, color = Color.Red)
            }
        }
    }
}
