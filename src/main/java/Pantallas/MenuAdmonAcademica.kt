/*
 * Academic administration menu for one institution. Content lists six entries, each an icon, a
 * label and a destination screen built for idInstitucion. It hands them, with the navigator and
 * the help flag, to MenuAdmonAcademicaContentLambda. The Info action raises that flag. The small
 * composables below supply a row per entry, a Regresar label, an Aceptar button that lowers the
 * flag, and a help title and text.
 */
package Pantallas

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

/** Menú de administración académica del docente en una institución. */
class MenuAdmonAcademica(val idInstitucion: String) : Screen {

    /**
     * One menu entry; destino is created together with the list, before the user picks anything.
     */
    data class ElementoUI(val nombre: String, val icono: ImageVector, val destino: Screen)

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val mostrarDialogo = remember { mutableStateOf(false) }
        /**
         * The list and its six screens are rebuilt on every recomposition, each with the same
         * idInstitucion.
         */
        val elementosUI = listOf(
            ElementoUI("Asignaturas", Icons.Filled.MenuBook, PantallaAsignatura(idInstitucion)),
            ElementoUI("Asignación Académica", Icons.AutoMirrored.Filled.Assignment, PantallaAsignacionAcademica(idInstitucion)),
            ElementoUI("Gestionar Asignaciones Académicas", Icons.AutoMirrored.Filled.ListAlt, PantallaAsignacionAcademicaCopia(idInstitucion)),
            ElementoUI("Crear Cortes Académicos", Icons.Filled.DateRange, PantallaRegistrarCorteAcademico(idInstitucion)),
            ElementoUI("Cortes Académicos", Icons.Filled.Event, PantallaNvoCorteAcademico(idInstitucion)),
            ElementoUI("Matricular Estudiante", Icons.Filled.PersonAdd, PantallaMatEstudiante(idInstitucion))
        )
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Admón Académica", color = Color.White, fontWeight = FontWeight.SemiBold) },
                    actions = {
                        IconButton(onClick = { mostrarDialogo.value = true }) {
                            // This only raises mostrarDialogo; AlertDialogConfirm is the shown way
                            // to lower it.
                            Icon(Icons.Filled.Info, contentDescription = "Ayuda", tint = Color.White)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
                )
            }
        ) { MenuAdmonAcademicaContentLambda(elementosUI, navigator, mostrarDialogo)(it) }
    }
}

/**
 * The ColumnScope receiver means this can only be called inside a Column. The label also serves as
 * the icon's content description.
 */
@Composable
fun ColumnScope.ElementoUIContent(elemento: MenuAdmonAcademica.ElementoUI) {
    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(elemento.icono, contentDescription = elemento.nombre, tint = Color(0xFF003366))
        Spacer(Modifier.width(16.dp))
        Text(elemento.nombre, fontSize = 18.sp, color = Color(0xFF003366))
    }
}

/**
 * The RowScope receiver matches the content slot of a Material Button, so this can serve as a
 * button's label.
 */
@Composable
fun RowScope.ButtonLabel() {
    Text("Regresar")
}

/**
 * Lowers the shared flag, which is enough to hide any dialog that reads it.
 */
@Composable
fun AlertDialogConfirm(mostrarDialogo: MutableState<Boolean>) {
    TextButton(onClick = { mostrarDialogo.value = false }) {
        Text("Aceptar")
    }
}

/**
 * Same words as the top bar title.
 */
@Composable
fun AlertDialogTitle() {
    Text("Admón Académica")
}

/**
 * Help text naming the areas the six menu entries cover.
 */
@Composable
fun AlertDialogText() {
    Text("Elija una opción para gestionar asignaturas, asignaciones académicas, cortes académicos y matrículas de estudiantes.")
}
