/*
 * Fetches the academic cuts for the current institution and document, turns each returned JSON
 * object into a string map, stores the list in shared Compose state and opens the dialog with no
 * selection and empty edit fields; any failure only sets an error message.
 */
package Pantallas

import androidx.compose.runtime.MutableState
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

suspend fun cargarCortesAcademicos(
    client: HttpClient,
    ip: String,
    academico: PantallaRegistrarCorteAcademico,
    cortes: MutableState<List<Map<String, String>>>,
    selectedId: MutableState<String?>,
    editCorte: MutableState<String>,
    editPorcentaje: MutableState<String>,
    showDialog: MutableState<Boolean>,
    responseMessage: MutableState<String>
) {
    try {
        val response: HttpResponse = client.get("$ip/API_APPMOVIL/listarCorteAcademico.php") {
            parameter("id_inst", academico.idInstitucion)
            parameter("documento", academico.documento)
        }
        val jsonResponse = response.bodyAsText()
        // The body must be a top-level JSON array; anything else throws into the catch.
        val jsonArray = Json.parseToJsonElement(jsonResponse).jsonArray
        val list = jsonArray.map {
            val obj = it.jsonObject
            // Absent keys become empty strings, while a nested object or array throws.
            mapOf(
                "id_corte" to (obj["id_corte"]?.jsonPrimitive?.content ?: ""),
                "corteacad" to (obj["corteacad"]?.jsonPrimitive?.content
                    ?: ""),
                "porcentaje" to (obj["porcentaje"]?.jsonPrimitive?.content
                    ?: "")
            )
        }
        cortes.value = list
        // The selection and edit fields are cleared before the dialog opens, so it never shows a
        // stale choice.
        selectedId.value = null
        editCorte.value = ""
        editPorcentaje.value = ""
        showDialog.value = true
    } catch (e: Exception) {
        // On failure, the cuts list and dialog keep their earlier values.
        responseMessage.value = "Error: ${e.message}"
    }
}
