package Pantallas

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color

import cafe.adriel.voyager.navigator.Navigator

// Clase que define la barra superior con menú desplegable
class BarraSuperiorContent(
    private val menuExpanded: MutableState<Boolean>,  // Estado del menú desplegable (abierto o cerrado)
    private val opcionesMenu: List<ListaInstitucionEst.OpcionMenu>,  // Lista de opciones del menú desplegable
    private val navigator: Navigator,  // Objeto para gestionar la navegación entre pantallas
    private val mostrarDialogo: MutableState<Boolean>  // Estado que controla la visibilidad de un diálogo
) {
    /**
     * TopAppBar is marked experimental in Material3, so this opt-in is needed for the call to
     * compile.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // Barra superior de la aplicación con título y menú
        TopAppBar(
            title = { Text("Lista Instituciones") }, // Título de la barra superior
            navigationIcon = {
                // Menú desplegable en la parte superior izquierda
                Box(contentAlignment = Alignment.TopStart) {
                    // The caller owns menuExpanded, so the icon only opens the menu; closing is
                    // handled by the dropdown and its items.
                    IconButton(onClick = { menuExpanded.value = true }) {
                        Icon(
                            imageVector = Icons.Filled.Menu, // Icono del menú
                            contentDescription = "General" // Descripción accesible del icono
                        )
                    }
                    // Sharing the Box with the icon anchors the dropdown to it. Each item closes
                    // the menu before acting. Only an option whose label is exactly "Acerca de la
                    // App" shows the dialog; if that text changes, the option falls through and
                    // pushes its pantalla instead. Every other option is pushed onto the navigator
                    // stack, so Back returns here.
                    DropdownMenu(
                        expanded = menuExpanded.value, // Menú desplegable visible o no
                        onDismissRequest = { menuExpanded.value = false } // Cerrar el menú al hacer clic fuera de él
                    ) {
                        // Recorre la lista de opciones de menú y las muestra
                        opcionesMenu.forEach { opcion ->
                            DropdownMenuItem(
                                text = { Text(opcion.etiqueta) }, // Texto de la opción
                                onClick = {
                                    menuExpanded.value = false // Cierra el menú al seleccionar una opción
                                    when (opcion.etiqueta) {
                                        // Si la opción es "Acerca de la App", muestra el diálogo
                                        "Acerca de la App" -> mostrarDialogo.value = true
                                        // En caso contrario, navega a la pantalla correspondiente
                                        else -> navigator.push(opcion.pantalla)
                                    }
                                }
                            )
                        }
                    }
                }
            },
            // Color de fondo de la barra superior
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
        )
    }
}
