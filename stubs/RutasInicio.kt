// Part of the stand-in server (see Servidor.kt): section 1, sign-in, registration, administrator.
package stubs

import io.ktor.server.routing.Route
import io.ktor.server.routing.post

/** Section 1: sign-in, registration, administrator. */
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
}
