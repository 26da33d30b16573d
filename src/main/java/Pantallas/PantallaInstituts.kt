/*
 * Shows one institution chosen from ListaInstitucionEst as a card with its name, plus a button
 * that enters it and one that goes back. Unlike most screens here, it receives its Navigator in
 * the constructor instead of reading LocalNavigator. It hands that same navigator to
 * SeleccionarInstitucion, which builds the click handler for entering. It keeps no state and makes
 * no requests; the institution object is shown as given.
 */
package Pantallas

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator

/** The institution chosen in ListaInstitucionEst; "Ingresar" enters its menu through SeleccionarInstitucion. */
class PantallaInstituts(private val inst: ListaInstitucionEst.Institucion, private val navigator: Navigator) : Screen {
    @Composable
    override fun Content() {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Institución", color = Color.White) },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
                )
            }
        ) { padding ->
            Column(
                modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFE3F2FD)),
                    elevation = CardDefaults.cardElevation(4.dp)
                ) {
                    // Only the name is drawn from the institution object.
                    Text(inst.nombre, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp))
                }
                Spacer(Modifier.height(24.dp))
                // SeleccionarInstitucion is called while composing and its result serves as the
                // onClick lambda, so the entering runs on a tap with this inst and navigator.
                Button(
                    onClick = SeleccionarInstitucion(inst, navigator),
                    modifier = Modifier.fillMaxWidth(0.6f),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF003366))
                ) { Text("Ingresar", color = Color.White) }
                // The list was replaced by this screen, so going back returns to the hub.
                Button(onClick = { navigator.pop() }, modifier = Modifier.fillMaxWidth(0.6f)) { Text("Volver") }
            }
        }
    }
}
