// Part of the stand-in server (see Servidor.kt): section 7, student side. It reads what the
// teacher's screens stored: matricula (enrolments), calificacion, inasistencia, asignacion, actividad.
package stubs

import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put

fun Route.rutasEstudiante() {

    // The student's subjects (all institutions, or one when id_institucion is given).
    get("asignaturaEst.php") {
        val p = call.parametros()
        val inst = p["id_institucion"]
        call.responderJson(Db.consultar(
            "SELECT DISTINCT m.codigo, a.id_asignat, a.asignatura, a.id_institucion FROM matricula m JOIN asignatura a ON a.id_asignat = m.id_asignat " +
                "WHERE m.codigo = ? AND (CAST(? AS VARCHAR) IS NULL OR a.id_institucion = ?) ORDER BY a.asignatura", p["codigo"], inst, inst
        ).map { mapOf("codigo" to it["codigo"], "id_asignat" to it["id_asignat"].toString(), "asignatura" to it["asignatura"], "id_institucion" to it["id_institucion"]) })
    }

    // A student's institutions are those of the subjects the student is enrolled in.
    get("lista_instituciones_estudiante.php") {
        call.responderJson(Db.consultar(
            "SELECT DISTINCT i.id_inst, i.nombre FROM matricula m JOIN asignatura a ON a.id_asignat = m.id_asignat " +
                "JOIN institucion i ON CAST(i.id_inst AS VARCHAR) = a.id_institucion WHERE m.codigo = ? ORDER BY i.nombre", call.parametros()["codigo"]
        ).map { mapOf("id_inst" to it["id_inst"].toString(), "nombre" to it["nombre"]) })
    }

    get("listarCorteAcademicoEst.php") {
        call.responderJson(Db.consultar(
            "SELECT id_corteAcad, corteAcad FROM corte WHERE id_institucion = ? ORDER BY id_corteAcad", call.parametros()["id_institucion"]
        ).map { mapOf("id_corteAcad" to it["id_corteacad"], "corteAcad" to it["corteacad"]) })
    }

    get("detalleCalificacionEst.php") {
        val p = call.parametros()
        call.responderJson(detalleCalificacion(p["codigo"], p["id_asignat"]?.toIntOrNull(), p["id_corteAcad"]?.toIntOrNull()))
    }

    // One row per date of the chosen date's month, with that month's total.
    get("obtenerInasistencias.php") {
        val p = call.parametros()
        val filas = Db.consultar(
            "SELECT fecha, SUM(cantidad) AS n FROM inasistencia WHERE codigo = ? AND id_asignat = ? AND LEFT(fecha, 7) = LEFT(?, 7) GROUP BY fecha ORDER BY fecha",
            p["codigo"], p["id_asignat"]?.toIntOrNull(), p["fecha"].orEmpty()
        )
        val total = filas.sumOf { (it["n"] as Number).toInt() }
        call.responderJson(filas.map { mapOf("fecha" to it["fecha"], "inasistencias" to (it["n"] as Number).toInt(), "total_inasistencias" to total) })
    }

    get("listarHorarioEst.php") {
        val p = call.parametros()
        call.responderJson(Db.consultar(
            "SELECT DISTINCT h.hora, a.asignatura, h.aula, h.dia FROM matricula m JOIN asignacion h ON h.id_asignat = m.id_asignat " +
                "JOIN asignatura a ON a.id_asignat = m.id_asignat WHERE m.codigo = ? AND h.id_institucion = ? ORDER BY h.dia, h.hora",
            p["codigo"], p["institucion"]
        ).map { f -> f.mapValues { it.value.toString() } })
    }

    get("listarActividadEst.php") {
        val p = call.parametros()
        call.responderJson(Db.consultar(
            "SELECT DISTINCT a.asignatura, t.detalle AS asunto, t.actividad, t.fecha FROM matricula m JOIN actividad t ON t.id_asignat = m.id_asignat " +
                "JOIN asignatura a ON a.id_asignat = m.id_asignat WHERE m.codigo = ? AND t.id_institucion = ? ORDER BY t.fecha",
            p["codigo"], p["institucion"]
        ).map { f -> f.mapValues { it.value?.toString().orEmpty() } })
    }

    get("perfilEst.php") {
        val f = Db.consultar("SELECT * FROM usuario WHERE codigo = ? AND tipo = 'est'", call.parametros()["codigo"]).firstOrNull()
        if (f == null) call.respondText("Estudiante no encontrado", status = io.ktor.http.HttpStatusCode.NotFound)
        else call.responderJson(listOf("documento", "codigo", "nombre", "apellido", "telefono", "email", "usuario", "clave").associateWith { f[it]?.toString().orEmpty() })
    }

    put("actualizarPerfilEst.php") {
        val p = call.parametros()
        val n = runCatching {
            Db.actualizar(
                "UPDATE usuario SET nombre = ?, apellido = ?, telefono = ?, email = ?, usuario = ?, clave = ? WHERE codigo = ? AND tipo = 'est'",
                p["nombre"], p["apellido"], p["telefono"], p["email"], p["usuario"], p["clave"], p["codigo"]
            )
        }.getOrElse { -1L }
        call.respondText(when (n) { 1L -> "Perfil actualizado"; -1L -> "El usuario ya existe"; else -> "Estudiante no encontrado" })
    }
}

