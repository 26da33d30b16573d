/*
 * Draws the body of a grades-detail screen from three state holders passed in by the caller, which
 * it reads but never writes. Reading each holder's value inside invoke lets Compose redraw the
 * content when the caller changes them. Exactly one of a spinner, the detail view or an
 * empty-state message is shown, and any error text is appended after it.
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
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Keeps references to the caller's MutableState objects, so updates the caller makes to them reach
 * this content on the next recomposition.
 */
internal class PantallaDetalleCalificacionesEstudianteContent3(
    private val cargando: MutableState<Boolean>,
    private val detalle: MutableState<PantallaDetalleCalificacionesEstudiante.DetalleCalificacion?>,
    private val errorMensaje: MutableState<String?>
) {

    @Composable
    operator fun invoke(padding: PaddingValues) {
            //region contenido
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Loading takes priority: while cargando is true the spinner shows even if detalle
                // already holds a value.
                if (cargando.value) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                } else if (detalle.value != null) {
                    // The non-null assertions here and below rely on the null check in the branch
                    // condition above.
                    Text(text = "Código: ${detalle.value!!.codigo}", fontWeight = FontWeight.Bold)
                    Text(text = "Corte Acad.: ${detalle.value!!.corteA}", fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(text = "Calificaciones:", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                    // Weighted without fill, so a long list scrolls in the height left after
                    // the definitiva below it, and a short one keeps its own height.
                    LazyColumn(Modifier.weight(1f, fill = false)) {
                        // An empty list leaves only the "Calificaciones:" heading, followed by the
                        // definitiva line.
                        val calificaciones = detalle.value!!.calificaciones
                        items(calificaciones) { item ->
                            Text(text = "•  $item")
                        }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = "Definitiva: ${detalle.value!!.definitiva}",
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFF003366)
                    )
                } else {
                    // Reached only when loading has finished and detalle is still null.
                    Text(text = "No hay calificaciones disponibles", color = Color.Gray)
                }

                // Sits outside the if/else chain, so the error can appear beneath the spinner, the
                // detail or the empty message.
                errorMensaje.value?.let {
                    Text(it, color = Color.Red)
                }
            }
            //endregion contenido
        }
}
