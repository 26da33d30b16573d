/*
 * Builds the scrollable board screen: a centered title, a button that opens the board registration
 * screen, a fixed card saying there are no boards, and a back button. Navigation goes through the
 * shared Voyager navigator, and the registration screen receives tablero.idInstitucion. A boolean
 * MutableState owned by the caller controls an alert dialog drawn after the column. Both
 * dismissing the dialog and pressing its button, rendered by DialogButtonContent, set that state
 * to false, which removes the dialog on the next recomposition.
 */
package Pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.Navigator

// Clase auxiliar para manejar el contenido del cuerpo
internal class ContentBody(
    private val navigator: Navigator,
    private val tablero: PantallaTablero,
    private val mostrarDialogo: MutableState<Boolean>
) : @Composable (PaddingValues) -> Unit {
    /**
     * The caller's padding is applied before verticalScroll and the extra 16dp after it, so the
     * outer inset stays fixed while the inner 16dp scrolls with the content.
     */
    @Composable
    override fun invoke(padding: PaddingValues) {
        // Remembered so the scroll position survives recomposition.
        val scrollState = rememberScrollState()

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(scrollState)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A full-width Box is needed to center the title because the column aligns its
            // children to the start.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "Tablero virtual",
                    style = TextStyle(
                        color = Color.Blue,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                        fontStyle = FontStyle.Italic
                    )
                )
            }

            // The two 16dp spacers stack into a 32dp gap.
            Spacer(modifier = Modifier.height(16.dp))
            Spacer(modifier = Modifier.height(16.dp))

            // Keyed on navigator and tablero, so the click lambda is rebuilt only when either
            // changes and always pushes with the current tablero.idInstitucion.
            val onAsignarTarea = remember(navigator, tablero) {
                { navigator.push(PantallaRegTablero(tablero.idInstitucion)) }
            }

            // align(CenterHorizontally) overrides the column's Start alignment for this button
            // only, and the button takes 70% of the width.
            Button(
                onClick = onAsignarTarea,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .fillMaxWidth(0.7f),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF1565C0)
                ),
                content = { Text(text = "Registrar tablero nuevo") }
            )

            // The two spacers give 48dp.
            Spacer(modifier = Modifier.height(24.dp))
            Spacer(modifier = Modifier.height(24.dp))

            // The card text is constant and does not depend on any board data.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFE3F2FD)),
                content = {
                    Text(
                        text ="No hay tableros para esta título",
                        modifier = Modifier.padding(16.dp),
                        color = Color.Black
                    )
                }
            )

            Spacer(modifier = Modifier.height(24.dp))

            // pop returns to the screen below this one on the navigator stack.
            val onVolver: () -> Unit = remember(navigator) {
                { navigator.pop() }
            }

            Button(
                onClick = onVolver,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .fillMaxWidth(0.6f),
                content = { Text("Volver") }
            )
        }

        // Diálogo mostrado mientras mostrarDialogo esté activo
        if (mostrarDialogo.value) {
            // Unkeyed remember is enough because mostrarDialogo is a constructor val that never
            // changes for this instance.
            val onDismiss = remember {
                { mostrarDialogo.value = false }
            }

            // Kept only while the dialog is in composition, and recreated each time the dialog
            // reappears.
            val dialogButtonContent = remember {
                DialogButtonContent(mostrarDialogo)
            }

            // A tap outside or back press calls onDismiss, so the dialog closes the same way as
            // with the Aceptar button.
            AlertDialog(
                onDismissRequest = onDismiss,
                confirmButton = { dialogButtonContent() },
                title = { Text("Falta funcionalidad") },
                text = { Text("Esta funcionalidad aún no está implementada.") }
            )
        }
    }
}
