package Pantallas

import androidx.compose.runtime.Composable

import cafe.adriel.voyager.core.screen.Screen

/**
 * The students of a subject with their average for the chosen term, opened from
 * PantallaListaAsignatCalificacion1; the list itself is PantallaListaEstudiantesPorAsignatura.
 */
class PantallaListaAsignatCalificacion2(
    private val idInstitucion: String,
    private val documento: String,
    private val idAsignat: String,
    private val idCorte: Int
) : Screen {
    @Composable
    override fun Content() {
        PantallaListaEstudiantesPorAsignatura(idInstitucion, documento, idAsignat, "Promedios", idCorte.toString()).Content()
    }
}
