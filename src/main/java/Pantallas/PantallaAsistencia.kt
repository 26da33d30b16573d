/*
 * Shows the teacher's attendance menu for one institution. Under a centred title sit two wide
 * buttons: one pushes the attendance-taking list and the other the per-subject absences list, both
 * built with this screen's idInstitucion. A "Volver" button at the bottom pops back. The screen
 * holds no state and sends no requests; all data work happens in the pushed screens.
 */
package Pantallas

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

/**
 * Teacher's attendance menu for one institution: take attendance for a class, or see a subject's
 * students with their absences and change them.
 */
class PantallaAsistencia(val idInstitucion: String) : Screen {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // Read from the composition, so the screen must be shown inside a Voyager Navigator;
        // currentOrThrow fails otherwise.
        val navigator = LocalNavigator.currentOrThrow

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Asistencia docente", color = Color.White) },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
                )
            }
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(16.dp)
            ) {
                // The Box centres the title across the full width, because the Column itself keeps
                // its default start alignment.
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text(
                        "Asistencia",
                        style = TextStyle(
                            color = Color.Blue,
                            fontSize = 28.sp,
                            fontWeight = FontWeight.Bold,
                            fontStyle = FontStyle.Italic
                        )
                    )
                }
                Spacer(modifier = Modifier.height(32.dp))
                // Each tap pushes a new list screen for this institution. The two main buttons
                // take 70% of the width and the back button 60%, each centred with align inside
                // the Column.
                Button(
                    onClick = { navigator.push(PantallaListaAsignatAsistencia(idInstitucion)) },
                    modifier = Modifier.align(Alignment.CenterHorizontally).fillMaxWidth(0.7f),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1565C0)),
                ) {
                    Text("Tomar asistencia", color = Color.White, fontSize = 24.sp)
                }
                Spacer(modifier = Modifier.height(24.dp))
                // The absences list is a separate screen class, PantallaListaAsignatAsistencia1,
                // built with the same institution id as the attendance list.
                Button(
                    onClick = { navigator.push(PantallaListaAsignatAsistencia1(idInstitucion)) },
                    modifier = Modifier.align(Alignment.CenterHorizontally).fillMaxWidth(0.7f),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1565C0)),
                ) {
                    Text("Inasistencias por asignatura", color = Color.White, fontSize = 24.sp)
                }
                Spacer(modifier = Modifier.height(48.dp))
                // Pops only this screen, returning to whichever screen pushed it.
                Button(
                    onClick = { navigator.pop() },
                    modifier = Modifier.align(Alignment.CenterHorizontally).fillMaxWidth(0.6f)
                ) {
                    Text("Volver")
                }
            }
        }
    }
}
