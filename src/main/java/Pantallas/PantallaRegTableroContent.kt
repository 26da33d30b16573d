/*
 * Provides the Compose pieces for the activity-registration screen: the top bar with its info and
 * overflow menu, the text of the result dialog, and a read-only subject picker. All state is owned
 * by the caller and passed in as MutableStates. These composables only read the states and flip
 * them in click handlers. Drawing the dialogs is left to the caller.
 */
package Pantallas

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import cafe.adriel.voyager.navigator.Navigator

// Barra superior del registro de actividades: menú de opciones y el diálogo "Acerca de la App"
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContentTopBar(
    expanded: MutableState<Boolean>,
    menuItems: List<PantallaRegTablero.OpcionMenu>,
    navigator: Navigator,
    showDialog: MutableState<Boolean>
) {
    // The title is fixed at "Tablero virtual".
    TopAppBar(
        title = { Text("Tablero virtual", color = Color.White) },
        actions = {
            IconButton(onClick = { showDialog.value = true }) {
                // The info button only sets showDialog; the caller decides what to draw when the
                // flag is true.
                Icon(Icons.Default.Info, contentDescription = "Acerca de", tint = Color.White)
            }
            IconButton(onClick = { expanded.value = true }) {
                // Opens the overflow menu by setting the shared expanded flag.
                Icon(Icons.Default.MoreVert, contentDescription = "Menú", tint = Color.White)
            }
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false }
            ) {
                // Each option clears the flag before pushing its screen, so the caller-owned menu
                // state is not left open.
                menuItems.forEach { opcion ->
                    DropdownMenuItem(
                        text = { Text(opcion.etiqueta) },
                        onClick = {
                            expanded.value = false
                            navigator.push(opcion.pantalla)
                        }
                    )
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
    )
}

// Texto del diálogo de resultado del registro
@Composable
fun ContentDialogoResultadoTexto(mensajeResultado: MutableState<String>) {
    // Reading .value here makes the text recompose whenever the message state changes.
    Text(text = mensajeResultado.value)
}

// Campo de solo lectura y menú con las asignaturas; al elegir una devuelve su id_asignat
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExposedDropdownMenuBoxScope.CampoAsignaturaDesplegableMenu(
    campoEntrada: MutableState<String>,
    expandirMenu: MutableState<Boolean>,
    listaAsignaturas: MutableState<List<PantallaRegTablero.Asignatura>>,
    onSeleccionado: (Int) -> Unit
) {
    // The field is read-only with a no-op onValueChange, so its text changes only through a menu
    // selection. menuAnchor ties it to the enclosing ExposedDropdownMenuBox for toggling and
    // positioning.
    OutlinedTextField(
        value = campoEntrada.value,
        onValueChange = {},
        readOnly = true,
        label = { Text("Asignatura") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandirMenu.value) },
        modifier = Modifier.menuAnchor().fillMaxWidth()
    )
    // ExposedDropdownMenu is available only inside ExposedDropdownMenuBoxScope, which is why this
    // function is an extension on that scope.
    ExposedDropdownMenu(
        expanded = expandirMenu.value,
        onDismissRequest = { expandirMenu.value = false }
    ) {
        // Picking a subject shows its name, closes the menu and reports its id. For example,
        // "Matemáticas" with id_asignat 7 sets the field to "Matemáticas" and calls
        // onSeleccionado(7). An empty list gives an empty menu.
        listaAsignaturas.value.forEach { asignatura ->
            DropdownMenuItem(
                text = { Text(asignatura.asignatura) },
                onClick = {
                    campoEntrada.value = asignatura.asignatura
                    expandirMenu.value = false
                    onSeleccionado(asignatura.id_asignat)
                }
            )
        }
    }
}
