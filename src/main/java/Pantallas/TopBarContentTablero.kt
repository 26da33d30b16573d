/*
 * Builds the dashboard's top app bar: a fixed, styled title and, in the navigation slot, the
 * TopBarActions icons. It keeps no state of its own. The menu and logout flags, the option list
 * and the navigator pass straight through to TopBarActions, so the screen that creates this bar
 * decides what the menu offers and reacts to the logout flag.
 */
package Pantallas

import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.Navigator

// Clase auxiliar para manejar el contenido del TopBar
internal class TopBarContentTablero(
    private val menuExpanded: MutableState<Boolean>,
    private val opcionesMenu: List<PantallaTablero.OpcionMenu>,
    private val navigator: Navigator,
    private val mostrarDialogo: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A new TopBarActions is built on each recomposition. No state is lost that way, because
        // the flags live in the MutableStates passed down.
        TopAppBar(
            title = {
                Text(
                    text = "Tablero principal",
                    style = TextStyle(
                        color = Color.Blue,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        fontStyle = FontStyle.Italic
                    )
                )
            },
            navigationIcon = {
                TopBarActions(menuExpanded, opcionesMenu, navigator, mostrarDialogo)()
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color(0xFF003366)
            )
        )
    }
}
