package Pantallas

import androidx.compose.runtime.MutableState

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText

import kotlinx.serialization.json.Json

suspend fun cargarInstituciones(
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
