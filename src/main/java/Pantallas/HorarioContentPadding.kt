/*
 * Renders the body of a class-schedule screen from two states the caller owns: the list of classes
 * and an optional error message. A bold title comes first, then a lazy list that groups the
 * classes by day, with a header before each day's entries. The error text is added in red below
 * the list only when the message is not null. Reading both states' values during composition makes
 * the layout recompose when either one changes.
 */
package Pantallas

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The caller keeps and updates both states, and this instance is invoked like a function with the
 * scaffold's inner padding.
 */
internal class HorarioContentPadding(private val listaHorario: MutableState<List<PantallaHorario.Horario>>, private val errorMensaje: MutableState<String?>) {

    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // The scaffold padding goes on first, then an extra 16dp on every side.
        val modifier = Modifier.fillMaxSize().padding(innerPadding).padding(16.dp)

        Column(
            modifier = modifier,
            horizontalAlignment = Alignment.Start
        )
        {
            Text(
                text = "Horario de clases",
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(8.dp))

            val horarios = listaHorario.value

            // groupBy keeps days in order of first appearance and each day's classes in their
            // original order, so [Lunes A, Martes B, Lunes C] becomes Lunes:[A, C], Martes:[B].
            val horarioDia = horarios.groupBy { it.dia }

            // One header per day, followed by that day's classes
            val content: LazyListScope.() -> Unit = {
                horarioDia.forEach { (dia, clases) ->
                    item { HorarioDayHeader(dia) }
                    items(
                        items = clases
                    ) {
                        HorarioItemContent(it)
                    }
                }
            }

            LazyColumn(
                content = content
            )

            val errorHorario = errorMensaje.value

            // A null message adds neither the spacer nor the text.
            if (errorHorario != null) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = errorHorario,
                    color = Color.Red
                )
            }

        }
    }
}
