/*
 * Builds the screen's top app bar as a composable function object whose navigation slot holds a
 * menu icon with its dropdown, a profile icon and a log-out icon. It owns no state of its own.
 * menuExpanded drives the dropdown and mostrarDialogo drives the log-out confirmation, and both
 * are passed in so that the caller and BodyContent can share the same values. Menu entries come
 * from opcionesMenu, and the profile icon navigates by pushing onto the Voyager navigator.
 */
package Pantallas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator

class TopBarContent(
    private val menuExpanded: MutableState<Boolean>,
    private val opcionesMenu: List<PantallaAsistenciaEst.OpcionMenu>,
    private val navigator: Navigator,
    private val mostrarDialogo: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // All three icons sit inside the navigationIcon Row, so they appear together at the start
        // of the bar, with the title after them.
        TopAppBar(
            title = { Text("Asistencia docente") },
            navigationIcon = {
                Row {
                    // Icono de hamburguesa a la izquierda
                    Icon(
                        Icons.Default.Menu,
                        contentDescription = "Menú de opciones",
                        modifier = Modifier.clickable { menuExpanded.value = true },
                        tint = Color.White
                    )
                    // DropdownMenu para opciones
                    DropdownMenu(
                        expanded = menuExpanded.value,
                        onDismissRequest = { menuExpanded.value = false }
                    ) {
                        // One item per option, in list order; if the list is empty, the menu still
                        // opens but shows nothing.
                        opcionesMenu.forEach { opcion ->
                            DropdownMenuItem(
                                text = { Text(opcion.titulo) },
                                onClick = {
                                    opcion.accion.invoke()  // Ejecutar la acción
                                    menuExpanded.value = false
                                }
                            )
                        }
                    }
                    Icon(
                        Icons.Default.AccountCircle,
                        contentDescription = "Perfil",
                        modifier = Modifier.clickable {
                            // Every click pushes a new instance, so repeated taps stack several
                            // profile screens.
                            navigator.push(ScreenDetallesUsuasrios(0)) // Navegar a la pantalla de perfil
                        },
                        tint = Color.White
                    )
                    // Adds an 8dp gap only between the profile and log-out icons.
                    Spacer(modifier = Modifier.width(8.dp))
                    Icon(
                        Icons.AutoMirrored.Filled.ExitToApp,
                        contentDescription = "Cerrar sesión",
                        modifier = Modifier.clickable {
                            // Only raises the flag; the dialog itself is drawn by BodyContent when
                            // it holds the same MutableState.
                            mostrarDialogo.value = true // Mostrar el diálogo de confirmación
                        },
                        tint = Color.White
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color(0xFF003366)
            )
        )
    }
}
