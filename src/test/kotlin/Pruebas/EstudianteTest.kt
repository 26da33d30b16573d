/*
 * Drives the student screens end to end. Each test seeds its data through ServidorPrueba's
 * endpoints and puts a student into the shared ObjloginLogin session, either directly or by
 * signing in through Login. It then clicks through the Compose screens and asserts on the texts
 * shown. escenario builds the common data set, with every name tagged by one suffix so lookups by
 * name find only this test's rows. enMenu opens a drawer entry from institution A's menu, and the
 * two navigation helpers build on it. The last test skips the screens and calls the profile
 * functions with an HttpClient that records request URLs.
 */
package Pruebas

import Pantallas.ActualizarPerfil
import Pantallas.Login
import Pantallas.MamdSistemaEst
import Pantallas.MenuGestionEstudiante
import Pantallas.ObjloginLogin
import Pantallas.actualizarPerfil
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import io.ktor.client.HttpClient
import io.ktor.client.plugins.api.createClientPlugin
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Locale
import java.util.TimeZone

/**
 * Section 7: the student's side, from the student's hub. The data the teacher's side would store (institutions,
 * subjects, enrolments, terms, grades, absences, timetable, activities) is made through the stand-in's teacher
 * endpoints, and accounts through registro.php; ids come from the endpoints' lists.
 */
class EstudianteTest : PruebaUI() {
    /**
     * Carries what tests need after seeding: the suffix s for names and codes, institution A's id
     * for the session and for extra requests, and the term id for extra grades.
     */
    private class Escenario(val s: String, val instA: String, val corte: String)

    /**
     * Seeds one data set in dependency order. Subjects need institution ids, enrolments and grades
     * need subject ids, and grades also need the term id. Each id is read back from a list
     * endpoint by its unique name.
     */
    private fun escenario(): Escenario {
        /**
         * Suffix of at most eight digits: a nanoTime of 1234567890123 gives 67890123, so Eva's
         * code becomes E67890123 and her user eva67890123.
         */
        val s = (System.nanoTime() % 100_000_000).toString()
        val p = "P$s"
        /**
         * Eva (code E, password c plus suffix) is the student every test follows; Fer (code F)
         * exists only as a second student in Matemáticas.
         */
        ServidorPrueba.post("registro.php", "tipo" to "est", "codigo" to "E$s", "usuario" to "eva$s", "clave" to "c$s",
            "nombre" to "Eva$s", "apellido" to "Paz", "telefono" to "300", "email" to "eva@x.co", "documento" to "D$s")
        ServidorPrueba.post("registro.php", "tipo" to "est", "codigo" to "F$s", "usuario" to "fer$s", "clave" to "c", "nombre" to "Fer$s", "apellido" to "Gil")
        /**
         * Two institutions owned by documento p, so the student's institution list has two entries
         * and Química can sit outside institution A.
         */
        listOf("A", "B").forEach {
            ServidorPrueba.post("crearInstitucion.php", "institucion" to "Colegio $it$s", "direccion" to "Calle 1", "tel_inst" to "300", "documento" to p)
        }
        /**
         * Maps each listed institution's nombreCorto to its id_inst; getValue throws if a created
         * name is missing from the list.
         */
        val inst = ServidorPrueba.lista("lista_instituciones_profe.php?documento=$p").associate { it["nombreCorto"] to it.getValue("id_inst") }
        val instA = inst.getValue("Colegio A$s")
        val instB = inst.getValue("Colegio B$s")
        /**
         * Creates a subject with a PUT, then reads its id back from the subject list by its
         * suffixed name; first throws if the name is absent.
         */
        fun asignatura(nombre: String, inst: String): String {
            ServidorPrueba.put("crearAsignatura.php", "asignatura" to "$nombre$s", "documento" to p, "id_institucion" to inst)
            return ServidorPrueba.lista("listarAsignatura.php?documento=$p&id_institucion=$inst", "asignatura")
                .first { it["asignatura"] == "$nombre$s" }.getValue("id_asignat")
        }
        val mat = asignatura("Matemáticas", instA)
        val fis = asignatura("Física", instA)
        val qui = asignatura("Química", instB)
        /**
         * Eva takes Matemáticas and Física in A and Química in B, while Fer takes only
         * Matemáticas. Física therefore has an enrolment but no grades.
         */
        listOf(Triple("E$s", mat, instA), Triple("E$s", fis, instA), Triple("E$s", qui, instB), Triple("F$s", mat, instA)).forEach { (c, a, i) ->
            ServidorPrueba.post("matricularEstudiante.php", "codigo" to c, "id_asignat" to a, "id_inst" to i)
        }
        ServidorPrueba.post("crearCorteAcademico.php", "corteacad" to "Primero$s", "porcentaje" to "50", "documento" to p, "id_institucion" to instA)
        val corte = ServidorPrueba.lista("listarCorteAcademico.php?documento=$p&id_inst=$instA").first { it["corteacad"] == "Primero$s" }.getValue("id_corte")
        /**
         * Matemáticas grades in Primero, each detail being Taller plus its list index. Eva gets
         * 4.0 at weight 40 (Taller0) and 5.0 at weight 60 (Taller1); Fer gets 2.0 at weight 100
         * (Taller2). Eva's weighted final is 4.0 × 0.40 + 5.0 × 0.60 = 1.6 + 3.0 = 4.6.
         */
        listOf(Triple("E$s", "4.0", "40"), Triple("E$s", "5.0", "60"), Triple("F$s", "2.0", "100")).forEachIndexed { i, (c, nota, valor) ->
            ServidorPrueba.post("registrarCalificacion.php", "documento" to p, "codigo" to c, "id_inst" to instA, "id_asignat" to mat,
                "id_corteAcad" to corte, "detalleAct" to "Taller$i", "vlorAct" to valor, "nota" to nota)
        }
        val hoy = LocalDate.now()
        /**
         * Absences in Matemáticas: 2 today, and 1 on the first of this month, or on the second
         * when today is the first, so the two dates never coincide. A further 5 fall one month
         * back, which a monthly query must leave out.
         */
        listOf(hoy to 2, (if (hoy.dayOfMonth == 1) hoy.plusDays(1) else hoy.withDayOfMonth(1)) to 1, hoy.minusMonths(1) to 5).forEach { (f, n) ->
            ServidorPrueba.post("editarInasistencia.php", "id_asignat" to mat, "codigo" to "E$s", "fecha" to f.toString(), "inasistencia" to "$n")
        }
        /**
         * Timetable: Matemáticas on Monday at 08:00 and Física on Tuesday at 10:00, both in Aula
         * plus suffix.
         */
        listOf(Triple(mat, "Lunes", "08:00"), Triple(fis, "Martes", "10:00")).forEach { (a, dia, hora) ->
            ServidorPrueba.post("crearAsigna_acad.php", "id_inst" to instA, "documento" to p, "id_prog" to "1", "id_asignat" to a,
                "dia" to dia, "hora" to hora, "aula" to "Aula$s")
        }
        ServidorPrueba.post("crearActividad.php", "id_asignat" to mat, "institucion" to instA, "documento" to p,
            "asunto" to "Tarea$s", "actividad" to "Leer el capítulo 3")
        return Escenario(s, instA, corte)
    }

