/*
 * Labels the submit button "Registrar" when no record is selected and "Actualizar" when one is,
 * the same test submitCorteAcademico uses to choose its endpoint.
 */
package Pantallas

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.SubmitButtonLabel(idSeleccionado: MutableState<String?>) {
    Text(if (idSeleccionado.value == null) "Registrar" else "Actualizar")
}
