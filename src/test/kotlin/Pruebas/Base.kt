package Pruebas

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.test.InternalTestApi
import androidx.compose.ui.test.SkikoComposeUiTest
import androidx.compose.ui.test.runInternalSkikoComposeUiTest
import androidx.compose.ui.test.onAllNodesWithText
import Pantallas.ObjloginLogin
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.statement.bodyAsText
import io.ktor.http.parameters
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Rule
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import kotlin.time.Duration.Companion.minutes
import java.net.ServerSocket

/** Starts the stand-in server once per test run, on a free port, and points the app at it. */
object ServidorPrueba {
    val url: String by lazy {
        val puerto = ServerSocket(0).use { it.localPort }
        stubs.arrancar(puerto)
        "http://127.0.0.1:$puerto".also { System.setProperty("aula.servidor", it) }
    }
    private val cliente = HttpClient()

    /** A client that decodes JSON replies into the app's classes. */
    val clienteJson by lazy { HttpClient { install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) } } }

    fun get(ruta: String): String = runBlocking { cliente.get("$url/API_APPMOVIL/$ruta").bodyAsText() }

    fun post(ruta: String, vararg campos: Pair<String, String>): String = runBlocking {
        cliente.submitForm("$url/API_APPMOVIL/$ruta", parameters { campos.forEach { append(it.first, it.second) } }).bodyAsText()
    }

    /** A PUT with query parameters, as crearAsignatura.php takes them. */
    fun put(ruta: String, vararg campos: Pair<String, String>): String = runBlocking {
        cliente.put("$url/API_APPMOVIL/$ruta") { campos.forEach { parameter(it.first, it.second) } }.bodyAsText()
    }

    /** A JSON list reply (or the list under [clave] of an object reply), each row's values as strings. */
    fun lista(ruta: String, clave: String? = null): List<Map<String, String>> =
        Json.parseToJsonElement(get(ruta)).let { if (clave == null) it else it.jsonObject.getValue(clave) }
            .jsonArray.map { f -> f.jsonObject.mapValues { it.value.jsonPrimitive.content } }
}

/** A signed-in teacher in an institution, as Login and the institution list leave the session. */
fun ingresarProfesor(documento: String, institucion: String) {
    ObjloginLogin.limpiar()
    ObjloginLogin.tipo = "profe"; ObjloginLogin.documento = documento; ObjloginLogin.idInstitucion = institucion
}

/**
 * Base of the UI tests: the stand-in server is running and a screen opens in a Navigator. Each test runs
 * in a Compose UI test whose coroutines use a StandardTestDispatcher, so that replies resume on the
 * test's own thread, in step with composition (the default dispatcher resumes them on the HTTP
 * client's threads, where their state writes can race with composition).
 */
abstract class PruebaUI {
    lateinit var regla: SkikoComposeUiTest

    @get:Rule
    val reglaCompose = TestRule { base, _ ->
        object : Statement() {
            @OptIn(InternalTestApi::class, androidx.compose.ui.InternalComposeUiApi::class)
            override fun evaluate() = runInternalSkikoComposeUiTest(
                coroutineDispatcher = StandardTestDispatcher(), testTimeout = 10.minutes
            ) {
                regla = this
                base.evaluate()
            }
        }
    }

    init {
        ServidorPrueba.url
    }

    fun abrir(pantalla: Screen) = regla.setContent { MaterialTheme { Navigator(pantalla) } }

    /** Signs in on the Login screen. */
    fun ingresar(usuario: String, clave: String) {
        regla.onNodeWithText("Usuario").performTextInput(usuario)
        regla.onNodeWithText("Clave").performTextInput(clave)
        regla.onNodeWithText("Ingresar").performClick()
    }

    /** Opens an option of the screen's drawer or menu. */
    fun menu(opcion: String) {
        regla.onNodeWithContentDescription("Menú").performClick()
        regla.onNodeWithText(opcion).performClick()
    }

    /** Waits until a text shows. */
    fun esperarTexto(texto: String, subcadena: Boolean = false, ms: Long = 30_000) = regla.waitUntil(timeoutMillis = ms) {
        regla.onAllNodesWithText(texto, substring = subcadena).fetchSemanticsNodes().isNotEmpty()
    }
}
