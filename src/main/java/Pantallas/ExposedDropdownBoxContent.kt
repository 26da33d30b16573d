/*
 * Draws the subject picker, a read-only field showing the selected subject's name (empty when none
 * is selected) that anchors a dropdown. It extends ExposedDropdownMenuBoxScope, so it must run
 * inside an ExposedDropdownMenuBox. The item rows come from ExposedMenuContent with the same three
 * states, so a pick updates this field and closes the menu.
 */
package Pantallas

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

class ExposedDropdownBoxContent(
    private val selectedAsignatura: MutableState<PantallaAsignacionAcademica.ItemData?>,
    private val expandedAsignat: MutableState<Boolean>,
    private val listaAsignaturas: MutableState<List<PantallaAsignacionAcademica.ItemData>>) {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun ExposedDropdownMenuBoxScope.invoke() {
        val selected = selectedAsignatura.value
        val text = selected?.nombre ?: ""

        // menuAnchor ties the menu's position to this field.
        OutlinedTextField(
            value = text,
            onValueChange = {},
            readOnly = true,
            label = { Text("Asignatura") },
            modifier = Modifier.menuAnchor().fillMaxWidth()
        )

        ExposedDropdownMenu(
            expanded = expandedAsignat.value,
            onDismissRequest = { expandedAsignat.value = false }
        ) {
            // A fresh ExposedMenuContent is built on each recomposition, and it only holds
            // references to the shared states.
            with(ExposedMenuContent((listaAsignaturas),selectedAsignatura, expandedAsignat)) {
                this@ExposedDropdownMenu.invoke()
            }
        }
    }
}