/** Paths of the student's screens that lie outside /API_APPMOVIL. */
// Two callers live outside /API_APPMOVIL; mounted at the root in Servidor.kt.
fun Route.rutasEstudianteRaiz() {
    get("/detalle_calificacion/{inst}/{codigo}/{asignat}/{corte}/grupo/{nombre}") {
        val p = call.parameters
        call.responderJson(detalleCalificacion(p["codigo"], p["asignat"]?.toIntOrNull(), p["corte"]?.toIntOrNull()))
    }

    // Students of a subject with their final grade in the chosen term.
    post("/api/consultarEstudiantesPorAsignaturaEst") {
        val p = call.parametros()
        val idAsignat = p["idAsignat"]?.toIntOrNull()
        val corte = p["corteAcademico"]?.toIntOrNull()
        call.responderJson(Db.consultar(
            "SELECT DISTINCT u.codigo, u.nombre, u.apellido, a.asignatura FROM matricula m JOIN usuario u ON u.codigo = m.codigo AND u.tipo = 'est' " +
                "JOIN asignatura a ON a.id_asignat = m.id_asignat WHERE m.id_asignat = ? ORDER BY u.codigo", idAsignat
        ).map {
            mapOf("codigo" to it["codigo"], "nombres" to it["nombre"], "apellidos" to it["apellido"], "asignatura" to it["asignatura"],
                "definitiva" to detalleCalificacion(it["codigo"]?.toString(), idAsignat, corte)["definitiva"])
        })
    }
}

/** A student's grades in one subject and term, with the final grade weighted by each grade's percentage. */
private fun detalleCalificacion(codigo: String?, idAsignat: Int?, idCorte: Int?): Map<String, Any?> {
    val est = Db.consultar("SELECT nombre, apellido FROM usuario WHERE codigo = ?", codigo).firstOrNull()
    val asig = Db.consultar("SELECT asignatura FROM asignatura WHERE id_asignat = ?", idAsignat).firstOrNull()
    val corte = Db.consultar("SELECT corteAcad FROM corte WHERE id_corteAcad = ?", idCorte).firstOrNull()
    val notas = Db.consultar(
        "SELECT detalle, valor, nota FROM calificacion WHERE codigo = ? AND id_asignat = ? AND id_corteAcad = ? ORDER BY id_calificacion",
        codigo, idAsignat, idCorte
    ).map { mapOf("actividad" to it["detalle"]?.toString().orEmpty(), "valor" to (it["valor"]?.toString()?.toDoubleOrNull() ?: 0.0), "nota" to (it["nota"] as Number).toDouble()) }
    val pesos = notas.sumOf { it["valor"] as Double }
    val definitiva = if (notas.isEmpty()) 0.0
        else if (pesos > 0) notas.sumOf { (it["nota"] as Double) * (it["valor"] as Double) } / pesos
        else notas.sumOf { it["nota"] as Double } / notas.size
    return mapOf(
        "estudiante" to listOfNotNull(est?.get("nombre"), est?.get("apellido")).joinToString(" "),
        "asignatura" to asig?.get("asignatura")?.toString().orEmpty(),
        "definitiva" to Math.round(definitiva * 100) / 100.0,
        "corteA" to corte?.get("corteacad")?.toString().orEmpty(),
        "codigo" to codigo.orEmpty(),
        "calificaciones" to notas
    )
}
