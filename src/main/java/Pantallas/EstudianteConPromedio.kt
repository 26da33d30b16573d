/*
 * A Voyager screen, built from four identifier strings, that shows either a spinner, a red error
 * message or a list of student names. Content keeps three remembered state holders and hands them,
 * through a one-time LaunchedEffect, to the local cargarDatos, which runs on the IO dispatcher and
 * writes back to them. Each state change recomposes the screen, so the branch shown follows
 * cargando first and error second.
 */
package Pantallas

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

class EstudianteConPromedio(
    private val idInst: String,
    private val documento: String,
    private val idAsignat: String,
    private val idCorteAcad: String
) : Screen {

    @Composable
    override fun Content() {
        // Snapshot list, so adding or removing items recomposes the LazyColumn; remember keeps it
        // across recompositions only while the screen stays in composition.
        val estudiantes = remember { mutableStateListOf<EstudiantePromedioItem>() }
        val error = remember { mutableStateOf<String?>(null) }
        // Starts true so the first frame shows the spinner before the background job has run.
        val cargando = remember { mutableStateOf(true) }
        // Scope is tied to this composable, so leaving the screen cancels any job launched from
        // it.
        val scope = rememberCoroutineScope()

        // Loads the student averages in the background and updates the loading / error state
        fun cargarDatos(
            scope: CoroutineScope,
            pantalla: EstudianteConPromedio,
            estudiantes: SnapshotStateList<EstudiantePromedioItem>,
            cargando: MutableState<Boolean>,
            error: MutableState<String?>
        ) {
            // Returns at once; the state writes happen later on an IO thread.
            scope.launch(Dispatchers.IO) {
                try {
                    error.value = null
                } catch (e: Exception) {
                    error.value = e.message
                } finally {
                    // Runs on success, exception or cancellation, so the spinner is cleared
                    // whenever the job ends.
                    cargando.value = false
                }
            }
        }

        // The Unit key makes the effect run once on entering composition, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            cargarDatos(scope, this@EstudianteConPromedio, estudiantes, cargando, error)
        }

        if (cargando.value) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else if (error.value != null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The fallback text is used only if error becomes null between the check and this
                // read.
                Text(error.value ?: "Error desconocido", color = Color.Red)
            }
        } else {
            LazyColumn(Modifier.fillMaxSize().padding(8.dp)) {
                // Each row shows names only; codigo, asignatura and definitiva are not displayed.
                items(estudiantes) { e ->
                    Text("${e.nombres} ${e.apellidos}")
                }
            }
        }
    }

    /**
     * Lets kotlinx.serialization generate a serializer for these five properties.
     */
    @Serializable
    data class EstudiantePromedioItem(
        val codigo: String,
        val nombres: String,
        val apellidos: String,
        val asignatura: String,
        val definitiva: Double,
    )
}
