package Pantallas

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object Constantes {
    const val NOMBRE_FIRMA = "Aula Móvil Demo"
    const val VERSION_APP = "Versión 1.0"
}

@Composable
fun DarkDivider() = HorizontalDivider(color = Color(0xFF3A3A3A))

// Grupos de décimo que muestra la tarjeta de MenuGestionProfe.
const val grupoDecimoPrimero = "10-1"
const val grupoDecimoSegundo = "10-2"
