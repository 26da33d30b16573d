// Part of the stand-in server (see Servidor.kt): section 5, timetable and notice board.
package stubs

import io.ktor.server.routing.Route

fun Route.rutasTablero() {
}
