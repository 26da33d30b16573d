// Part of the stand-in server (see Servidor.kt): section 2, academic administration: subjects,
// academic assignments, academic terms (cortes) and enrolments, over the shared tables.
package stubs

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route

fun Route.rutasAcademica() {
    // Asignaturas (PantallaAsignatura; las listas de matrícula y grupos)
    put("/crearAsignatura.php") {
        val p = call.parametros()
        call.respondText(
            if (p["asignatura"].isNullOrBlank()) "Falta el nombre de la asignatura"
            else {
                Db.actualizar("INSERT INTO asignatura(asignatura, documento, id_institucion) VALUES (?, ?, ?)",
                    p["asignatura"]!!.trim(), p["documento"], p["id_institucion"])
                "Asignatura creada exitosamente"
            }
        )
    }
    get("/editar_asignatura.php") {
        val p = call.parametros()
        val n = if (p["asignatura"].isNullOrBlank()) 0L
        else Db.actualizar("UPDATE asignatura SET asignatura = ? WHERE id_asignat = ?", p["asignatura"], p["idasignatura"]?.toIntOrNull())
        call.respondText(if (n > 0) "Asignatura actualizada exitosamente" else "No se pudo actualizar la asignatura")
    }
    get("/listarAsignatura.php") {
        val p = call.parametros()
        val filas = Db.consultar("SELECT id_asignat, asignatura FROM asignatura WHERE documento = ? AND id_institucion = ? ORDER BY id_asignat",
            p["documento"], p["id_institucion"])
        call.responderJson(mapOf("success" to filas.isNotEmpty(), "asignatura" to filas))
    }

    // Asignación académica: por ids (PantallaAsignacionAcademica, GET) o por nombres (PUT)
    route("/crearAsigna_acad.php") {
        handle {
            val p = call.parametros()
            val inst = p["id_inst"]
            val idProg = p["id_prog"]?.toIntOrNull() ?: idPorNombre("SELECT id_prog AS id FROM programa WHERE LOWER(programa) = LOWER(?)", p["programa"])
            val idAsignat = p["id_asignat"]?.toIntOrNull()
                ?: idPorNombre("SELECT id_asignat AS id FROM asignatura WHERE LOWER(asignatura) = LOWER(?) AND id_institucion = ?", p["asignatura"], inst)
            call.respondText(guardarAsignacion(inst, p["documento"], idProg, idAsignat, p["dia"], p["hora"], p["aula"]).second)
        }
    }
    get("/listarAsignacionAcad.php") {
        val p = call.parametros()
        call.responderJson(asignaciones("id_institucion = ? AND documento = ?", p["idInstitucion"], p["documento"]))
    }
    put("/actualizarAsignacionAcad.php") {
        val p = call.parametros()
        val n = Db.actualizar("UPDATE asignacion SET dia = ?, hora = ?, aula = ? WHERE id_institucion = ? AND id_prog = ? AND id_asignat = ?",
            p["dia"], p["hora"], p["aula"], p["idInstitucion"], p["id_prog"]?.toIntOrNull(), p["id_asignat"]?.toIntOrNull())
        call.respondText(if (n > 0) "Asignación académica actualizada con éxito" else "No se encontró la asignación académica")
    }

    // Cortes académicos (PantallaRegistrarCorteAcademico con id_inst, PantallaNvoCorteAcademico con id_institucion)
    post("/crearCorteAcademico.php") {
        val p = call.parametros()
        call.respondText(
            if (p["corteacad"].isNullOrBlank() || p["porcentaje"].isNullOrBlank()) "Error: faltan el nombre o el porcentaje del corte"
            else {
                Db.actualizar("INSERT INTO corte(corteAcad, porcentaje, documento, id_institucion) VALUES (?, ?, ?, ?)",
                    p["corteacad"], p["porcentaje"], p["documento"], p["id_inst"] ?: p["id_institucion"])
                "Corte académico creado con éxito"
            }
        )
    }
    post("/editarCorteAcademico.php") {
        val p = call.parametros()
        val n = Db.actualizar("UPDATE corte SET corteAcad = ?, porcentaje = ? WHERE id_corteAcad = ?",
            p["corteacad"], p["porcentaje"], p["idcorteacad"]?.toIntOrNull())
        call.respondText(if (n > 0) "Corte académico actualizado con éxito" else "Error: no se encontró el corte académico")
    }
    // Both key sets of the two callers, every value as a string.
    get("/listarCorteAcademico.php") {
        val p = call.parametros()
        val filas = Db.consultar("SELECT id_corteAcad, corteAcad, porcentaje FROM corte WHERE documento = ? AND id_institucion = ? ORDER BY id_corteAcad",
            p["documento"], p["id_inst"] ?: p["institucion"])
        call.responderJson(filas.map {
            val id = it["id_corteacad"].toString(); val corte = it["corteacad"]?.toString() ?: ""; val porc = it["porcentaje"]?.toString() ?: ""
            mapOf("id_corte" to id, "corteacad" to corte, "porcentaje" to porc, "id" to id, "IdCortpe" to id, "cortpe" to corte, "Pocen" to porc)
        })
    }

    // Matrícula (PantallaMatEstudiante) y grupos (PantallaListaAsignatProfe)
    post("/matricularEstudiante.php") {
        val p = call.parametros()
        val codigo = p["codigo"]; val idAsignat = p["id_asignat"]?.toIntOrNull()
        call.respondText(
            when {
                Db.consultar("SELECT 1 FROM usuario WHERE codigo = ?", codigo).isEmpty() -> "No existe un estudiante con el código $codigo"
                Db.consultar("SELECT 1 FROM asignatura WHERE id_asignat = ?", idAsignat).isEmpty() -> "No existe la asignatura"
                Db.consultar("SELECT 1 FROM matricula WHERE codigo = ? AND id_asignat = ?", codigo, idAsignat).isNotEmpty() ->
                    "El estudiante $codigo ya está matriculado en la asignatura"
                else -> {
                    Db.actualizar("INSERT INTO matricula(codigo, id_asignat, id_institucion) VALUES (?, ?, ?)", codigo, idAsignat, p["id_inst"])
                    "Estudiante $codigo matriculado con éxito"
                }
            }
        )
    }
    get("/listaEstudiantesMatriculados.php") {
        val p = call.parametros()
        call.responderJson(Db.consultar(
            "SELECT m.codigo, COALESCE(u.nombre, '') AS nombres, COALESCE(u.apellido, '') AS apellidos FROM matricula m " +
                "LEFT JOIN usuario u ON u.codigo = m.codigo WHERE m.id_asignat = ? AND m.id_institucion = ? ORDER BY m.codigo",
            p["id_asignat"]?.toIntOrNull(), p["id_inst"]))
    }
}

