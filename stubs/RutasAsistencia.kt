// Part of the stand-in server (see Servidor.kt): section 4, attendance.
package stubs

import io.ktor.server.routing.Route

fun Route.rutasAsistencia() {
}
