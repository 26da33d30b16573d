/*
 * Tests the teacher's timetable and notice board. Each test signs a teacher in and creates
 * subjects and activities through ServidorPrueba's endpoints. It then opens PantallaHorario or
 * PantallaTablero for the session's institution and checks the screen. After saves, it queries the
 * actividad table directly with stubs.Db.consultar. The last test mounts BotonGuardarEdicion by
 * itself to see how it handles a failed save.
 */
package Pruebas

import Pantallas.BotonGuardarEdicion
import Pantallas.ObjloginLogin
import Pantallas.PantallaEditarTablero
import Pantallas.PantallaHorario
import Pantallas.PantallaTablero
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Section 5: the teacher's timetable and notice board. Subjects, assignments and activities are made through the stand-in's endpoints. */
class TableroTest : PruebaUI() {
    private val id = System.nanoTime().toString()
    private val institucion = "I$id"

    /** Creates a subject of [documento] in the institution through crearAsignatura.php (a PUT with query parameters). */
    private fun asignatura(nombre: String, documento: String) = assertEquals("Asignatura creada exitosamente",
        ServidorPrueba.put("crearAsignatura.php", "asignatura" to nombre, "documento" to documento, "id_institucion" to institucion))

    /** A signed-in teacher with one subject of their own in the institution; gives its id, from listarAsignaturaTablero.php. */
    private fun docenteConAsignatura(nombre: String): Long {
        // single throws unless exactly one subject carries the name; the id string is then parsed
        // to Long.
        ingresarProfesor("D$id", institucion)
        asignatura(nombre, "D$id")
        return ServidorPrueba.lista("listarAsignaturaTablero.php?documento=D$id&idInstitucion=$institucion")
            .single { it["asignatura"] == nombre }.getValue("id_asignat").toLong()
    }

    /**
     * Posts one activity as teacher D in the test's institution and requires the exact success
     * message.
     */
    private fun actividad(idAsignat: Long, asunto: String, texto: String) = assertEquals("Actividad registrada correctamente",
        ServidorPrueba.post("crearActividad.php", "id_asignat" to "$idAsignat", "institucion" to institucion, "documento" to "D$id",
            "asunto" to asunto, "actividad" to texto))

    private fun abrirRegistro() {
        abrir(PantallaTablero(ObjloginLogin.idInstitucion))
        regla.onNodeWithText("Registrar tablero nuevo").performClick()
        esperarTexto("Registrar Actividad")
    }

    @Test
    fun horarioAgrupaLasClasesDelDocentePorDia() {
        // Física belongs to teacher D and Química to teacher O, yet both are assigned to D by
        // subject name. With Física twice on Monday, the timetable must show Lunes once with two
        // Física entries, and Química under Martes.
        docenteConAsignatura("Física $id")
        asignatura("Química $id", "O$id") // another teacher's subject, assigned to this one
        listOf(Triple("Física $id", "Lunes", "7:00"), Triple("Química $id", "Martes", "9:00"), Triple("Física $id", "Lunes", "10:00")).forEach {
            assertEquals("Asignación académica creada con éxito", ServidorPrueba.post("crearAsigna_acad.php", "id_inst" to institucion,
                "documento" to "D$id", "id_prog" to "1", "asignatura" to it.first, "dia" to it.second, "hora" to it.third, "aula" to "A-1"))
        }
        abrir(PantallaHorario(ObjloginLogin.idInstitucion))
        // Waits for the later Monday class before counting nodes.
        esperarTexto("10:00")
        assertEquals(1, regla.onAllNodesWithText("Lunes").fetchSemanticsNodes().size)
        assertEquals(2, regla.onAllNodesWithText("Física $id", substring = true).fetchSemanticsNodes().size)
        regla.onNodeWithText("Martes").assertExists()
        regla.onNodeWithText("Química $id", substring = true).assertExists()
    }

