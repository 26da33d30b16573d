// Part of the stand-in server (see Servidor.kt): section 3, grades.
package stubs

import io.ktor.server.routing.Route

fun Route.rutasCalificaciones() {
}
