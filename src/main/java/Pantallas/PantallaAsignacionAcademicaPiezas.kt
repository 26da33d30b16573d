/*
 * Provides the program picker and some fixed labels for the academic assignment screen.
 * ProgramaMenuContent runs inside the screen's ExposedDropdownMenuBox and works only through the
 * three states it is given. It shows the chosen program's name, lists the loaded programs, and on
 * a pick stores the item and closes the menu.
 */
package Pantallas

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import Pantallas.PantallaAsignacionAcademica.ItemData

// Campo y menú para elegir el programa
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExposedDropdownMenuBoxScope.ProgramaMenuContent(
    selectedPrograma: MutableState<ItemData?>,
    expandedProg: MutableState<Boolean>,
    listaProgramas: MutableState<List<ItemData>>
) {
    // Being read-only with an empty onValueChange, the field changes only through
    // selectedPrograma; with no selection it shows an empty string.
    OutlinedTextField(
        value = selectedPrograma.value?.nombre ?: "",
        onValueChange = {},
        readOnly = true,
        label = { Text("Programa") },
        modifier = Modifier.menuAnchor().fillMaxWidth()
    )
    // Dismissing only closes the menu and keeps the previous selection.
    ExposedDropdownMenu(expanded = expandedProg.value, onDismissRequest = { expandedProg.value = false }) {
        listaProgramas.value.forEach { item ->
            DropdownMenuItem(text = { Text(item.nombre) }, onClick = {
                selectedPrograma.value = item
                expandedProg.value = false
            })
        }
    }
}

@Composable
fun DiaLabel() = Text("Día")

@Composable
fun HoraLabel() = Text("Hora")

@Composable
fun AulaLabel() = Text("Aula")

@Composable
fun GuardarLabel() = Text("Guardar")

@Composable
fun VolverLabel() = Text("Volver")
