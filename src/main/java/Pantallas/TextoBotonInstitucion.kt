package Pantallas

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Texto del botón de guardado: "Registrar" sin selección, "Actualizar" al editar.
 */
@Composable
fun RowScope.TextoBotonInstitucion(idSeleccionado: MutableState<String?>) {
    // Uses the same null check guardarInstitucion uses to choose create or edit.
    Text(if (leerIdSeleccionado(idSeleccionado) == null) "Registrar" else "Actualizar")
}
