package Pantallas

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

/** "Admin App" del menú del profesor: el menú de administración (Amdprofe). */
class PantallaAmdapp : Screen {
    @Composable
    override fun Content() = Amdprofe().Content()
}