    /** Signed in as the scenario's student, inside institution A's menu; opens one drawer entry. */
    private fun enMenu(e: Escenario, opcion: String) {
        // Sets the student session by hand instead of signing in, with institution A already
        // chosen, and then opens the student menu.
        ObjloginLogin.limpiar()
        ObjloginLogin.tipo = "est"; ObjloginLogin.codigo = "E${e.s}"; ObjloginLogin.nombreContacto = "Eva${e.s}"
        ObjloginLogin.setIdInstitucion("${e.instA}")
        abrir(MenuGestionEstudiante())
        // The top bar's menu button has no description: it is the clickable node in the bar's corner.
        val boton = regla.onAllNodes(hasClickAction()).fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.left in 0f..60f && it.boundsInRoot.top < 60f }
        // indexOfFirst gives -1 when no clickable node starts within 60 px of the top-left corner,
        // and the indexed lookup then fails. Both queries must list nodes in the same order for
        // the index to carry over.
        regla.onAllNodes(hasClickAction())[boton].performClick()
        regla.onNodeWithText(opcion).performClick()
    }

    /** Calificaciones → Matemáticas in the first term. */
    private fun notasDeMatematicasEnElPrimerCorte(e: Escenario) {
        enMenu(e, "Calificaciones")
        regla.onNodeWithText("Lista de tus asignaturas").performClick()
        // Waits for the subject list to load before moving on to the term picker.
        esperarTexto("Física${e.s}")
        regla.onNodeWithText("Corte académico").performClick()
        esperarTexto("Primero${e.s}")
        regla.onNodeWithText("Primero${e.s}").performClick()
        regla.onNodeWithText("Matemáticas${e.s}").performClick()
    }

    /** Asistencia → Matemáticas. */
    private fun asistenciaDeMatematicas(e: Escenario) {
        enMenu(e, "Asistencia")
        regla.onNodeWithText("Lista de tus asignaturas").performClick()
        esperarTexto("Matemáticas${e.s}")
        regla.onNodeWithText("Matemáticas${e.s}").performClick()
    }

    @Test
    fun ingresaComoEstudianteYEligeInstitucion() {
        // Signs in with Eva's credentials, picks A from a list that also holds B, and checks that
        // the session keeps A's id.
        val e = escenario()
        abrir(Login())
        ingresar("eva${e.s}", "c${e.s}")
        esperarTexto("Ver instituciones")
        regla.onNodeWithText("Ver instituciones").performClick()
        // Waiting for B confirms the whole list has loaded before A is clicked.
        esperarTexto("Colegio B${e.s}")
        regla.onNodeWithText("Colegio A${e.s}").performClick()
        regla.onNodeWithText("Ingresar").performClick()
        esperarTexto("Bienvenido")
        assertEquals("${e.instA}", ObjloginLogin.idInstitucion)
    }

    @Test
    fun sinMatriculasNoHayInstituciones() {
        ObjloginLogin.limpiar()
        // A nanoTime-based code that nothing enrols, so the institution list comes back empty.
        ObjloginLogin.tipo = "est"; ObjloginLogin.codigo = "SIN-${System.nanoTime()}"
        abrir(MamdSistemaEst())
        regla.onNodeWithText("Ver instituciones").performClick()
        esperarTexto("No se encontraron instituciones para este estudiante.")
    }

    @Test
    fun misCalificacionesPorAsignaturaYCorteConDetalle() {
        val e = escenario()
        notasDeMatematicasEnElPrimerCorte(e)
        // 4.6 is Eva's 40/60 weighted final traced in escenario; Fer's 2.0 in the same subject and
        // term is not part of it.
        esperarTexto("Definitiva: 4.6")
        regla.onNodeWithText("Corte Acad.: Primero${e.s}").assertExists()
        regla.onNodeWithText("Ver detalle").performClick()
        esperarTexto("Calificación final: 4.6")
        regla.onNodeWithText("Taller1").assertExists()
    }

    @Test
    fun muchasNotasDejanVerLaDefinitiva() {
        val e = escenario()
        val mat = ServidorPrueba.lista("listarAsignatura.php?documento=P${e.s}&id_institucion=${e.instA}", "asignatura")
            .first { it["asignatura"] == "Matemáticas${e.s}" }.getValue("id_asignat")
        // Forty more grades of 3.0 at weight 0 lengthen the list without changing the weighted
        // final. The test then checks that the Definitiva line is actually displayed, not just
        // present in the tree.
        repeat(40) {
            ServidorPrueba.post("registrarCalificacion.php", "documento" to "P${e.s}", "codigo" to "E${e.s}", "id_inst" to e.instA, "id_asignat" to mat,
                "id_corteAcad" to e.corte, "detalleAct" to "Quiz$it", "vlorAct" to "0", "nota" to "3.0")
        }
        notasDeMatematicasEnElPrimerCorte(e)
        esperarTexto("Quiz0", subcadena = true)
        regla.onNodeWithText("Definitiva:", substring = true).assertIsDisplayed()
    }

    @Test
    fun asignaturaSinNotasEnElCorte() {
        val e = escenario()
        enMenu(e, "Calificaciones")
        regla.onNodeWithText("Lista de tus asignaturas").performClick()
        esperarTexto("Física${e.s}")
        // Física is opened without choosing a term and, having no grades, shows a final of 0.0.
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
        // Waits for Fer's code; Eva's code and Fer's 2.0 must be on the same list.
        esperarTexto("F${e.s}")
        regla.onNodeWithText("E${e.s}").assertExists()
        regla.onNodeWithText("2.0").assertExists()
    }

    @Test
    fun misInasistenciasDelMes() {
        val e = escenario()
        asistenciaDeMatematicas(e)
        regla.onNodeWithText("Sin registros").assertExists()
        regla.onNodeWithText("Consultar inasistencias").performClick()
        regla.onNodeWithText("Consultar").performClick()
        esperarTexto(LocalDate.now().toString())
        // Two dates of this month, 2 + 1 absences; last month's 5 are not counted.
        assertEquals(2, regla.onAllNodes(hasText("3")).fetchSemanticsNodes().size)
    }

    @Test
    fun elDialogoDeFechaTraeHoyEnUnaZonaAdelantada() {
        val zona = TimeZone.getDefault()
        // Asia/Tokyo is ahead of UTC, so local and UTC midnight are different instants. The
        // default zone is JVM-wide, so it is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            val e = escenario()
            asistenciaDeMatematicas(e)
            regla.onNodeWithText("Consultar inasistencias").performClick()
            // The Material 3 date picker works in UTC milliseconds, so today is turned into UTC
            // midnight and then formatted the way the picker's default formatter shows it.
            val hoy = LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
            regla.onNodeWithText(DatePickerDefaults.dateFormatter().formatDate(hoy, Locale.getDefault())!!).assertExists()
        } finally {
            TimeZone.setDefault(zona)
        }
    }

    @Test
    fun miHorario() {
        val e = escenario()
        enMenu(e, "Horario de clase")
        esperarTexto("Martes")
        // Texts are matched exactly, including the space before the hour and the line break before
        // the room.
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
    fun editarMiPerfilConCampoVacioGuardarYSalir() {
        val e = escenario()
        ObjloginLogin.limpiar()
        ObjloginLogin.tipo = "est"; ObjloginLogin.codigo = "E${e.s}"
        abrir(MamdSistemaEst())
        menu("Mi Perfil")
        esperarTexto("Eva${e.s}")
        // The last editable field is treated as the password. Clearing it must bring up the
        // required-fields message, and after a new value is saved, login.php must accept it.
        val clave = regla.onAllNodes(hasSetTextAction()).onLast()
        clave.performTextReplacement("")
        regla.onNodeWithText("GUARDAR CAMBIOS").performClick()
        regla.onNodeWithText("Todos los campos son obligatorios").assertExists()
        clave.performTextReplacement("nueva${e.s}")
        regla.onNodeWithText("GUARDAR CAMBIOS").performClick()
        esperarTexto("Perfil actualizado")
        assertTrue(ServidorPrueba.post("login.php", "usuario" to "eva${e.s}", "clave" to "nueva${e.s}").contains("\"estado\":\"ok\""))
        regla.onNodeWithContentDescription("Cerrar sesión").performClick()
        esperarTexto("¿Deseas cerrar sesión?")
        regla.onNodeWithText("Perfil Actualizado").assertDoesNotExist()
        // hasClickAction narrows the match to the dialog's clickable button among nodes with this
        // text.
        regla.onNode(hasText("Cerrar sesión") and hasClickAction()).performClick()
        esperarTexto("Iniciar sesión")
    }

    @Test
    fun guardarPerfilNoPoneLaClaveEnLaUrl() {
        // Registers one student and one teacher, then calls each profile-update function directly
        // with a client that records every request URL. Both calls must report success, and no URL
        // may hold the word clave or either new password. Each account must then sign in with its
        // new password.
        val s = (System.nanoTime() % 100_000_000).toString()
        ServidorPrueba.post("registro.php", "tipo" to "est", "codigo" to "G$s", "usuario" to "gil$s", "clave" to "c", "nombre" to "Gil")
        ServidorPrueba.post("registro.php", "tipo" to "profe", "documento" to "Q$s", "usuario" to "quin$s", "clave" to "c", "nombre" to "Quin")
        val urls = mutableListOf<String>()
        // onRequest runs for each request the client sends and appends the request's full URL.
        val cliente = HttpClient { install(createClientPlugin("urls") { onRequest { pedido, _ -> urls += pedido.url.buildString() } }) }
        // Each argument is wrapped in a MutableState because the functions take state holders; est
        // and profe receive the resulting messages.
        fun m(v: String) = mutableStateOf(v)
        val est = m(""); val profe = m("")
        runBlocking {
            actualizarPerfil(cliente, ServidorPrueba.url, m(""), m("G$s"), m("Gil"), m("Paz"), m("300"), m("g@x.co"), m("gil$s"), m("nueva$s"), est)
            ActualizarPerfil(cliente, ServidorPrueba.url, m("Q$s"), m("Quin"), m("Paz"), m("300"), m("q@x.co"), m("quin$s"), m("otra$s"), profe)
        }
        assertEquals("Perfil actualizado" to "Perfil actualizado", est.value to profe.value)
        // The URL list is passed as the failure message, so a failing run shows which request
        // carried a password.
        assertFalse(urls.toString(), urls.any { "clave" in it || "nueva" in it || "otra" in it })
        assertTrue(ServidorPrueba.post("login.php", "usuario" to "gil$s", "clave" to "nueva$s").contains("\"estado\":\"ok\""))
        assertTrue(ServidorPrueba.post("login.php", "usuario" to "quin$s", "clave" to "otra$s").contains("\"estado\":\"ok\""))
    }
}
