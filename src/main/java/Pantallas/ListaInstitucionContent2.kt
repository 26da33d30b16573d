/*
 * Shows a screen listing the institutions tied to a document, fetched from a server at a given
 * address, and navigates onward when one is tapped. The caller owns the three MutableState
 * holders, and the class only reads and writes them, so writes from the background fetch recompose
 * the screen. On first composition the screen starts getListaInstitucion2, which writes the result
 * list or an error text into those holders. Tapping a card pushes ListaGrupos2 with that
 * institution, and the Volver button pops back to the previous screen.
 */
package Pantallas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: every value is passed in, so the list, the error text and the dialog
 * flag outlive this object and can be shared with whoever created them.
 */
class ListaInstitucionContent2(
    private val scope: CoroutineScope,
    private val documento: String,
    private val pantalla: ListaInstitucion,
    private val navigator: Navigator,
    private val ip: String,
    private val instituciones:

    MutableState<List<ListaInstitucion.Institucion>>,

    private val error: MutableState<String?>,
    private val mostrarDialogo: MutableState<Boolean>
)


{
    /**
     * Lets callers use an instance like a composable function, passing it the Scaffold-style inner
     * padding, which is applied before the screen's own 16dp margin.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Ejecutar getListaInstitucion al cargar la pantalla
            LaunchedEffect(Unit) {
                // LaunchedEffect(Unit) runs this once when the screen enters composition, not on
                // recomposition. The work runs on the injected scope rather than the effect's own,
                // so the request is not cancelled if the screen leaves composition first.
                getListaInstitucion2(documento, ip, pantalla, scope, instituciones, error)
            }

            // weight(1f) gives this column all remaining height, which keeps the Spacer and the
            // Volver button pinned below the list however long it grows.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Instituciones asociadas",
                    style = MaterialTheme.typography.headlineSmall,
                    modifier = Modifier.padding(bottom = 12.dp),
                    color = MaterialTheme.colorScheme.primary
                )

                // Shown only while error is non-null. A failed fetch does not clear instituciones,
                // so an old list can stay visible under a new error message.
                error.value?.let {
                    Text(
                        text = it,
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color.Red
                    )
                }

                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Renders one card per element of the current list value. An empty list draws
                    // nothing, leaving only the heading and any error text.
                    items(instituciones.value) { inst ->
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 8.dp)
                                .clickable {
                                    // Navegar con el objeto Institucion
                                    navigator.push(ListaGrupos2(inst))
                                },
                            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.surface
                            )
                        ) {
                            Row(
                                modifier = Modifier.padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    Text(
                                        text = inst.nombreCorto,
                                        style = MaterialTheme.typography.headlineSmall,
                                        color = MaterialTheme.colorScheme.onSurface
                                    )
                                    Text(
                                        text = inst.direccion,
                                        style = MaterialTheme.typography.bodyMedium,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(24.dp))

            // pop returns to the screen below this one on the Voyager navigator stack.
            Button(
                onClick = {
                    navigator.pop()  // Esto hace que se vaya a la pantalla anterior
                },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .fillMaxWidth(0.6f)
            ) {
                Text("Volver")
            }
        }

        // The dialog is visible only while mostrarDialogo is true. Both dismissing it and pressing
        // Entendido set the flag to false, and its text is fixed whatever is in error.
        if (mostrarDialogo.value) {
            AlertDialog(
                onDismissRequest = { mostrarDialogo.value = false },
                confirmButton = {
                    Button(onClick = { mostrarDialogo.value = false }) {
                        Text("Entendido")
                    }
                },
                title = { Text("Error") },
                text = { Text("Error desconocido") }
            )
        }
    }
}

/**
 * Fire-and-forget: it returns at once and all results arrive later through the instituciones and
 * error state holders.
 */
fun getListaInstitucion2(documento:String, ip:String, pantalla: ListaInstitucion, scope: CoroutineScope, instituciones: MutableState<List<ListaInstitucion.Institucion>>, error: MutableState<String?>) {
    scope.launch {
        try {
            // The result is destructured into a list and an optional message, for example
            // (emptyList, "timeout") when the request fails.
            val (institucionesTemp, errorMsg) = getListaInstitucion(documento, ip, pantalla) // Llama a la función principal y obtiene los resultados

            // Only a non-empty list counts as success. An empty list is treated as failure even
            // when errorMsg is null.
            if (institucionesTemp.isNotEmpty()) {
                // Success clears error, so a message from an earlier failed fetch does not stay
                // on screen above the new list.
                error.value = null
                instituciones.value = institucionesTemp // Actualiza la lista de instituciones
                println("Instituciones obtenidas: ${institucionesTemp.size}") // Muestra cuántas se obtuvieron
            } else {
                // For example, an empty list with a null message shows "Error desconocido". The
                // previous list is left as it was.
                error.value = errorMsg ?: "Error desconocido" // Si ocurrió un problema, se guarda el mensaje de error
            }

        } catch (e: Exception) {
            // Catches exceptions thrown by the call and puts the exception message after a fixed
            // prefix. If that message is null, the text ends in "null".
            error.value = "Error en la petición: ${e.message}" // Maneja cualquier error inesperado
        }
    }
}
