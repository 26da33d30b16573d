package Pruebas

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.test.InternalTestApi
import androidx.compose.ui.test.SkikoComposeUiTest
import androidx.compose.ui.test.runInternalSkikoComposeUiTest
import androidx.compose.ui.test.onAllNodesWithText
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.parameters
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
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

    fun get(ruta: String): String = runBlocking { cliente.get("$url/API_APPMOVIL/$ruta").bodyAsText() }

    fun post(ruta: String, vararg campos: Pair<String, String>): String = runBlocking {
        cliente.submitForm("$url/API_APPMOVIL/$ruta", parameters { campos.forEach { append(it.first, it.second) } }).bodyAsText()
    }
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

    /** Waits until a text shows. */
    fun esperarTexto(texto: String, subcadena: Boolean = false, ms: Long = 30_000) = regla.waitUntil(timeoutMillis = ms) {
        regla.onAllNodesWithText(texto, substring = subcadena).fetchSemanticsNodes().isNotEmpty()
    }
}
