/*
 * Renders the scrollable attendance body of the screen as a composable function object that takes
 * the scaffold's PaddingValues, and shows a log-out confirmation dialog while mostrarDialogo is
 * true. The wide button pushes PantallaListaAsignatAsistenciaEst1 onto the Voyager navigator with
 * the institution id from pantalla, and the bottom button pops the current screen. The dialog flag
 * is not owned here: it is read from the passed MutableState and reset on dismiss or by
 * DialogConfirmButton. Whoever sets it to true decides when the dialog appears; TopBarContent does
 * so when given the same state.
 */
package Pantallas

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cafe.adriel.voyager.navigator.Navigator

/**
 * Implements the composable function type, so an instance can be passed wherever a content lambda
 * receiving PaddingValues is expected.
 */
class BodyContent(
    private val navigator: Navigator,
    private val pantalla: PantallaAsistenciaEst,
    private val mostrarDialogo: MutableState<Boolean>
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        // Remembered so the scroll position survives recompositions, such as the one caused by
        // toggling mostrarDialogo.
        val scrollState = rememberScrollState()
        // Modifier order matters: the scaffold padding comes before verticalScroll, so bar insets
        // stay outside the scrolling area, while the 16.dp after it pads the scrolled content
        // itself.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(scrollState)
                .padding(16.dp)
        ) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text(
                    "Asistencia",
                    style = TextStyle(
                        color = Color.Blue,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                        fontStyle = FontStyle.Italic
                    )
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            Spacer(modifier = Modifier.height(16.dp))

                // align works because this is inside the Column scope; fillMaxWidth(0.7f) takes
                // 70% of the available width, for example 70% of 328dp (360dp minus 2×16dp
                // padding) is about 230dp.
                Button(
                    onClick = { pushListaAsignaturas(navigator, pantalla) },
                    modifier = Modifier.align(Alignment.CenterHorizontally).fillMaxWidth(0.7f),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1565C0)),
                ) {
                    Text("Lista de tus asignaturas", color = Color.White, fontSize = 24.sp)
                }

            Spacer(modifier = Modifier.height(24.dp))
            Spacer(modifier = Modifier.height(24.dp))
            Card(
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFE3F2FD)),
                elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
            ) {
            }
            Spacer(modifier = Modifier.height(24.dp))
            // Removes this screen from the navigator stack, returning to whatever screen pushed
            // it.
            Button(
                onClick = { navigator.pop() },
                modifier = Modifier.align(Alignment.CenterHorizontally).fillMaxWidth(0.6f)
            ) {
                Text("Volver")
            }
        }

        // AlertDialog de confirmación
        if (mostrarDialogo.value) {
            // Only a confirm slot is given; a back press or outside tap calls onDismissRequest,
            // and either path sets the flag false so the dialog disappears on the next
            // recomposition.
            AlertDialog(
                onDismissRequest = { mostrarDialogo.value = false },
                confirmButton = { DialogConfirmButton(mostrarDialogo)() },
                title = { Text("¿Estas seguro que deseas cerrar sesión?", color = Color.Black) },
                text = { Text("Si no has guardado los cambios, podrías perder información.", color = Color.Black) }
            )
        }
    }

    /**
     * Reads idInstitucion from pantalla at click time, so the pushed screen receives the value
     * current when the button is tapped.
     */
    private fun pushListaAsignaturas(navigator: Navigator, pantalla: PantallaAsistenciaEst) {
        navigator.push(
            PantallaListaAsignatAsistenciaEst1(
                pantalla.idInstitucion,
            )
        )
    }
}
