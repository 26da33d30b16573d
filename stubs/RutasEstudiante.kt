// Part of the stand-in server (see Servidor.kt): section 7, student side.
package stubs

import io.ktor.server.routing.Route

fun Route.rutasEstudiante() {
}
