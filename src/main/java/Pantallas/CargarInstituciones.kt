package Pantallas

import androidx.compose.runtime.MutableState

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

// Función para cargar la lista de instituciones desde el servidor
class CargarInstituciones(
    private val scope: CoroutineScope,
    private val ip: String,
    private val codigo: String,
    private val pantalla: ListaInstitucionEst,  // Instancia de la clase ListaInstitucionEst
    private val instituciones: MutableState<List<ListaInstitucionEst.Institucion>>,
    private val error: MutableState<String?>
) {
    /**
     * Returns at once, and results arrive later through instituciones or error. A success does not
     * clear an earlier error, and a failure leaves the previous list unchanged.
     */
    operator fun invoke() {
        // Lanza una corrutina dentro del scope proporcionado
        scope.launch {
            // Any exception, from the network or from JSON that doesn't match Institucion, becomes
            // the error message instead of escaping the coroutine.
            try {
                // Crea la URL de la API con el código del estudiante
                val url = "$ip/API_APPMOVIL/lista_instituciones_estudiante.php?codigo=$codigo"
                // Realiza la solicitud GET para obtener la lista de instituciones
                val response = pantalla.client.get(url)

                // Verifica si la respuesta fue exitosa (código 2xx)
                if (response.status.isSuccess()) {
                    // Obtiene el cuerpo de la respuesta
                    val responseBody = response.bodyAsText()
                    // Deserializa el JSON en una lista de objetos Institucion
                    // The target type comes from instituciones, so the body must be a JSON array
                    // of Institucion. Default Json settings reject unknown keys.
                    instituciones.value = Json.decodeFromString(responseBody)  // Actualiza el estado con los datos obtenidos
                } else {
                    // En caso de error, muestra el código de error y la descripción del estado
                    error.value = "Error ${response.status.value}: ${response.status.description}"
                }
            } catch (e: Exception) {
                // Captura cualquier error de ejecución y lo muestra
                error.value = "Excepción al cargar instituciones: ${e.message}"
            }
        }
    }
}

suspend fun listarCortesAcademicos(
    client: HttpClient,
    ip: String,
    docuprofe: String,
    responseMessage: MutableState<String>,
    listaCorteacad: MutableState<List<Map<String, String>>>,
    modoEditar: MutableState<Boolean>,
    pantalla: PantallaNvoCorteAcademico
) {
    try {
        val url = "$ip/API_APPMOVIL/listarCorteAcademico.php"
        val resp = client.get(url) {
            parameter("documento", docuprofe)
            parameter("institucion", pantalla.idInstitucion)
        }

        val rawJson = resp.bodyAsText()
        // Every value must be a JSON string; numbers, nulls or nested objects make decoding throw,
        // leaving the list and edit mode untouched.
        val lista = Json.decodeFromString<List<Map<String, String>>>(rawJson)

        listaCorteacad.value = lista
        modoEditar.value = true
    } catch (e: Exception) {
        // Request and parse failures both end here, and only the message changes.
        responseMessage.value = "Error al cargar instituciones: ${e.message}"
    }
}
