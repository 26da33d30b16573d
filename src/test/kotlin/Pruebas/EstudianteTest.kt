package Pruebas

import Pantallas.Login
import Pantallas.MamdSistemaEst
import Pantallas.MenuGestionEstudiante
import Pantallas.ObjloginLogin
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.Db
import java.time.LocalDate

/**
 * Section 7: the student's side, from the student's hub. The teacher sections' endpoints are not in
 * this branch, so the data they would store (institutions, subjects, enrolments, terms, grades,
 * absences, timetable, activities) is inserted with Db.actualizar; accounts come from registro.php.
 */
class EstudianteTest : PruebaUI() {
    private class Escenario(val s: String, val instA: Long, val corte: Long)

    private fun escenario(): Escenario {
        val s = (System.nanoTime() % 100_000_000).toString()
        ServidorPrueba.post("registro.php", "tipo" to "est", "codigo" to "E$s", "usuario" to "eva$s", "clave" to "c$s",
            "nombre" to "Eva$s", "apellido" to "Paz", "telefono" to "300", "email" to "eva@x.co", "documento" to "D$s")
        ServidorPrueba.post("registro.php", "tipo" to "est", "codigo" to "F$s", "usuario" to "fer$s", "clave" to "c", "nombre" to "Fer$s", "apellido" to "Gil")
        val instA = Db.actualizar("INSERT INTO institucion(nombre, documento) VALUES (?, ?)", "Colegio A$s", "P$s")
        val instB = Db.actualizar("INSERT INTO institucion(nombre, documento) VALUES (?, ?)", "Colegio B$s", "P$s")
        fun asignatura(nombre: String, inst: Long) =
            Db.actualizar("INSERT INTO asignatura(asignatura, documento, id_institucion) VALUES (?, ?, ?)", "$nombre$s", "P$s", "$inst")
        val mat = asignatura("Matemáticas", instA)
        val fis = asignatura("Física", instA)
        val qui = asignatura("Química", instB)
        listOf("E$s" to mat, "E$s" to fis, "E$s" to qui, "F$s" to mat).forEach { (c, a) ->
            Db.actualizar("INSERT INTO matricula(codigo, id_asignat, id_institucion) VALUES (?, ?, ?)", c, a, "$instA")
        }
        val corte = Db.actualizar("INSERT INTO corte(corteAcad, porcentaje, documento, id_institucion) VALUES (?, ?, ?, ?)", "Primero$s", "50", "P$s", "$instA")
        listOf(Triple("E$s", 4.0, "40"), Triple("E$s", 5.0, "60"), Triple("F$s", 2.0, "100")).forEachIndexed { i, (c, nota, valor) ->
            Db.actualizar("INSERT INTO calificacion(codigo, id_asignat, id_corteAcad, nota, detalle, valor) VALUES (?, ?, ?, ?, ?, ?)",
                c, mat, corte, nota, "Taller$i", valor)
        }
        val hoy = LocalDate.now()
        listOf(hoy to 2, (if (hoy.dayOfMonth == 1) hoy.plusDays(1) else hoy.withDayOfMonth(1)) to 1, hoy.minusMonths(1) to 5).forEach { (f, n) ->
            Db.actualizar("INSERT INTO inasistencia(codigo, id_asignat, fecha, cantidad) VALUES (?, ?, ?, ?)", "E$s", mat, f.toString(), n)
        }
        listOf(Triple(mat, "Lunes", "08:00"), Triple(fis, "Martes", "10:00")).forEach { (a, dia, hora) ->
            Db.actualizar("INSERT INTO asignacion(id_institucion, documento, id_prog, id_asignat, dia, hora, aula) VALUES (?, ?, 1, ?, ?, ?, ?)",
                "$instA", "P$s", a, dia, hora, "Aula$s")
        }
        Db.actualizar("INSERT INTO actividad(id_asignat, id_institucion, documento, detalle, actividad, fecha) VALUES (?, ?, ?, ?, ?, ?)",
            mat, "$instA", "P$s", "Tarea$s", "Leer el capítulo 3", hoy.toString())
        return Escenario(s, instA, corte)
    }

