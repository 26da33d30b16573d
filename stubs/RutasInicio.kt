// Part of the stand-in server (see Servidor.kt): section 1, sign-in, registration, administrator.
package stubs

import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put

fun Route.rutasInicio() {
    post("/login.php") {
        val p = call.parametros()
        val u = Db.consultar("SELECT * FROM usuario WHERE usuario = ? AND clave = ?", p["usuario"], p["clave"]).firstOrNull()
        call.responderJson(
            if (u == null) mapOf("estado" to "error", "mensaje" to "Usuario o clave incorrectos")
            else mapOf("estado" to "ok", "tipo" to u["tipo"], "documento" to (u["documento"] ?: ""), "codigo" to (u["codigo"] ?: ""),
                "nombre" to listOfNotNull(u["nombre"], u["apellido"]).joinToString(" "))
        )
    }
    // Registro de profesores (tipo=profe, con documento) y estudiantes (tipo=est, con codigo).
    post("/registro.php") {
        val p = call.parametros()
        val tipo = p["tipo"] ?: "profe"
        val obligatorios = listOf("usuario", "clave", "nombre", if (tipo == "est") "codigo" else "documento")
        call.respondText(
            when {
                obligatorios.any { p[it].isNullOrBlank() } -> "Faltan datos obligatorios: ${obligatorios.filter { p[it].isNullOrBlank() }.joinToString()}"
                Db.consultar("SELECT 1 FROM usuario WHERE usuario = ?", p["usuario"]).isNotEmpty() -> "El usuario ${p["usuario"]} ya existe"
                else -> {
                    Db.actualizar(
                        "INSERT INTO usuario(usuario, clave, tipo, documento, codigo, nombre, apellido, telefono, email, tipodoc) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        p["usuario"], p["clave"], tipo, p["documento"], p["codigo"], p["nombre"], p["apellido"], p["telefono"], p["email"],
                        p["tipodoc"]?.toIntOrNull()
                    )
                    "Registro exitoso"
                }
            }
        )
    }
    get("/listarTipodoc.php") {
        val filas = Db.consultar("SELECT id_tipodoc, tipo_doc FROM tipodoc ORDER BY id_tipodoc")
        call.responderJson(mapOf("success" to filas.isNotEmpty(), "tipo_doc" to filas))
    }
    put("/crearTipodoc.php") {
        val t = call.parametros()["tipodoc"]
        call.respondText(if (t.isNullOrBlank()) "Falta el tipo de documento" else {
            Db.actualizar("INSERT INTO tipodoc(tipo_doc) VALUES (?)", t); "Tipo de documento creado"
        })
    }
    get("/editar_tipodoc.php") {
        val p = call.parametros()
        val n = Db.actualizar("UPDATE tipodoc SET tipo_doc = ? WHERE id_tipodoc = ?", p["tipodoc"], p["idtipodoc"]?.toIntOrNull())
        call.respondText(if (n > 0) "Tipo de documento actualizado" else "Tipo de documento no encontrado")
    }
    get("/listarPerfiles2.php") {
        val filas = Db.consultar("SELECT id_perfil AS idperfil, perfil FROM perfil ORDER BY id_perfil")
        call.responderJson(mapOf("success" to filas.isNotEmpty(), "perfiles" to filas))
    }
    put("/crearPerfil.php") {
        val perf = call.parametros()["perf"]
        call.respondText(if (perf.isNullOrBlank()) "Falta el perfil" else {
            Db.actualizar("INSERT INTO perfil(perfil) VALUES (?)", perf); "Perfil creado"
        })
    }
    get("/editar_perfil.php") {
        val p = call.parametros()
        val n = Db.actualizar("UPDATE perfil SET perfil = ? WHERE id_perfil = ?", p["perfil"], p["idperfil"]?.toIntOrNull())
        call.respondText(if (n > 0) "Perfil actualizado" else "Perfil no encontrado")
    }
}
