/*
 * Covers sign-in, registration and the administrator's screens, with each test starting from Login
 * or from one composable mounted alone. Besides on-screen texts, tests check the shared
 * ObjloginLogin session: tipo and documento after admin sign-in, and an empty documento after
 * logging out. They also ask login.php whether new accounts really work. crearListarEditar runs
 * one create, list and edit cycle for both document types and profiles.
 */
package Pruebas

import Pantallas.Login
import Pantallas.ObjloginLogin
import Pantallas.RegEstudiante
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Section 1: sign-in, registration and the administrator's side, through the screens from Login. */
class InicioTest : PruebaUI() {
    /**
     * Signs in with the fixed admin account and waits for the admin menu; every admin test starts
     * here.
     */
    private fun ingresarComoAdministrador() {
        abrir(Login())
        ingresar("admin", "admin123")
        esperarTexto("Opciones del Administrador")
    }

    @Test
    fun administradorLlegaASuMenu() {
        ingresarComoAdministrador()
        assertEquals("admin", ObjloginLogin.tipo)
        assertEquals("1000", ObjloginLogin.documento)
    }

    @Test
    fun claveErradaOVaciaMuestraMensajeYNoEntra() {
        abrir(Login())
        regla.onNodeWithText("Ingresar").performClick()
        regla.onNodeWithText("Ingrese usuario y clave").assertExists()
        ingresar("admin", "otra")
        esperarTexto("Usuario o clave incorrectos")
        regla.onNodeWithText("Opciones del Administrador").assertDoesNotExist()
    }

    @Test
    fun registrarProfesorYLuegoSuCuentaEntra() {
        abrir(Login())
        regla.onNodeWithText("Registrarse como profesor").performClick()
        regla.onNodeWithText("Documento identidad").performTextInput("5551")
        regla.onNodeWithText("Nombre").performTextInput("Ana")
        regla.onNodeWithText("Apellido").performTextInput("Ruiz")
        regla.onNodeWithText("Guardar").performScrollTo().performClick()
        esperarTexto("Faltan datos obligatorios", subcadena = true)
        regla.onNodeWithText("Cerrar").performClick()
        regla.onNodeWithText("Usuario").performTextInput("ana.ruiz")
        regla.onNodeWithText("Clave").performTextInput("clave1")
        regla.onNodeWithText("Guardar").performScrollTo().performClick()
        esperarTexto("Registro exitoso")
        assertTrue(ServidorPrueba.post("login.php", "usuario" to "ana.ruiz", "clave" to "clave1").contains("\"tipo\":\"profe\""))
        assertTrue(ServidorPrueba.post("registro.php", "usuario" to "ana.ruiz", "clave" to "x", "nombre" to "A", "documento" to "1").contains("ya existe"))
    }

    @Test
    fun registrarEstudiante() {
        abrir(Login())
        regla.onNodeWithText("Registrarse como estudiante").performClick()
        regla.onNodeWithText("Código").performTextInput("E-77")
        regla.onNodeWithText("Nombre").performTextInput("Luis")
        regla.onNodeWithText("Usuario").performTextInput("luis.e77")
        regla.onNodeWithText("Clave").performTextInput("clave2")
        regla.onNodeWithText("Registrar").performScrollTo().performClick()
        esperarTexto("Registro exitoso")
        assertTrue(ServidorPrueba.post("login.php", "usuario" to "luis.e77", "clave" to "clave2").contains("\"codigo\":\"E-77\""))
    }

    @Test
    fun tipoDeDocumentoDelEstudianteSeEligeYElMenuVuelveAAbrir() {
        ServidorPrueba.put("crearTipodoc.php", "tipodoc" to "Cédula E1")
        var elegido: Int? = null
        regla.setContent { MaterialTheme { RegEstudiante().CampoTipoDocDesplegable(ServidorPrueba.url, ServidorPrueba.clienteJson) { elegido = it } } }
        // A tap that lands while the loaded list recomposes the box is lost (the field takes focus,
        // the menu stays closed): tap again while the menu is closed (one root) until its entry shows.
        repeat(100) {
            // Runs up to 100 rounds, 100 ms apart; once the entry shows, the remaining rounds do
            // nothing.
            if (regla.onAllNodesWithText("Cédula E1").fetchSemanticsNodes().isEmpty()) {
                if (regla.onAllNodes(isRoot()).fetchSemanticsNodes().size == 1) regla.onNodeWithText("Tipo de documento").performClick()
                Thread.sleep(100); regla.waitForIdle()
            }
        }
        regla.onNodeWithText("Cédula E1").performClick()
        regla.waitForIdle()
        // After the choice the menu closes and the text shows once, in the field; reopening the
        // menu adds its entry, making two.
        assertEquals(1, regla.onAllNodesWithText("Cédula E1").fetchSemanticsNodes().size)
        assertTrue(elegido != null)
        regla.onNodeWithText("Tipo de documento").performClick()
        regla.waitForIdle()
        assertEquals(2, regla.onAllNodesWithText("Cédula E1").fetchSemanticsNodes().size)
    }

