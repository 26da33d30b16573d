package Pantallas

import androidx.compose.runtime.MutableState
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText

/**
 * Registra una actividad del tablero para la asignatura elegida. La respuesta del servidor, sea
 * éxito o error, se muestra tal cual en el diálogo de resultado.
 */
suspend fun guardarActividad(
    client: HttpClient,
    ipServidor: String,
    pantalla: PantallaRegTablero,
    idAsignat: MutableState<Int?>,
    asunto: MutableState<String>,
    actividad: MutableState<String>,
    mensajeResultado: MutableState<String>,
    mostrarDialogoResultado: MutableState<Boolean>
) {
    try {
        val response = client.post("$ipServidor/API_APPMOVIL/crearActividad.php") {
            parameter("id_asignat", idAsignat.value)
            parameter("asunto", asunto.value)
            parameter("actividad", actividad.value)
            parameter("institucion", pantalla.idInstitucion)
            parameter("documento", pantalla.documento)
        }
        mensajeResultado.value = response.bodyAsText()
    } catch (e: Exception) {
        mensajeResultado.value = "Error: ${e.message}"
    }
    mostrarDialogoResultado.value = true
}

// Asignaturas del docente en la institución, para el desplegable del registro de actividades
suspend fun cargarAsignaturas(
    client: HttpClient,
    ip: String,
    pantalla: PantallaRegTablero,
    listaAsignaturas: MutableState<List<PantallaRegTablero.Asignatura>>
) {
    try {
        listaAsignaturas.value = client.get("$ip/API_APPMOVIL/listarAsignaturaTablero.php") {
            parameter("idInstitucion", pantalla.idInstitucion)
            parameter("documento", pantalla.documento)
        }.body()
    } catch (e: Exception) {
        println("Error cargando asignaturas: ${e.message}")
    }
}
