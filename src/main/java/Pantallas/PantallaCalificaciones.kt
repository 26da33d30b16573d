/*
 * Shows the teacher's grades menu for one institution as a list of tappable cards. Each card pairs
 * a label and an icon with the screen it pushes. The three destinations are built from the same
 * idInstitucion when the content composes, so every option works on the institution this screen
 * was opened with. Both the top-bar arrow and the "Regresar" button pop this screen; nothing is
 * loaded or stored here.
 */
package Pantallas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

/** The teacher's grades menu for one institution, opened from MenuGestionProfe. */
class PantallaCalificaciones(private val idInstitucion: String) : Screen {

    /**
     * Bundles one card's text, icon and destination, so the card loop below needs no code specific
     * to any option.
     */
    data class ElementoUI(val nombre: String, val icono: ImageVector, val destino: Screen)

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        /**
         * The list order is the card order on screen; adding an option means adding one entry here
         * with its own destination.
         */
        val elementosUI = listOf(
            ElementoUI("Calificar por asignatura", Icons.Default.Edit, PantallaListaAsignatCalificacion(idInstitucion)),
            ElementoUI("Promedios por corte académico", Icons.Default.List, PantallaListaAsignatCalificacion1(idInstitucion)),
            ElementoUI("Consulta por corte y periodo", Icons.Default.DateRange, gestionCalificacion(idInstitucion))
        )
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Calificaciones", color = Color.White) },
                    navigationIcon = {
                        IconButton(onClick = { navigator.pop() }) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
                )
            }
        ) { padding ->
            Column(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
                // Tapping anywhere on the card pushes its prebuilt destination. The icon carries
                // no content description, because the label text beside it already names the
                // option.
                elementosUI.forEach { elemento ->
                    Card(
                        Modifier.fillMaxWidth().padding(vertical = 6.dp).clickable { navigator.push(elemento.destino) },
                        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                    ) {
                        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(elemento.icono, contentDescription = null, tint = Color(0xFF003366))
                            Spacer(Modifier.width(12.dp))
                            Text(elemento.nombre)
                        }
                    }
                }
                Spacer(Modifier.height(24.dp))
                // Performs the same pop as the top-bar arrow, offered again at the bottom of the
                // list.
                Button(onClick = { navigator.pop() }, modifier = Modifier.align(Alignment.CenterHorizontally).fillMaxWidth(0.6f)) {
                    Text("Regresar")
                }
            }
        }
    }
}