    /** Creates two rows, lists them and edits the first, on PantallaTipoDocumento or PantallaPerfil. */
    private fun crearListarEditar(registrar: String, listar: String, editar: String, a: String, b: String) {
        // The first editable field is kept as a handle through every step. An empty submit must
        // show the required-field message. Each name is then created and checked in the list, and
        // the first row is picked and renamed. Finally the list must show the new name, while the
        // second name still appears exactly once.
        val campo = regla.onAllNodes(hasSetTextAction())[0]
        regla.onNodeWithText(registrar).performClick()
        regla.onNodeWithText("Por favor, completa el campo.").assertExists()
        for (nombre in listOf(a, b)) {
            campo.performTextReplacement(nombre)
            regla.onNodeWithText(registrar).performClick()
            esperarTexto("creado", subcadena = true)
            regla.onNodeWithText(listar).performClick()
            esperarTexto("- $nombre", subcadena = true)
            regla.onNodeWithText("Cerrar").performClick()
        }
        regla.onNodeWithText(listar).performClick()
        esperarTexto("- $a", subcadena = true)
        // Clicking a listed row loads it into the field for editing.
        regla.onNodeWithText("- $a", substring = true).performClick()
        campo.performTextReplacement("$a editado")
        // hasClickAction keeps the match on the edit button rather than on other nodes with the
        // same text.
        regla.onNode(hasText(editar) and hasClickAction()).performClick()
        esperarTexto("actualizado", subcadena = true)
        regla.onNodeWithText(listar).performClick()
        esperarTexto("- $a editado", subcadena = true)
        assertEquals(1, regla.onAllNodesWithText("- $b", substring = true).fetchSemanticsNodes().size)
    }

    @Test
    fun tiposDeDocumentoCrearListarEditar() {
        ingresarComoAdministrador()
        menu("Gestion de la App")
        regla.onNodeWithText("Tipos de documento").performClick()
        crearListarEditar("Registrar Tipo Documento", "Ver lista de Tipos de Documento", "Editar Tipo Documento", "Cédula T1", "Pasaporte T1")
    }

    @Test
    fun perfilesCrearListarEditar() {
        ingresarComoAdministrador()
        menu("Datos Personales")
        crearListarEditar("Registrar Perfil", "Ver lista de Perfiles", "Editar Perfil", "Coordinador P1", "Rector P1")
    }

    @Test
    fun cerrarSesionVuelveAlInicio() {
        ingresarComoAdministrador()
        menu("Cerrar sesión")
        esperarTexto("Iniciar sesión")
        // Logging out empties the session's documento.
        assertEquals("", ObjloginLogin.documento)
    }

    @Test
    fun registroCierraLaSesionDelAdministrador() {
        // The registration screen reached from the admin menu has its own Salir, which ends the
        // whole admin session once confirmed.
        ingresarComoAdministrador()
        menu("Gestion Academica")
        regla.onNodeWithText("Registrar profesor").performClick()
        regla.onNodeWithContentDescription("Salir").performClick()
        esperarTexto("¿Deseas cerrar sesión?")
        regla.onNode(hasText("Cerrar sesión") and hasClickAction()).performClick()
        esperarTexto("Iniciar sesión")
        assertEquals("", ObjloginLogin.documento)
    }

    @Test
    fun acercaDeLaApp() {
        ingresarComoAdministrador()
        menu("Acerca de la App")
        esperarTexto("AULA MÓVIL")
        regla.onNodeWithText("Volver").performClick()
        esperarTexto("Opciones del Administrador")
    }
}
