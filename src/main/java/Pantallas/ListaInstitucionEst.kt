/*
 * Two suspend calls serve the student's institution list. listaEst reads the enrolments of a
 * codigo, and institucionesEst turns them into institutions by running CargarInstituciones and
 * waiting for it. Content reads the session codigo once and hands the screen itself, with shared
 * states, to the top bar and body builders.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The student's institutions: those of the subjects the student is enrolled in. Body
 * ListaInstitucionEstContent2, top bar BarraSuperiorContent; a card opens PantallaInstituts.
 */
class ListaInstitucionEst : Screen {
    @Serializable
    data class Institucion(val id_inst: String, val nombre: String)

    data class OpcionMenu(val etiqueta: String, val pantalla: Screen)

    /** One enrolment of the student: a subject in an institution. */
    @Serializable
    data class Matricula(val codigo: String, val id_asignat: String, val id_institucion: String)

    data class ListaEst(val lista: List<Matricula>)

    /**
     * ignoreUnknownKeys lets the server send fields that Institucion and Matricula do not declare
     * without decoding failing.
     */
    val client = HttpClient { install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) } }

    /** The student's enrolments. */
    suspend fun listaEst(codigo: String, ip: String): ListaEst =
        ListaEst(client.get("$ip/API_APPMOVIL/asignaturaEst.php") { parameter("codigo", codigo) }.body())

    /** The institutions of those enrolments, through CargarInstituciones; its error is thrown. */
    suspend fun institucionesEst(matriculas: List<Matricula>, ipAddress: String): List<Institucion> {
        val instituciones = mutableStateOf<List<Institucion>>(emptyList())
        val error = mutableStateOf<String?>(null)
        // CargarInstituciones launches its request in the scope it is given; coroutineScope waits for it.
        coroutineScope { CargarInstituciones(this, ipAddress, matriculas.first().codigo, this@ListaInstitucionEst, instituciones, error)() }
        // The launcher's error text becomes an exception, so callers see a failure as a throw
        // rather than as an empty list.
        error.value?.let { throw Exception(it) }
        return instituciones.value
    }

    @Composable
    override fun Content() {
        val ip = remember { Url(DirIp()).obtenerIP() }
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        // Read at composition; the profile option and the body both receive this value.
        val codigo = ObjloginLogin.codigo
        val instituciones = remember { mutableStateOf<List<Institucion>>(emptyList()) }
        val error = remember { mutableStateOf<String?>(null) }
        val mostrarDialogo = remember { mutableStateOf(false) }
        val menuExpanded = remember { mutableStateOf(false) }
        // Rebuilt on each recomposition, with the profile screen made for this codigo.
        val opciones = listOf(OpcionMenu("Mi Perfil", EditarPerfilEst(codigo)), OpcionMenu("Cerrar sesión", PantallaCerrarSesion()))

        // mostrarDialogo is shared by the top bar and the body. Both builders return something
        // that is invoked at once, the body with the Scaffold padding.
        Scaffold(
            topBar = { BarraSuperiorContent(menuExpanded, opciones, navigator, mostrarDialogo)() },
            content = { ListaInstitucionEstContent2(scope, codigo, this@ListaInstitucionEst, navigator, ip, instituciones, error, mostrarDialogo)(it) }
        )
    }
}
