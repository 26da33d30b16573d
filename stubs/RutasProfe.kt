// Part of the stand-in server (see Servidor.kt): section 6, teacher hub, institutions, profile.
package stubs

import io.ktor.server.routing.Route

fun Route.rutasProfe() {
}
