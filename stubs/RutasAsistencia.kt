// Part of the stand-in server (see Servidor.kt): section 4, attendance.
package stubs

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.time.LocalDate

/**
 * Section 4: attendance. Subjects (asignatura) and enrolments (matricula) come from section 2;
 * absences are rows of inasistencia, one per student, subject and date, holding how many.
 */
fun Route.rutasAsistencia() {
    // The teacher's subjects in an institution: [{id_asignat, asignatura}].
    get("/listadoAsignaturasDocentes.php") {
        val p = call.parametros()
        call.responderJson(asignaturasDocente(p["documento"], p["id_inst"]))
    }
    get("/listaAsignatAsitenciaDef.php") {
        val p = call.parametros()
        call.responderJson(asignaturasDocente(p["documento"], p["idInstitucion"]))
    }
    // Today's attendance of a class: {"estructura":"A","cursos":[{id_asignat, codigo, inasistencia, ...}]}.
    // Answers an object whose values the app shows, an "Error" key's as an error.
    post("/gestionActividad.php") {
        val cursos = runCatching { Json.parseToJsonElement(call.receiveText()).jsonObject["cursos"]!!.jsonArray }.getOrNull()
        if (cursos == null || cursos.isEmpty()) {
            call.responderJson(mapOf("Error" to "No se recibieron estudiantes"))
        } else {
            val faltas = registrarHoy(cursos)
            call.responderJson(mapOf("mensaje" to "Asistencia registrada: ${cursos.size} estudiantes, $faltas inasistencias"))
        }
    }
    // The same records as a bare JSON array.
    post("/registrarAsistencia.php") {
        val lista = runCatching { Json.parseToJsonElement(call.receiveText()).jsonArray }.getOrNull()
        if (lista == null) call.respondText("Datos inválidos", status = HttpStatusCode.BadRequest)
        else { registrarHoy(lista); call.responderJson(mapOf("mensaje" to "OK")) }
    }
    // A subject's students with their absences on fecha and in total.
    get("/promediosEstudiantesAsistencia.php") {
        val p = call.parametros()
        call.responderJson(inasistenciasGrupo(p["id_asignat"], p["fecha"]))
    }
    // Sets a student's absences on a date; answers "OK".
    post("/editarInasistencia.php") {
        val p = call.parametros()
        val ok = fijarInasistencia(p["id_asignat"], p["codigo"], p["fecha"], p["inasistencia"])
        if (ok) call.respondText("OK") else call.respondText("Error: datos inválidos", status = HttpStatusCode.BadRequest)
    }
}

/** Paths at the server's root (mounted in Servidor.kt), called by PantallaListaEstudiantesAsistencia with JSON bodies. */
fun Route.rutasAsistenciaRaiz() {
    post("/api/programador/obtenerAsistenciaGrupo") {
        val p = call.parametros()
        call.responderJson(inasistenciasGrupo(p["p_id_asignat"], p["p_fecha"]))
    }
    post("/api/programador/actualizarAsistenciaEstudiante") {
        val p = call.parametros()
        val ok = fijarInasistencia(p["p_id_asignat"], p["p_id_estudiante"], p["p_fecha"], p["p_nuevas_nasistencias"])
        if (ok) call.responderJson(mapOf("mensaje" to "OK")) else call.respondText("Datos inválidos", status = HttpStatusCode.BadRequest)
    }
}

/** Stores each record's absence (0 or 1) for today, replacing an earlier one; gives the absences. */
private fun registrarHoy(registros: JsonArray): Int {
    val hoy = LocalDate.now().toString()
    return registros.sumOf {
        val r = it as JsonObject
        val cantidad = r["inasistencia"]!!.jsonPrimitive.content.toInt()
        fijarInasistencia(r["id_asignat"]!!.jsonPrimitive.content, r["codigo"]!!.jsonPrimitive.content, hoy, cantidad.toString())
        cantidad
    }
}

/** Sets the absences of an enrolled student on a date; false when the data does not fit. */
private fun fijarInasistencia(idAsignat: String?, codigo: String?, fecha: String?, cantidad: String?): Boolean {
    val id = idAsignat?.toIntOrNull()
    val n = cantidad?.trim()?.toIntOrNull()
    if (id == null || n == null || n < 0 || fecha.isNullOrBlank() ||
        Db.consultar("SELECT 1 FROM matricula WHERE id_asignat = ? AND codigo = ?", id, codigo).isEmpty()) return false
    Db.actualizar("MERGE INTO inasistencia(codigo, id_asignat, fecha, cantidad) KEY(codigo, id_asignat, fecha) VALUES (?, ?, ?, ?)",
        codigo, id, fecha.trim(), n)
    return true
}

/**
 * The students enrolled in a subject: [{codigo, nombres, apellidos, asignatura, nfallas, total_fallas}],
 * nfallas being the absences on fecha and total_fallas those of every date.
 */
private fun inasistenciasGrupo(idAsignat: String?, fecha: String?) =
    Db.consultar(
        "SELECT u.codigo, u.nombre, u.apellido, a.asignatura, " +
            "(SELECT COALESCE(SUM(i.cantidad), 0) FROM inasistencia i WHERE i.codigo = m.codigo AND i.id_asignat = m.id_asignat AND i.fecha = ?) AS nfallas, " +
            "(SELECT COALESCE(SUM(i.cantidad), 0) FROM inasistencia i WHERE i.codigo = m.codigo AND i.id_asignat = m.id_asignat) AS total_fallas " +
            "FROM (SELECT DISTINCT codigo, id_asignat FROM matricula WHERE id_asignat = ?) m " +
            "JOIN usuario u ON u.codigo = m.codigo JOIN asignatura a ON a.id_asignat = m.id_asignat ORDER BY u.apellido, u.nombre",
        fecha?.trim(), idAsignat?.toIntOrNull()
    ).map {
        mapOf(
            "codigo" to it["codigo"].toString(), "nombres" to (it["nombre"] ?: ""), "apellidos" to (it["apellido"] ?: ""),
            "asignatura" to (it["asignatura"] ?: ""),
            "nfallas" to (it["nfallas"] as Number).toDouble(), "total_fallas" to (it["total_fallas"] as Number).toDouble()
        )
    }