    @Test
    fun publicaUnaActividadDeLaAsignaturaElegida() {
        docenteConAsignatura("Historia $id")
        abrirRegistro()
        regla.onNodeWithText("Asignatura").performClick()
        esperarTexto("Historia $id")
        regla.onNodeWithText("Historia $id").performClick()
        regla.onNodeWithText("Asunto:").performTextInput("Taller 1")
        regla.onNodeWithText("Contenido de la Actividad:").performTextInput("Leer el capítulo 2")
        regla.onNodeWithText("Guardar Actividad").performClick()
        esperarTexto("Actividad registrada correctamente")
        // The saved row keeps the asunto in detalle and the content in actividad.
        val filas = stubs.Db.consultar("SELECT detalle, actividad FROM actividad WHERE documento = ?", "D$id")
        assertEquals(listOf(mapOf("detalle" to "Taller 1", "actividad" to "Leer el capítulo 2")), filas)
    }

    @Test
    fun sinAsignaturaElegidaNoSePublica() {
        docenteConAsignatura("Arte $id")
        abrirRegistro()
        regla.onNodeWithText("Asunto:").performTextInput("Sin asignatura")
        regla.onNodeWithText("Contenido de la Actividad:").performTextInput("Nada")
        regla.onNodeWithText("Guardar Actividad").performClick()
        esperarTexto("Error: elija una asignatura", subcadena = true)
        // No row may be stored when no subject was chosen.
        assertEquals(0, stubs.Db.consultar("SELECT * FROM actividad WHERE documento = ?", "D$id").size)
    }

    @Test
    fun listaLasActividadesDelDocente() {
        val idAsignat = docenteConAsignatura("Música $id")
        actividad(idAsignat, "Ensayo", "Coro")
        actividad(idAsignat, "Concierto", "Orquesta")
        abrirRegistro()
        regla.onNodeWithText("Listado de Actividades").performClick()
        // Each listed activity shows its subject with its content in brackets, plus an Asunto
        // line.
        esperarTexto("Música $id (Orquesta)")
        regla.onNodeWithText("Música $id (Coro)").assertExists()
        regla.onNodeWithText("Asunto: Ensayo").assertExists()
    }

    @Test
    fun editaUnaActividadYRechazaElAsuntoVacio() {
        val idAsignat = docenteConAsignatura("Biología $id")
        actividad(idAsignat, "Laboratorio", "Célula")
        actividad(idAsignat, "Salida", "Jardín")
        abrirRegistro()
        regla.onNodeWithText("Editar Actividad").performClick()
        esperarTexto("Asunto: Salida")
        // The second Editar button opens the activity whose asunto is Salida, as the field cleared
        // next shows.
        regla.onAllNodesWithText("Editar")[1].performClick()
        regla.onNodeWithText("Salida").performTextClearance()
        regla.onNodeWithText("Guardar").performClick()
        regla.waitForIdle()
        // Waits half a second, so a dialog that closed after the idle point would already be gone;
        // saving an empty asunto must leave it open.
        Thread.sleep(500)
        regla.onNodeWithText("Actualizar Actividad").assertExists()
        regla.onNodeWithText("Asunto").performTextInput("Salida al jardín")
        regla.onNodeWithText("Guardar").performClick()
        esperarTexto("Asunto: Salida al jardín")
        // Ordered by id_tablero, the first activity is unchanged and only the second carries the
        // new asunto.
        assertEquals(listOf("Laboratorio", "Salida al jardín"),
            stubs.Db.consultar("SELECT detalle FROM actividad WHERE documento = ? ORDER BY id_tablero", "D$id").map { it["detalle"] })
    }

    @Test
    fun guardarEdicionFallidaDejaElDialogoYLoDice() {
        val dialogo = mutableStateOf(true)
        // The button is composed only while dialogo is true, so it stands for the dialog being
        // open.
        regla.setContent {
            if (dialogo.value) BotonGuardarEdicion(ServidorPrueba.clienteJson, mutableStateOf(PantallaEditarTablero.Actividad(1, "Arte", "Taller", "Dibujo", "")),
                ServidorPrueba.url, mutableStateOf(""), mutableStateOf("Dibujo"), mutableStateOf(emptyList()), dialogo)
        }
        regla.onNodeWithText("Guardar").performClick()
        esperarTexto("Error editando", subcadena = true)
        // A failed save must report the error and leave dialogo true, which keeps the dialog on
        // screen.
        assertTrue(dialogo.value)
    }
}
