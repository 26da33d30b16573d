/*
 * Loads and shows one student's grades for one subject and academic term. On first composition a
 * LaunchedEffect asks detalleCalificacionEst.php for the record. It stores the result, an error
 * text or nothing in three states, which the body piece reads. The loading flag drops once the
 * request ends, either way. Once a record is present, the bottom bar offers the full detail table
 * and the subject's student list, built from the ObjloginLogin session values plus this screen's
 * ids.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * The student's grades in one subject and academic term (body
 * PantallaDetalleCalificacionesEstudianteContent3), with the way to the full detail table and to
 * the subject's students.
 */
class PantallaCalificacionesEstudiante1(
    private val codigoEstudiante: String,
    private val idAsignatura: String,
    private val idCorteAcademicoActual: Int?
) : Screen {
    @Composable
    override fun Content() {
        // Both values are remembered, so the address lookup and the client are made once while the
        // screen stays in composition, not on every recomposition.
        val ip = remember { Url(DirIp()).obtenerIP() }
        // ignoreUnknownKeys lets the response carry fields that DetalleCalificacion does not
        // declare without making decoding fail.
        val client = remember { HttpClient { install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) } } }
        val navigator = LocalNavigator.currentOrThrow
        val cargando = remember { mutableStateOf(true) }
        val detalle = remember { mutableStateOf<PantallaDetalleCalificacionesEstudiante.DetalleCalificacion?>(null) }
        val errorMensaje = remember { mutableStateOf<String?>(null) }

        // Without a term there is nothing to ask for, and the body says there are no grades.
        LaunchedEffect(Unit) {
            try {
                if (idCorteAcademicoActual != null) {
                    // body() decodes the JSON into DetalleCalificacion through the client's
                    // ContentNegotiation; a reply of another shape throws and lands in the catch
                    // below.
                    detalle.value = client.get("$ip/API_APPMOVIL/detalleCalificacionEst.php") {
                        parameter("codigo", codigoEstudiante)
                        parameter("id_asignat", idAsignatura)
                        parameter("id_corteAcad", idCorteAcademicoActual)
                    }.body()
                }
            } catch (e: Exception) {
                errorMensaje.value = "Error al obtener datos: ${e.message}"
            } finally {
                // This runs in finally, so loading ends after success, after failure and after a
                // skipped request alike; otherwise the body would stay in its loading state.
                cargando.value = false
            }
        }

        // The title falls back to "Calificaciones" until a record arrives; the bottom bar is
        // composed only once detalle holds a value.
        Scaffold(
            topBar = { AppTopBar(detalle.value?.asignatura ?: "Calificaciones", navigator) },
            bottomBar = {
                detalle.value?.let { d ->
                    Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                        // detalle is set only when the term id is non-null, so here the ?: 0 just
                        // satisfies the type; a term of 3 is passed on as 3.
                        Button(onClick = {
                            navigator.push(PantallaDetalleCalificacionesEstudiante(ObjloginLogin.idInstitucion, codigoEstudiante, idAsignatura, d.asignatura, idCorteAcademicoActual ?: 0))
                        }) { Text("Ver detalle") }
                        // This screen takes the term as a string, so toString() on term 3 gives
                        // "3"; the institution and document come from the login session, not from
                        // this screen's arguments.
                        Button(onClick = {
                            navigator.push(PantallaListaEstudiantesPorAsignaturaEst(ObjloginLogin.idInstitucion, ObjloginLogin.documento, idAsignatura, d.asignatura, idCorteAcademicoActual.toString()))
                        }) { Text("Estudiantes de la asignatura") }
                    }
                }
            },
            content = { PantallaDetalleCalificacionesEstudianteContent3(cargando, detalle, errorMensaje)(it) }
        )
    }
}
