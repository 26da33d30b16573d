// Part of the stand-in server (see Servidor.kt): section 3, grades.
// Subjects (asignatura), terms (corte), enrolments (matricula) and students (usuario) are section 2's and
// section 1's tables; this section owns calificacion. A grade sent without a term (PantallaRegistrarCalificacion)
// is stored with no term. Averages weigh each grade by its activity value (vlorAct), or by 1 when it has none.
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post

fun Route.rutasCalificaciones() {

    get("listaAsignatCalificacion.php") {
        val p = call.parametros()
        call.responderJson(asignaturasDocente(p["documento"], p["idInstitucion"]))
    }
    get("listadoEstudiantesAsignatura.php") {
        call.responderJson(estudiantesAsignatura(call.parametros()["id_asignat"]))
    }
    post("registrarCalificacion.php") { registrarCalificacion(call) }
    get("obtenerCalificacion.php") {
        val p = call.parametros()
        val lista = calificaciones("c.codigo = ? AND c.id_asignat = ? AND c.id_corteAcad = ?", p["codigo"], p["id_asignat"]?.toIntOrNull(), p["id_corteAcad"]?.toIntOrNull())
        if (lista.isEmpty()) call.respondText("[]", ContentType.Application.Json, HttpStatusCode.NotFound) else call.responderJson(lista)
    }
    get("listadoNotas.php") {
        val p = call.parametros()
        call.responderJson(calificaciones("c.id_asignat = ? AND c.id_corteAcad = ?", p["id_asignat"]?.toIntOrNull(), p["id_corteAcad"]?.toIntOrNull()))
    }
    post("editarCalificacion.php") {
        val p = call.parametros()
        val nota = p["nota"]?.replace(',', '.')?.toDoubleOrNull()
        if (nota == null) return@post call.respondText("Nota inválida", status = HttpStatusCode.BadRequest)
        val n = Db.actualizar("UPDATE calificacion SET nota = ?, detalle = ?, valor = ? WHERE id_calificacion = ?",
            nota, p["detalleAct"] ?: "", p["vlorAct"] ?: "", p["id_calif"]?.toIntOrNull())
        if (n == 0L) call.respondText("Calificación no encontrada", status = HttpStatusCode.NotFound)
        else call.respondText("Calificación actualizada")
    }
}

/** Paths that the grade screens call outside /API_APPMOVIL; to be mounted at the server root. */
fun Route.rutasCalificacionesRaiz() {
    // The bare base address: the term list, the term-and-period query, or a subject's students with
    // their average for a term, told apart by the parameters present.
    get("/") {
        val p = call.parametros()
        when {
            p["idAsignat"] != null -> call.responderJson(promedios(p["idAsignat"], p["corteAcademico"]))
            p["periodo"] != null -> call.respondText(consultaCorte(p["documento"], p["id_corteAcad"], p["periodo"]!!))
            else -> call.responderJson(cortes("WHERE documento = ?", p["documento"]))
        }
    }
    get("/obtener_asignaturas.php") {
        val p = call.parametros()
        call.responderJson(asignaturasDocente(p["documento"], p["id_institucion"]))
    }
    get("/obtener_cortes_academicos.php") {
        call.responderJson(cortes("WHERE id_institucion = ?", call.parametros()["id_institucion"]))
    }
    get("/listaCortes") { call.responderJson(cortes("")) }
    get("/obtenerEstudiantesAsignatura") {
        call.responderJson(estudiantesAsignatura(call.parametros()["idAsignatura"]))
    }
    // A student's grades in every term; only those of one subject when idAsignatura is given.
    get("/mostrarCalificacionEstudianteAsignatura") {
        val p = call.parametros()
        val idAsignat = p["idAsignatura"]?.toIntOrNull()
        if (idAsignat == null) call.responderJson(calificaciones("c.codigo = ?", p["codigo"]))
        else call.responderJson(calificaciones("c.codigo = ? AND c.id_asignat = ?", p["codigo"], idAsignat))
    }
}

/** The teacher's subjects in an institution: [{id_asignat, asignatura}]. */
fun asignaturasDocente(documento: String?, idInstitucion: String?) =
    Db.consultar("SELECT id_asignat, asignatura FROM asignatura WHERE documento = ? AND id_institucion = ? ORDER BY asignatura", documento, idInstitucion)
        .map { mapOf("id_asignat" to it["id_asignat"].toString(), "asignatura" to it["asignatura"].toString()) }

private fun cortes(donde: String, vararg p: Any?) =
    Db.consultar("SELECT id_corteAcad, corteAcad FROM corte $donde ORDER BY id_corteAcad", *p)
        .map { mapOf("id_corteAcad" to it["id_corteacad"], "corteAcad" to it["corteacad"].toString()) }

private fun estudiantesAsignatura(idAsignat: String?) =
    Db.consultar("SELECT m.codigo, u.nombre, u.apellido FROM matricula m LEFT JOIN usuario u ON u.codigo = m.codigo WHERE m.id_asignat = ? ORDER BY u.apellido, u.nombre",
        idAsignat?.toIntOrNull())
        .map { mapOf("codigo" to it["codigo"].toString(), "nombre" to (it["nombre"] ?: "").toString(), "apellido" to (it["apellido"] ?: "").toString()) }

