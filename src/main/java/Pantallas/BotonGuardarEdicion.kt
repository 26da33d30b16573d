package Pantallas

import Pantallas.PantallaEditarTablero.Actividad
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Composable
fun BotonGuardarEdicion(
    client: HttpClient,
    actividadSeleccionada: MutableState<Actividad?>,
    ip: String,
    asuntoEdit: MutableState<String>,
    actividadEdit: MutableState<String>,
    listaActividad: MutableState<List<Actividad>>,
    mostrarDialogo: MutableState<Boolean>
) {
    // Why the last save failed, shown beside the button while the dialog stays open.
    val error = remember { mutableStateOf<String?>(null) }
    error.value?.let { Text(it, color = Color.Red) }
    // The id is read at click time, before the coroutine starts, so the request targets that
    // activity even if the selection changes later. A selected activity must exist when this is
    // clicked.
    TextButton(onClick = {
        val idtablero = actividadSeleccionada.value!!.idtablero
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = client.post("$ip/API_APPMOVIL/editarTablero.php") {
                    contentType(ContentType.Application.Json)
                    setBody(buildJsonObject {
                        put("id_tablero", idtablero)
                        put("asunto", asuntoEdit.value)
                        put("actividad", actividadEdit.value)
                    })
                }
                // Only the entry with the matching id is replaced, through copy, and the dialog
                // closes. On a failed status or an exception, the list keeps its previous values
                // and the dialog stays open with the error.
                if (response.status.isSuccess()) {
                    listaActividad.value = listaActividad.value.map {
                        if (it.idtablero == idtablero) it.copy(asunto = asuntoEdit.value, actividad = actividadEdit.value)
                        else it
                    }
                    mostrarDialogo.value = false
                } else error.value = "Error editando: ${response.status}"
            } catch (e: Exception) {
                error.value = "Error editando: ${e.message}"
            }
        }
    }) { Text("Guardar") }
}
