package Pantallas

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

/** Menú del administrador: registro de docentes y estudiantes. */
class PantallaGestionAcademica : Screen {
    @Composable
    override fun Content() = MenuAdministrador(
        "Gestion Academica",
        listOf("Registrar profesor" to registro(), "Registrar estudiante" to RegEstudiante())
    )
}