/** Grades in the shape of PantallaListaEstudiantesAsignatura.Calificacion (all strings but id_corteAcad). */
private fun calificaciones(donde: String, vararg p: Any?) =
    Db.consultar("SELECT c.id_calificacion, a.documento, c.codigo, a.id_institucion, c.id_asignat, c.id_corteAcad, k.corteAcad, c.detalle, c.valor, c.nota " +
        "FROM calificacion c LEFT JOIN asignatura a ON a.id_asignat = c.id_asignat LEFT JOIN corte k ON k.id_corteAcad = c.id_corteAcad WHERE $donde ORDER BY c.id_calificacion", *p)
        .map {
            mapOf("id_calif" to it["id_calificacion"].toString(), "documento" to (it["documento"] ?: "").toString(), "codigo" to it["codigo"].toString(),
                "id_inst" to (it["id_institucion"] ?: "").toString(), "id_asignat" to it["id_asignat"].toString(), "id_corteAcad" to (it["id_corteacad"] ?: 0),
                "corteAcad" to (it["corteacad"] ?: "").toString(), "detalleAct" to (it["detalle"] ?: "").toString(),
                "vlorAct" to (it["valor"] ?: "").toString(), "nota" to it["nota"].toString())
        }

/** Weighted average of a student's grades: each nota weighs its activity value, or 1 without one. */
private fun definitiva(notas: List<Map<String, Any?>>): Double {
    val pesos = notas.map { (it["valor"] as String?)?.replace(',', '.')?.toDoubleOrNull()?.takeIf { v -> v > 0 } ?: 1.0 }
    val suma = notas.zip(pesos).sumOf { (n, w) -> (n["nota"] as Double) * w }
    return Math.round(suma / pesos.sum() * 100) / 100.0
}

/** The graded students of a subject in a term, each with their average (definitiva). */
private fun promedios(idAsignat: String?, idCorte: String?): List<Map<String, Any?>> {
    val filas = Db.consultar("SELECT c.codigo, c.nota, c.valor, u.nombre, u.apellido, a.asignatura FROM calificacion c LEFT JOIN usuario u ON u.codigo = c.codigo " +
        "LEFT JOIN asignatura a ON a.id_asignat = c.id_asignat WHERE c.id_asignat = ? AND c.id_corteAcad = ? ORDER BY u.apellido, u.nombre",
        idAsignat?.toIntOrNull(), idCorte?.toIntOrNull())
    return filas.groupBy { it["codigo"].toString() }.map { (codigo, notas) ->
        val f = notas.first()
        mapOf("codigo" to codigo, "nombres" to (f["nombre"] ?: "").toString(), "apellidos" to (f["apellido"] ?: "").toString(),
            "asignatura" to (f["asignatura"] ?: "").toString(), "definitiva" to definitiva(notas))
    }
}

/** The term-and-period query: for each of the teacher's subjects, how many grades the term has and their average. */
private fun consultaCorte(documento: String?, idCorte: String?, periodo: String): String {
    if (idCorte == null) return "Seleccione un corte académico."
    if (periodo.isBlank()) return "Seleccione un periodo académico."
    val corte = Db.consultar("SELECT corteAcad FROM corte WHERE id_corteAcad = ?", idCorte.toIntOrNull()).firstOrNull()?.get("corteacad")
        ?: return "Corte académico no encontrado."
    val lineas = Db.consultar("SELECT id_asignat, asignatura FROM asignatura WHERE documento = ? ORDER BY asignatura", documento).map { a ->
        val notas = Db.consultar("SELECT nota, valor FROM calificacion WHERE id_asignat = ? AND id_corteAcad = ?", a["id_asignat"], idCorte.toIntOrNull())
        "${a["asignatura"]}: ${notas.size} calificaciones" + if (notas.isEmpty()) "" else ", promedio ${definitiva(notas)}"
    }
    return "Corte: $corte - Periodo: $periodo\n" + lineas.ifEmpty { listOf("No tiene asignaturas.") }.joinToString("\n")
}

/** Registers a grade: a form (documento, codigo, id_inst, id_asignat, id_corteAcad, detalleAct, vlorAct, nota) or
 * JSON (idInstitucion, documento, idAsignatura, codigoEstudiante, calificacion, no term). */
private suspend fun registrarCalificacion(call: ApplicationCall) {
    val p: Parameters = call.parametros()
    val codigo = p["codigo"] ?: p["codigoEstudiante"]
    val idAsignat = (p["id_asignat"] ?: p["idAsignatura"])?.toIntOrNull()
    val nota = (p["nota"] ?: p["calificacion"])?.replace(',', '.')?.toDoubleOrNull()
    if (codigo.isNullOrBlank() || idAsignat == null || nota == null)
        return call.respondText("Datos incompletos o nota inválida", status = HttpStatusCode.BadRequest)
    val id = Db.actualizar("INSERT INTO calificacion(codigo, id_asignat, id_corteAcad, nota, detalle, valor) VALUES (?, ?, ?, ?, ?, ?)",
        codigo, idAsignat, p["id_corteAcad"]?.toIntOrNull(), nota, p["detalleAct"] ?: "", p["vlorAct"] ?: "")
    call.respondText("Calificación registrada ($id)")
}
