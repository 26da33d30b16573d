package Pruebas

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.parameters
import kotlinx.coroutines.runBlocking
import org.junit.Rule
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

/** Base of the UI tests: the stand-in server is running and a screen opens in a Navigator. */
abstract class PruebaUI {
    @get:Rule
    val regla: ComposeContentTestRule = createComposeRule()

    init {
        ServidorPrueba.url
    }

    fun abrir(pantalla: Screen) = regla.setContent { MaterialTheme { Navigator(pantalla) } }

    /** Waits until a text shows. */
    fun esperarTexto(texto: String, subcadena: Boolean = false, ms: Long = 30_000) = regla.waitUntil(ms) {
        // Replies resume on the client's threads: their state writes are announced here.
        Snapshot.sendApplyNotifications()
        regla.mainClock.advanceTimeByFrame()
        regla.onAllNodesWithText(texto, substring = subcadena).fetchSemanticsNodes().isNotEmpty()
    }
}