    /** Signed in as the scenario's student, inside institution A's menu; opens one drawer entry. */
    private fun enMenu(e: Escenario, opcion: String) {
        ObjloginLogin.limpiar()
        ObjloginLogin.tipo = "est"; ObjloginLogin.codigo = "E${e.s}"; ObjloginLogin.nombreContacto = "Eva${e.s}"
        ObjloginLogin.setIdInstitucion("${e.instA}")
        abrir(MenuGestionEstudiante())
        // The top bar's menu button has no description: it is the clickable node in the bar's corner.
        val boton = regla.onAllNodes(hasClickAction()).fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.left in 0f..60f && it.boundsInRoot.top < 60f }
        regla.onAllNodes(hasClickAction())[boton].performClick()
        regla.onNodeWithText(opcion).performClick()
    }

    @Test
    fun ingresaComoEstudianteYEligeInstitucion() {
        val e = escenario()
        abrir(Login())
        regla.onNodeWithText("Usuario").performTextInput("eva${e.s}")
        regla.onNodeWithText("Clave").performTextInput("c${e.s}")
        regla.onNodeWithText("Ingresar").performClick()
        esperarTexto("Ver instituciones")
        regla.onNodeWithText("Ver instituciones").performClick()
        esperarTexto("Colegio B${e.s}")
        regla.onNodeWithText("Colegio A${e.s}").performClick()
        regla.onNodeWithText("Ingresar").performClick()
        esperarTexto("Bienvenido")
        assertEquals("${e.instA}", ObjloginLogin.idInstitucion)
    }

    @Test
    fun sinMatriculasNoHayInstituciones() {
        ObjloginLogin.limpiar()
        ObjloginLogin.tipo = "est"; ObjloginLogin.codigo = "SIN-${System.nanoTime()}"
        abrir(MamdSistemaEst())
        regla.onNodeWithText("Ver instituciones").performClick()
        esperarTexto("No se encontraron instituciones para este estudiante.")
    }

    @Test
    fun misCalificacionesPorAsignaturaYCorteConDetalle() {
        val e = escenario()
        enMenu(e, "Calificaciones")
        regla.onNodeWithText("Lista de tus asignaturas").performClick()
        esperarTexto("Física${e.s}")
        regla.onNodeWithText("Corte académico").performClick()
        esperarTexto("Primero${e.s}")
        regla.onNodeWithText("Primero${e.s}").performClick()
        regla.onNodeWithText("Matemáticas${e.s}").performClick()
        esperarTexto("Definitiva: 4.6")
        regla.onNodeWithText("Corte Acad.: Primero${e.s}").assertExists()
        regla.onNodeWithText("Ver detalle").performClick()
        esperarTexto("Calificación final: 4.6")
        regla.onNodeWithText("Taller1").assertExists()
    }

    @Test
    fun asignaturaSinNotasEnElCorte() {
        val e = escenario()
        enMenu(e, "Calificaciones")
        regla.onNodeWithText("Lista de tus asignaturas").performClick()
        esperarTexto("Física${e.s}")
        regla.onNodeWithText("Física${e.s}").performClick()
        esperarTexto("Definitiva: 0.0")
    }

    @Test
    fun estudiantesDeUnaAsignatura() {
        val e = escenario()
        enMenu(e, "Calificaciones")
        regla.onNodeWithText("Lista de tus asignaturas").performClick()
        esperarTexto("Matemáticas${e.s}")
        regla.onNodeWithText("Matemáticas${e.s}").performClick()
        esperarTexto("Estudiantes de la asignatura")
        regla.onNodeWithText("Estudiantes de la asignatura").performClick()
        esperarTexto("F${e.s}")
        regla.onNodeWithText("E${e.s}").assertExists()
        regla.onNodeWithText("2.0").assertExists()
    }

    // Open: in this harness the subject list of PantallaListaAsignatAsistenciaEst1 stays on its spinner
    // (the request reaches the stand-in, twice); see the report.
    @Test
    fun misInasistenciasDelMes() {
        val e = escenario()
        enMenu(e, "Asistencia")
        regla.onNodeWithText("Lista de tus asignaturas").performClick()
        esperarTexto("Matemáticas${e.s}")
        regla.onNodeWithText("Matemáticas${e.s}").performClick()
        regla.onNodeWithText("Sin registros").assertExists()
        regla.onNodeWithText("Consultar inasistencias").performClick()
        regla.onNodeWithText("Consultar").performClick()
        esperarTexto(LocalDate.now().toString())
        // Two dates of this month, 2 + 1 absences; last month's 5 are not counted.
        assertEquals(2, regla.onAllNodes(hasText("3")).fetchSemanticsNodes().size)
    }

    @Test
    fun miHorario() {
        val e = escenario()
        enMenu(e, "Horario de clase")
        esperarTexto("Martes")
        regla.onNodeWithText(" 08:00").assertExists()
        regla.onNodeWithText("• Matemáticas${e.s}\nAula: Aula${e.s}").assertExists()
    }

    @Test
    fun tableroDeActividades() {
        val e = escenario()
        enMenu(e, "Tablero virtual")
        regla.onNodeWithText("Ver Registros").performClick()
        esperarTexto("Tarea${e.s}")
        regla.onNodeWithText("Leer el capítulo 3").assertExists()
    }

    @Test
    fun editarMiPerfilConCampoVacioYLuegoGuardar() {
        val e = escenario()
        ObjloginLogin.limpiar()
        ObjloginLogin.tipo = "est"; ObjloginLogin.codigo = "E${e.s}"
        abrir(MamdSistemaEst())
        regla.onNodeWithContentDescription("Menú").performClick()
        regla.onNodeWithText("Mi Perfil").performClick()
        esperarTexto("Eva${e.s}")
        val clave = regla.onAllNodes(hasSetTextAction()).onLast()
        clave.performTextReplacement("")
        regla.onNodeWithText("GUARDAR CAMBIOS").performClick()
        regla.onNodeWithText("Todos los campos son obligatorios").assertExists()
        clave.performTextReplacement("nueva${e.s}")
        regla.onNodeWithText("GUARDAR CAMBIOS").performClick()
        esperarTexto("Perfil actualizado")
        assertTrue(ServidorPrueba.post("login.php", "usuario" to "eva${e.s}", "clave" to "nueva${e.s}").contains("\"estado\":\"ok\""))
    }
}
