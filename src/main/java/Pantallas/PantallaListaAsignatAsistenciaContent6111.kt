/*
 * Posts the RegistroAsistencia records as JSON to the registrarAsistencia endpoint and turns the
 * outcome into a snackbar; registrar suspends, so it must run in a coroutine.
 */
package Pantallas

import androidx.compose.material3.SnackbarHostState
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess

internal class PantallaListaAsignatAsistenciaContent6111(
    private val client: HttpClient,
    private val ip: String,
    private val snackbarHostState: SnackbarHostState,
    private val listaParaEnviar: List<RegistroAsistencia>,
) {
    // Sends the attendance records as JSON and reports the outcome in a snackbar.
    suspend fun registrar() {
        try {
            val requestUrl = "$ip/API_APPMOVIL/registrarAsistencia.php"
            val request = HttpRequestBuilder().apply {
                url(requestUrl)
                contentType(ContentType.Application.Json)
                setBody(listaParaEnviar)
                method = HttpMethod.Post
            }
            val response = HttpStatement(request, client).execute()

            // Any 2xx status counts as success; other statuses are shown as code and description.
            if (response.status.isSuccess()) {
                snackbarHostState.showSnackbar("✅ Asistencia registrada exitosamente.")
            } else {
                snackbarHostState.showSnackbar("❌ Error del servidor: ${response.status}")
            }
        } catch (e: Exception) {
            // A null exception message prints as "null".
            snackbarHostState.showSnackbar("❌ Error de red: ${e.message}")
        }
    }
}
