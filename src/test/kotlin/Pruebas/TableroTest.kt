package Pruebas

import Pantallas.ObjloginLogin
import Pantallas.PantallaHorario
import Pantallas.PantallaTablero
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test

/** Section 5: the teacher's timetable and notice board. Subjects and assignments (section 2) are inserted with Db. */
class TableroTest : PruebaUI() {
    private val id = System.nanoTime().toString()
    private val institucion = "I$id"

    /** A signed-in teacher with one subject of their own in the institution; gives its id. */
    private fun docenteConAsignatura(nombre: String): Long {
        ObjloginLogin.limpiar()
        ObjloginLogin.tipo = "profe"
        ObjloginLogin.documento = "D$id"
        ObjloginLogin.idInstitucion = institucion
        return stubs.Db.actualizar("INSERT INTO asignatura(asignatura, documento, id_institucion) VALUES (?, ?, ?)", nombre, "D$id", institucion)
    }

    private fun actividad(idAsignat: Long, asunto: String, texto: String) = stubs.Db.actualizar(
        "INSERT INTO actividad(id_asignat, id_institucion, documento, actividad, detalle, fecha) VALUES (?, ?, ?, ?, ?, '2025-03-01')",
        idAsignat, institucion, "D$id", texto, asunto)

    private fun abrirRegistro() {
        abrir(PantallaTablero(ObjloginLogin.idInstitucion))
        regla.onNodeWithText("Registrar tablero nuevo").performClick()
        esperarTexto("Registrar Actividad")
    }

    @Test
    fun horarioAgrupaLasClasesDelDocentePorDia() {
        val idAsignat = docenteConAsignatura("Física $id")
        val otra = stubs.Db.actualizar("INSERT INTO asignatura(asignatura) VALUES (?)", "Química $id")
        listOf(Triple(idAsignat, "Lunes", "7:00"), Triple(otra, "Martes", "9:00"), Triple(idAsignat, "Lunes", "10:00")).forEach {
            stubs.Db.actualizar("INSERT INTO asignacion(id_institucion, documento, id_prog, id_asignat, dia, hora, aula) VALUES (?, ?, 1, ?, ?, ?, 'A-1')",
                institucion, "D$id", it.first, it.second, it.third)
        }
        abrir(PantallaHorario(ObjloginLogin.idInstitucion))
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
        assertEquals(0, stubs.Db.consultar("SELECT * FROM actividad WHERE documento = ?", "D$id").size)
    }

    @Test
    fun listaLasActividadesDelDocente() {
        val idAsignat = docenteConAsignatura("Música $id")
        actividad(idAsignat, "Ensayo", "Coro")
        actividad(idAsignat, "Concierto", "Orquesta")
        abrirRegistro()
        regla.onNodeWithText("Listado de Actividades").performClick()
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
        regla.onAllNodesWithText("Editar")[1].performClick()
        regla.onNodeWithText("Salida").performTextClearance()
        regla.onNodeWithText("Guardar").performClick()
        regla.waitForIdle()
        Thread.sleep(500)
        regla.onNodeWithText("Actualizar Actividad").assertExists()
        regla.onNodeWithText("Asunto").performTextInput("Salida al jardín")
        regla.onNodeWithText("Guardar").performClick()
        esperarTexto("Asunto: Salida al jardín")
        assertEquals(listOf("Laboratorio", "Salida al jardín"),
            stubs.Db.consultar("SELECT detalle FROM actividad WHERE documento = ? ORDER BY id_tablero", "D$id").map { it["detalle"] })
    }
}
