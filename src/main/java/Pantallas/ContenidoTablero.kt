/*
 * Renders the board's activities as a vertical list of cards, one per entry in listaActividad,
 * with an optional red error message underneath. Each card hands its activity, together with the
 * shared selection and dialog state, to ActividadContenido. Because listaActividad.value is read
 * during composition, replacing that list (as the save button does after an edit) redraws the
 * cards.
 */
package Pantallas

import Pantallas.PantallaEditarTablero.Actividad
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun ContenidoTablero(
    padding: PaddingValues,
    listaActividad: MutableState<List<Actividad>>,
    actividadSeleccionada: MutableState<Actividad?>,
    mostrarDialogo: MutableState<Boolean>,
    errorMensaje: MutableState<String?>
) {
    // The outer padding comes from the caller and is applied before the extra 16dp inset, so the
    // two add together.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        LazyColumn {
            // Keying by idtablero keeps each card tied to its activity when the list is replaced;
            // ids must be unique, since duplicate keys make LazyColumn throw.
            items(listaActividad.value, key = { it.idtablero }) { actividad ->
                Card(
                    elevation = CardDefaults.cardElevation(4.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                ) {
                    ActividadContenido(actividad, actividadSeleccionada, mostrarDialogo)
                }
            }
        }
        // The spacer and message are composed only while errorMensaje is non-null; null shows
        // nothing below the list.
        errorMensaje.value?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = Color.Red)
        }
    }
}
