// Part of the stand-in server (see Servidor.kt): section 5, timetable and notice board.
// Table actividad holds the notice-board activities: column actividad is the activity's content,
// column detalle its subject line (asunto); the student's board (section 7) reads the same rows.
package stubs

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.time.LocalDate

fun Route.rutasTablero() {
    // The teacher's timetable: the academic assignments (section 2) of the teacher in the institution.
    get("listarHorario.php") {
        val p = call.parametros()
        call.responderJson(Db.consultar(
            "SELECT a.hora, s.asignatura, a.aula, a.dia FROM asignacion a JOIN asignatura s ON s.id_asignat = a.id_asignat " +
                "WHERE a.id_institucion = ? AND a.documento = ? ORDER BY a.id_asignacion",
            p["institucion"], p["documento"]
        ).map { f -> f.mapValues { it.value.toString() } })
    }
    // Subjects for the activity form: those the teacher created or is assigned in the institution.
    get("listarAsignaturaTablero.php") {
        val p = call.parametros()
        call.responderJson(Db.consultar(
            "SELECT s.id_asignat, s.asignatura FROM asignatura s WHERE (s.documento = ? AND s.id_institucion = ?) " +
                "OR s.id_asignat IN (SELECT a.id_asignat FROM asignacion a WHERE a.documento = ? AND a.id_institucion = ?) ORDER BY s.id_asignat",
            p["documento"], p["idInstitucion"], p["documento"], p["idInstitucion"]
        ))
    }
    post("crearActividad.php") {
        val p = call.parametros()
        val idAsignat = p["id_asignat"]?.toIntOrNull()
        if (idAsignat == null || p["asunto"].isNullOrBlank() || p["actividad"].isNullOrBlank())
            return@post call.respondText("Error: elija una asignatura y escriba el asunto y la actividad", status = HttpStatusCode.BadRequest)
        Db.actualizar(
            "INSERT INTO actividad(id_asignat, id_institucion, documento, actividad, detalle, fecha) VALUES (?, ?, ?, ?, ?, ?)",
            idAsignat, p["institucion"], p["documento"], p["actividad"], p["asunto"], LocalDate.now().toString()
        )
        call.respondText("Actividad registrada correctamente")
    }
    get("listarActividad.php") {
        val p = call.parametros()
        call.responderJson(actividadesDocente(p["institucion"], p["documento"]))
    }
    post("editarTablero.php") {
        val p = call.parametros()
        val n = editarActividad(p["id_tablero"], p["asunto"], p["actividad"])
        call.respondText(if (n > 0) "Actividad actualizada" else "Error: no se actualizó la actividad",
            status = if (n > 0) HttpStatusCode.OK else HttpStatusCode.BadRequest)
    }
}

// PantallaEditarTablero calls /api/tablero at the server root (mounted in Servidor.kt).
fun Route.rutasTableroRaiz() {
    get("api/tablero") {
        val p = call.parametros()
        call.responderJson(actividadesDocente(p["idInstitucion"], p["documento"]))
    }
    put("api/tablero/{id}") {
        val p = call.parametros()
        val n = editarActividad(call.parameters["id"], p["asunto"], p["actividad"])
        call.respondText(if (n > 0) "Actividad actualizada" else "Error: no se actualizó la actividad",
            status = if (n > 0) HttpStatusCode.OK else HttpStatusCode.BadRequest)
    }
}

/** The teacher's activities in the institution, with the keys of both teacher lists. */
private fun actividadesDocente(institucion: String?, documento: String?) = Db.consultar(
    "SELECT t.id_tablero, s.asignatura, t.detalle, t.actividad, t.fecha FROM actividad t JOIN asignatura s ON s.id_asignat = t.id_asignat " +
        "WHERE t.id_institucion = ? AND t.documento = ? ORDER BY t.id_tablero",
    institucion, documento
).map {
    mapOf("idtablero" to it["id_tablero"], "asignatura" to it["asignatura"].toString(), "asunto" to it["detalle"].toString(),
        "actividad" to it["actividad"].toString(), "fecha" to it["fecha"].toString())
}

/** Updates asunto and actividad; an empty one or an unknown id changes nothing (0). */
private fun editarActividad(id: String?, asunto: String?, actividad: String?): Long =
    if (asunto.isNullOrBlank() || actividad.isNullOrBlank()) 0
    else Db.actualizar("UPDATE actividad SET detalle = ?, actividad = ? WHERE id_tablero = ?", asunto, actividad, id?.toIntOrNull())
