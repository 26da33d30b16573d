/*
 * Fetches the user's academic assignments for an institution with a GET request, decodes the JSON
 * array and replaces the contents of the observed list. Failures produce one of three messages:
 * request failure, blank body or malformed JSON.
 */
package Pantallas

import Pantallas.PantallaAsignacionAcademicaCopia.AsignacionAcademica

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

import kotlinx.serialization.json.Json

suspend fun listarAsignacionesAcademicas(
    client: HttpClient,
    ip: String,
    asignaciones: SnapshotStateList<AsignacionAcademica>,
    copia: PantallaAsignacionAcademicaCopia,
    mostrarLista: MutableState<Boolean>,
    responseMessage: MutableState<String>
) {
    try {
        val response: HttpResponse = client.get("$ip/API_APPMOVIL/listarAsignacionAcad.php") {
            url {
                parameters.append("idInstitucion", copia.idInstitucion)
                parameters.append("documento", copia.documento)
            }
        }

        val rawBody = response.bodyAsText()
        if (rawBody.isNotBlank()) {
            try {
                // The body must be a JSON array matching AsignacionAcademica; an empty array still
                // decodes and opens an empty list.
                val listaAsignaciones = Json.decodeFromString<MutableList<AsignacionAcademica>>(rawBody)

                // The list is cleared only after decoding succeeds, so a bad reply keeps the
                // entries already shown.
                asignaciones.clear()
                asignaciones.addAll(listaAsignaciones)
                mostrarLista.value = true
                responseMessage.value = ""
            } catch (jsonError: Exception) {
                responseMessage.value = "Error de formato JSON: ${jsonError.message}"
            }
        } else {
            responseMessage.value = "Respuesta vacía del servidor."
        }
    } catch (e: Exception) {
        responseMessage.value = "Error al consultar: ${e.message}"
    }
}