/** Paths served at the root: program and subject lists, and the REST assignment paths. */
fun Route.rutasAcademicaRaiz() {
    get("/app_asistencia_hilos/ModuloA03/fetch_list_programas.php") {
        call.responderJson(Db.consultar("SELECT id_prog, programa AS nombre_prog FROM programa ORDER BY id_prog"))
    }
    get("/app_asistencia_hilos/ModuloA03/fetch_list_asignaturas.php") {
        val p = call.parametros()
        val sql = "SELECT id_asignat, asignatura AS nombre_asignat FROM asignatura WHERE id_institucion = ?"
        call.responderJson(
            if (p["documento"] == null) Db.consultar("$sql ORDER BY id_asignat", p["idIns"])
            else Db.consultar("$sql AND documento = ? ORDER BY id_asignat", p["idIns"], p["documento"])
        )
    }
    post("/{inst}/GUARDAR_ASIGNACION_ACADEMICA") {
        val p = call.parametros(); val inst = call.parameters["inst"]
        val idProg = idPorNombre("SELECT id_prog AS id FROM programa WHERE LOWER(programa) = LOWER(?)", p["programa"])
        // The screen sends no teacher: the assignment takes the one who holds the subject.
        val asignatura = Db.consultar("SELECT id_asignat, documento FROM asignatura WHERE LOWER(asignatura) = LOWER(?) AND id_institucion = ?", p["asignatura"], inst).firstOrNull()
        val (ok, texto) = guardarAsignacion(inst, asignatura?.get("documento") as String?, idProg, asignatura?.get("id_asignat") as Int?, p["dia"], p["hora"], p["aula"])
        call.respondText(texto, status = if (ok) HttpStatusCode.OK else HttpStatusCode.BadRequest)
    }
    get("/{inst}/OBTENER_ASIGNACIONES_ACADEMICAS") {
        call.responderJson(asignaciones("id_institucion = ?", call.parameters["inst"]))
    }
    delete("/{inst}/ELIMINAR_ASIGNACION_ACADEMICA") {
        val p = call.parametros()
        val n = Db.actualizar("DELETE FROM asignacion WHERE id_institucion = ? AND id_prog = ? AND id_asignat = ? AND dia = ? AND hora = ? AND aula = ?",
            call.parameters["inst"], p["id_prog"]?.toIntOrNull(), p["id_asignat"]?.toIntOrNull(), p["dia"], p["hora_ini_fin"], p["aula"])
        if (n > 0) call.respondText("Asignación académica eliminada")
        else call.respondText("No se encontró la asignación académica", status = HttpStatusCode.NotFound)
    }
}

private fun idPorNombre(sql: String, vararg p: Any?): Int? =
    if (p.firstOrNull()?.toString().isNullOrBlank()) null else (Db.consultar(sql, *p).firstOrNull()?.get("id") as Number?)?.toInt()

/** Stores an assignment when program and subject exist and day, hour and room are given. */
private fun guardarAsignacion(inst: String?, documento: String?, idProg: Int?, idAsignat: Int?, dia: String?, hora: String?, aula: String?): Pair<Boolean, String> =
    when {
        idProg == null -> false to "Error: el programa no existe"
        idAsignat == null -> false to "Error: la asignatura no existe en la institución"
        listOf(dia, hora, aula).any { it.isNullOrBlank() } -> false to "Error: faltan el día, la hora o el aula"
        else -> {
            Db.actualizar("INSERT INTO asignacion(id_institucion, documento, id_prog, id_asignat, dia, hora, aula) VALUES (?, ?, ?, ?, ?, ?, ?)",
                inst, documento, idProg, idAsignat, dia, hora, aula)
            true to "Asignación académica creada con éxito"
        }
    }

/** Assignments in the shape of AsignacionAcademica: {id_prog, id_asignat, dia, hora_ini_fin, aula}. */
private fun asignaciones(filtro: String, vararg p: Any?) =
    Db.consultar("SELECT id_prog, id_asignat, dia, hora AS hora_ini_fin, aula FROM asignacion WHERE $filtro ORDER BY id_asignacion", *p)
