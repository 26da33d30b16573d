// Part of the stand-in server (see Servidor.kt): section 6, teacher hub, institutions, profile.
package stubs

import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put

fun Route.rutasProfe() {
    // Crear y editar: institucion, direccion, tel_inst, documento (del profesor que la registra); id_inst al editar.
    post("/crearInstitucion.php") {
        val p = call.parametros()
        call.respondText(if (p["institucion"].isNullOrBlank()) "Error: falta el nombre de la institución" else {
            Db.actualizar("INSERT INTO institucion(nombre, direccion, telefono, documento) VALUES (?, ?, ?, ?)",
                p["institucion"], p["direccion"], p["tel_inst"], p["documento"])
            "Institución registrada"
        })
    }
    post("/editarInstitucion.php") {
        val p = call.parametros()
        val n = Db.actualizar("UPDATE institucion SET nombre = ?, direccion = ?, telefono = ? WHERE id_inst = ? AND documento = ?",
            p["institucion"], p["direccion"], p["tel_inst"], p["id_inst"]?.toIntOrNull(), p["documento"])
        call.respondText(if (n > 0) "Institución actualizada" else "Error: institución no encontrada")
    }
    // Las instituciones que registró el profesor.
    get("/lista_instituciones_profe.php") {
        call.responderJson(Db.consultar("SELECT id_inst, nombre, direccion, telefono FROM institucion WHERE documento = ? ORDER BY id_inst",
            call.parametros()["documento"]).map {
            mapOf("id_inst" to it["id_inst"].toString(), "nombreCorto" to it["nombre"].toString(),
                "direccion" to (it["direccion"] ?: "").toString(), "tel_inst" to (it["telefono"] ?: "").toString())
        })
    }
    get("/obtenerPerfil.php") {
        val u = Db.consultar("SELECT * FROM usuario WHERE documento = ? AND tipo = 'profe'", call.parametros()["documento"]).firstOrNull()
        call.responderJson(u?.let {
            listOf("documento", "nombre", "apellido", "telefono", "email", "usuario", "clave").associateWith { k -> (u[k] ?: "").toString() }
        } ?: mapOf("error" to "Profesor no encontrado"))
    }
    put("/actualizarPerfil.php") {
        val p = call.parametros()
        val n = Db.actualizar("UPDATE usuario SET nombre = ?, apellido = ?, telefono = ?, email = ?, usuario = ?, clave = ? WHERE documento = ? AND tipo = 'profe'",
            p["nombre"], p["apellido"], p["telefono"], p["email"], p["usuario"], p["clave"], p["documento"])
        call.respondText(if (n > 0) "Perfil actualizado" else "Error: profesor no encontrado")
    }
}
