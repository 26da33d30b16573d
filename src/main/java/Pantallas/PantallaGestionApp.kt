/*
 * Shows the administrator's app-tables menu through MenuAdministrador, the generic menu builder
 * defined here and also used by PantallaGestionAcademica. MenuAdministrador takes a title and an
 * ordered list of label-to-screen pairs. It draws one full-width button per pair, in list order,
 * followed by an outlined "Volver" button that pops. It keeps no state; each button pushes the
 * Screen held in its pair.
 */
package Pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

/** Menú del administrador: tablas de la aplicación. */
class PantallaGestionApp : Screen {
    /**
     * The order of this list is the button order, and adding a table means adding one more pair.
     */
    @Composable
    override fun Content() = MenuAdministrador(
        "Gestion de la App",
        listOf("Tipos de documento" to PantallaTipoDocumento(), "Perfiles" to PantallaPerfil())
    )
}

/** Un menú del administrador: un botón por pantalla y "Volver". */
@Composable
fun MenuAdministrador(titulo: String, opciones: List<Pair<String, Screen>>) {
    // The navigator is resolved here rather than passed in, so the menu must be composed under a
    // Voyager Navigator.
    val navigator = LocalNavigator.currentOrThrow
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(titulo, color = Color.White) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Destructuring the Pair gives the label first, then the screen; an empty list leaves
            // only the "Volver" button.
            opciones.forEach { (etiqueta, pantalla) ->
                Button(onClick = { navigator.push(pantalla) }, modifier = Modifier.fillMaxWidth()) { Text(etiqueta) }
            }
            OutlinedButton(onClick = { navigator.pop() }, modifier = Modifier.fillMaxWidth()) { Text("Volver") }
        }
    }
}
