package Pantallas

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import cafe.adriel.voyager.navigator.Navigator

/**
 * Top bar content for the grades screen. It holds the shared menu and dialog state only to hand it
 * to the navigation icon.
 */
internal class PantallaCalificacionesEstContent1(

    private val menuExpanded: MutableState<Boolean>,
    private val opcionesMenu: List<PantallaCalificacionesEst.OpcionMenu>,
    private val navigator: Navigator,
    private val mostrarDialogo: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The navigation icon captures the menu state, options, navigator and dialog flag. The
        // bar's container colour is fixed, and its other colours keep their defaults.
        TopAppBar(
            title = { Text("Calificaciones", color = Color.White) },
            navigationIcon = {
                Box {
                    IconButton(onClick = { menuExpanded.value = true }) {
                        Icon(Icons.Default.Menu, contentDescription = "Menú de opciones", tint = Color.White)
                    }
                    DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false }) {
                        opcionesMenu.forEach { opcion ->
                            DropdownMenuItem(
                                text = { Text(opcion.titulo) },
                                onClick = {
                                    opcion.accion.invoke()
                                    menuExpanded.value = false
                                }
                            )
                        }
                    }
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
        )
    }
}
