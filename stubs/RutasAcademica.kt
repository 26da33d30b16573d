// Part of the stand-in server (see Servidor.kt): section 2, academic administration.
package stubs

import io.ktor.server.routing.Route

fun Route.rutasAcademica() {
}
