/*
 * Fetches the institutions linked to a teacher's document from the PHP endpoint on a coroutine in
 * the caller's scope, then writes the result into Compose state owned by the caller. Nothing runs
 * until cargar is called, and the result arrives later. On success instituciones gets the decoded
 * list; otherwise error gets a message.
 */
package Pantallas

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable

import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

import Pantallas.ListaInstitucion.Institucion

// Carga desde la API las instituciones asociadas al documento del profesor
@Stable
class CargarInstitucionesLauncher(
    private val scope: CoroutineScope,
    private val ip: String,
    private val documento: String,
    private val pantalla: ListaInstitucion,
    private val instituciones: MutableState<List<Institucion>>,
    private val error: MutableState<String?>
) {
    fun cargar() {
        scope.launch {
            try {
                val url = "$ip/API_APPMOVIL/lista_instituciones_profe.php?documento=$documento"
                val response: HttpResponse = pantalla.client.get(url)
                if (response.status.isSuccess()) {
                    val responseBody = response.bodyAsText()
                    // A decode failure throws here and is caught below, so malformed JSON sets
                    // error and leaves instituciones unchanged.
                    instituciones.value = Json.decodeFromString(ListSerializer(Institucion.serializer()), responseBody)
                } else {
                    // For example, a 404 status gives "Error 404: Not Found".
                    error.value = "Error ${response.status.value}: ${response.status.description}"
                }
            } catch (e: Exception) {
                // Network and parsing errors both end here; instituciones keeps its previous
                // value.
                error.value = "Excepción al cargar instituciones: ${e.message}"
            }
        }
    }
}
