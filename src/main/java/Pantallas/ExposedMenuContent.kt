/*
 * Lists each subject as a menu row, and clicking one stores it as the selection and closes the
 * menu through states shared with the dropdown.
 */
package Pantallas

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class ExposedMenuContent(private val listaAsignaturas: MutableState<List<PantallaAsignacionAcademica.ItemData>>,
                         private val selectedAsignatura: MutableState<PantallaAsignacionAcademica.ItemData?>,
                         private val expandedAsignat: MutableState<Boolean>) {

    @Composable
    operator fun ColumnScope.invoke() {
        // remember keyed on the item keeps one click lambda per row across recompositions and
        // rebuilds it when a different item lands in that position.
        listaAsignaturas.value.forEach { itemAsignat ->
            val onSelect = remember(itemAsignat) {
                {
                    selectedAsignatura.value = itemAsignat
                    expandedAsignat.value = false
                }
            }
            DropdownMenuItem(text = { Text(itemAsignat.nombre) }, onClick = onSelect)
        }
    }
}
