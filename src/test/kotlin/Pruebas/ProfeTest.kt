/*
 * Runs teacher-side tests starting from Login. Each test registers and signs in a teacher under
 * its own suffix, so documentos, users and institutions never clash between tests. The tests then
 * work with institutions, the hub and the profile, checking on-screen texts and, where data is
 * saved, the server's own answer.
 */
package Pruebas

import Pantallas.Login
import Pantallas.ObjloginLogin
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Section 6: the teacher's sign-in, hub, institutions and profile, through the screens from Login. */
class ProfeTest : PruebaUI() {
    /** Registers a teacher through the stand-in and signs in with the screens; returns the documento. */
    private fun ingresarComoProfesor(sufijo: String): String {
        // documento is 7 followed by the suffix, so suffix 101 gives documento 7101, user prof101
        // and password c101.
        val documento = "7$sufijo"
        ServidorPrueba.post("registro.php", "tipo" to "profe", "documento" to documento, "nombre" to "Prof", "apellido" to sufijo,
            "telefono" to "300", "email" to "p$sufijo@x.co", "usuario" to "prof$sufijo", "clave" to "c$sufijo")
        abrir(Login())
        ingresar("prof$sufijo", "c$sufijo")
        esperarTexto("Ver instituciones")
        return documento
    }

    /**
     * Replaces, rather than appends to, the text of the field found by the label text campo.
     */
    private fun escribir(campo: String, texto: String) = regla.onNodeWithText(campo).performTextReplacement(texto)

    @Test
    fun crearListarYEditarInstituciones() {
        // An empty Registrar is rejected first. Two institutions are then created, and Norte is
        // picked from the recovered list, renamed and must show under its new name.
        ingresarComoProfesor("101")
        menu("Crear Nva. Institución")
        regla.onNodeWithText("Registrar").performClick()
        regla.onNodeWithText("Por favor, completar todos los campos.").assertExists()
        for (nombre in listOf("Colegio Norte", "Colegio Sur")) {
            escribir("Nombre de la Institución", nombre)
            escribir("Dirección", "Calle $nombre")
            escribir("Teléfono", "555")
            regla.onNodeWithText("Registrar").performClick()
            esperarTexto("Institución registrada")
        }
        regla.onNodeWithText("Recuperar Instituciones").performClick()
        esperarTexto("Colegio Sur")
        regla.onNodeWithText("Colegio Norte").performClick()
        escribir("Nombre de la Institución", "Colegio Norte Nuevo")
        regla.onNodeWithText("Actualizar").performClick()
        esperarTexto("Institución actualizada")
        esperarTexto("Colegio Norte Nuevo")
    }

    @Test
    fun elegirInstitucionAbreSuMenuYSusPantallas() {
        val documento = ingresarComoProfesor("102")
        // The institution is created directly on the server, so it is already on the list when the
        // screen asks for it.
        ServidorPrueba.post("crearInstitucion.php", "institucion" to "Liceo Central", "direccion" to "Av 1", "tel_inst" to "1", "documento" to documento)
        regla.onNodeWithText("Ver instituciones").performClick()
        esperarTexto("Liceo Central")
        regla.onNodeWithText("Liceo Central").performClick()
        // The hub greets the teacher by nombre and apellido; once Admón Académica opens, that
        // greeting must be gone.
        esperarTexto("🔹Prof 102")
        assertTrue(ObjloginLogin.idInstitucion.isNotEmpty())
        regla.onNodeWithContentDescription("Abrir menú").performClick()
        regla.onNodeWithText("Admón Académica").performClick()
        regla.waitForIdle()
        regla.onNodeWithText("🔹Prof 102").assertDoesNotExist()
    }

    @Test
    fun sinInstitucionesMuestraAviso() {
        ingresarComoProfesor("103")
        regla.onNodeWithText("Ver instituciones").performClick()
        // A teacher without institutions sees this notice instead of a list.
        esperarTexto("No tiene instituciones registradas")
    }

    @Test
    fun acercaDeEnLaListaDeInstituciones() {
        // Acerca de must open from the empty institution list without showing an unknown-error
        // message.
        ingresarComoProfesor("106")
        regla.onNodeWithText("Ver instituciones").performClick()
        esperarTexto("No tiene instituciones registradas")
        menu("Acerca de la App")
        esperarTexto("Aplicación para docentes.")
        regla.onNodeWithText("Error desconocido").assertDoesNotExist()
    }

    @Test
    fun editarPerfilMuestraYGuardaLosDatos() {
        val documento = ingresarComoProfesor("104")
        menu("Mi Perfil")
        esperarTexto("p104@x.co")
        escribir("Telefono del profesor", "311")
        regla.onNodeWithText("Editar datos").performClick()
        esperarTexto("Perfil actualizado")
        // The saved phone is checked in obtenerPerfil.php's JSON, not only through the success
        // text.
        assertTrue(ServidorPrueba.get("obtenerPerfil.php?documento=$documento").contains("\"telefono\":\"311\""))
    }

    @Test
    fun acercaDeYSalirDelPerfil() {
        // From the profile's drawer, opens Acerca de and goes back, then uses Salir, which empties
        // the session's documento.
        ingresarComoProfesor("105")
        menu("Mi Perfil")
        regla.onNodeWithContentDescription("Abrir menú").performClick()
        regla.onNodeWithText("Acerca de la App").performClick()
        esperarTexto("AULA MÓVIL")
        regla.onNodeWithText("Volver").performClick()
        regla.onNodeWithContentDescription("Abrir menú").performClick()
        regla.onNodeWithText("Salir").performClick()
        esperarTexto("Iniciar sesión")
        assertEquals("", ObjloginLogin.documento)
    }
}
