/*
 * Draws the dashboard bar's two icons side by side: a menu icon that opens a dropdown of
 * navigation options, and an exit icon that only raises a flag for a confirmation dialog. All
 * state lives in the two MutableState flags passed in, so the caller owns and reads them.
 * TopBarContentTablero builds one of these and calls it as its navigation icon. Picking an option
 * closes the menu before pushing that option's screen onto the Voyager navigator.
 */
package Pantallas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator

// Iconos de la barra del tablero: menú de opciones y cerrar sesión
internal class TopBarActions(
    private val menuExpanded: MutableState<Boolean>,
    private val opcionesMenu: List<PantallaTablero.OpcionMenu>,
    private val navigator: Navigator,
    private val mostrarDialogo: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row {
            Icon(
                Icons.Default.Menu,
                contentDescription = "Menú de opciones",
                modifier = Modifier.clickable { menuExpanded.value = true },
                tint = Color.White
            )
            // The menu is shown while menuExpanded is true. Tapping outside it clears the flag.
            DropdownMenu(
                expanded = menuExpanded.value,
                onDismissRequest = { menuExpanded.value = false }
            ) {
                opcionesMenu.forEach { opcion ->
                    DropdownMenuItem(
                        text = { Text(opcion.etiqueta) },
                        onClick = {
                            menuExpanded.value = false
                            navigator.push(opcion.pantalla)
                        }
                    )
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            // Nothing is signed out here. The click only sets mostrarDialogo, and the code that
            // reads that flag handles the dialog and the sign-out.
            Icon(
                Icons.AutoMirrored.Filled.ExitToApp,
                contentDescription = "Cerrar sesión",
                modifier = Modifier.clickable { mostrarDialogo.value = true },
                tint = Color.White
            )
        }
    }
}
