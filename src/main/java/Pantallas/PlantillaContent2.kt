/*
 * Renders a scrollable screen body with one button that pops the current screen from the Voyager
 * navigator, plus a recipe dialog shown while a caller-owned boolean state is true. The caller
 * builds the instance with the navigator and that state, then invokes it with padding values.
 * Setting the state to true elsewhere opens the dialog, and closing it here writes false back to
 * the same state.
 */
package Pantallas

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator

/**
 * Holds no state of its own. Because mostrarDialogo.value is read during composition, this content
 * recomposes whenever any holder of the state changes it.
 */
class PlantillaContent2(
    private val navigator: Navigator,
    private val mostrarDialogo: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The outer paddingValues comes before verticalScroll, so those insets stay fixed while
        // the 16.dp applied after it pads the scrolling content itself.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(24.dp))

            // The align modifier overrides the column's Start alignment for this button only.
            // fillMaxWidth(0.6f) takes 60% of the width available inside the column, so 300dp
            // becomes 180dp.
            Button(
                onClick = { navigator.pop() },
                modifier = Modifier.align(Alignment.CenterHorizontally).fillMaxWidth(0.6f)
            ) {
                Text("Volver")
            }
        }

        if (mostrarDialogo.value) {
            // Dismissing the dialog and pressing Cerrar only reset the flag. trimIndent removes
            // the raw string's shared leading indentation.
            AlertDialog(
                onDismissRequest = { mostrarDialogo.value = false },
                confirmButton = {
                    TextButton(onClick = { mostrarDialogo.value = false }) {
                        Text("Cerrar")
                    }
                },
                title = { Text("Información relevante") },
                text = {
                    Text("""
                        Elaboración:
                        - Cocinar las papas en agua con sal hasta que estén tiernas.
                        - Triturar las papas y mezclar con harina y huevo.
                        - Formar albóndigas pequeñas y hervir en agua salada por 3-5 minutos. Retirar.

                        Salsa:
                        - Calentar aceite y freír el ajo rallado.
                        - Agregar harina y cocinar 2 minutos.
                        - Añadir caldo frío, revolver y cocinar 5 minutos.
                        - Para las suizas: agregar provenzal al final y, si se desea, un chorro de leche.
                        - Para las acebolladas: agregar provenzal y finalmente cebolla (caramelizada o frita).
                        - Sazonar con pimienta y nuez moscada. Ajustar con mostaza, agua y leche si fuera necesario.
                    """.trimIndent())
                }
            )
        }
    }
}
