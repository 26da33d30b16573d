/*
 * Draws the institutions screen's top app bar with a three-dot button that opens a dropdown built
 * from opcionesMenu. menuExpanded is shared with the caller and holds whether the menu is open.
 * Choosing an item closes the menu and then either sets mostrarDialogo or pushes that option's
 * screen onto the Voyager navigator.
 */
package Pantallas

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow

import cafe.adriel.voyager.navigator.Navigator

import Pantallas.ListaInstitucion.OpcionMenu

// Barra superior de ListaInstitucion con el menú desplegable de opciones
@Stable
class ListaInstitucionTopBar(
    private val menuExpanded: MutableState<Boolean>,
    private val opcionesMenu: List<OpcionMenu>,
    private val navigator: Navigator,
    private val mostrarDialogo: MutableState<Boolean>
) {
    /**
     * Opt-in is needed because TopAppBar is marked experimental in Material3.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        TopAppBar(title = { Text("Instituciones") }, actions = { ->
            Box {
                // The button only opens the menu; it closes on dismissal or when an item is
                // chosen.
                IconButton(onClick = { menuExpanded.value = true }, content = {
                    Icon(Icons.Default.MoreVert, contentDescription = "Menú")
                })
                // A tap outside or the back gesture calls onDismissRequest, which resets the flag
                // so the button can reopen the menu.
                DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false }, content = { ->
                    for (opcion in opcionesMenu) {
                        // One item per option, in list order.
                        DropdownMenuItem(text = {
                            Text(maxLines = 1, overflow = TextOverflow.Visible, text = opcion.etiqueta)
                        }, onClick = {
                            menuExpanded.value = false
                            // "Acerca de la App" abre un diálogo en lugar de navegar
                            if (opcion.etiqueta == "Acerca de la App") {
                                // The match is on the exact label text, so a renamed label makes
                                // this option navigate instead.
                                mostrarDialogo.value = true
                            } else {
                                // push stacks the screen on top, so going back returns to this
                                // list.
                                navigator.push(opcion.pantalla)
                            }
                        })
                    }
                })
            }
        }, colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366)))
    }
}
