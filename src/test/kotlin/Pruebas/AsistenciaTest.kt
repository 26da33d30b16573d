/*
 * UI and function tests of attendance: taking a subject's attendance, listing and editing a day's
 * absences, and reporting a failed register. Each test builds a Datos, which creates through the
 * server endpoints a teacher, a subject and two enrolled students, all tagged with a nanosecond
 * suffix, and then signs the teacher in. Results are checked on screen and also in the database
 * through Db.consultar, which reads inasistencia rows by student code and date. One test points
 * the app at a second server and stops that server mid-flow, then restores the system property.
 */
package Pruebas

import Pantallas.PantallaAsistencia
import Pantallas.PantallaListaEstudiantesAsistencia
import Pantallas.cargarEstudiantes
import Pantallas.guardarInasistencia
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.Db
import java.net.ServerSocket
import java.time.LocalDate

/**
 * Section 4, attendance. The teacher's subject, the two students and their enrolments are made through the
 * stand-in's endpoints of sections 1 and 2; absences through the screens or editarInasistencia.php.
 */
class AsistenciaTest : PruebaUI() {

    /** A signed-in teacher with one subject in a new institution, and two students (Ana, Luis) enrolled in it. */
    class Datos {
        /**
         * Seven-digit suffix shared by every id and name in one Datos, so tests never see each
         * other's rows.
         */
        val s = System.nanoTime().toString().takeLast(7)
        val documento = "D$s"
        val inst = "I$s"
        val asignatura = "Quimica $s"
        val ana = "A$s"
        val luis = "L$s"
        /**
         * Today's date as LocalDate text in yyyy-MM-dd form, which is what gets typed into the
         * date field and sent as fecha.
         */
        val hoy = LocalDate.now().toString()
        val idAsignat: String

        init {
            ServidorPrueba.put("crearAsignatura.php", "asignatura" to asignatura, "documento" to documento, "id_institucion" to inst)
            // The server assigns the subject id, so it is read back from the database by the
            // suffixed name. Index [0] throws if the PUT created no row.
            idAsignat = Db.consultar("SELECT id_asignat FROM asignatura WHERE asignatura = ?", asignatura)[0]["id_asignat"].toString()
            // Each student is first registered and then enrolled in this subject.
            listOf(ana to "Ana", luis to "Luis").forEach { (c, n) ->
                ServidorPrueba.post("registro.php", "tipo" to "est", "usuario" to c, "clave" to "x", "codigo" to c, "nombre" to "$n $s", "apellido" to "Perez")
                ServidorPrueba.post("matricularEstudiante.php", "codigo" to c, "id_asignat" to idAsignat, "id_inst" to inst)
            }
            // The teacher is signed in only after every setup request has run.
            ingresarProfesor(documento, inst)
        }

        /**
         * Sets the absence count n for one student on one date through editarInasistencia.php,
         * without the screens.
         */
        fun faltar(codigo: String, fecha: String, n: Int) = ServidorPrueba.post("editarInasistencia.php",
            "id_inst" to inst, "documento" to documento, "id_asignat" to idAsignat, "codigo" to codigo, "fecha" to fecha, "inasistencia" to "$n")

        /**
         * Returns the counts stored for one student on one date, as Ints. An empty list means no
         * row exists, and a list holding 0 means a row with zero absences.
         */
        fun faltas(codigo: String, fecha: String) =
            Db.consultar("SELECT cantidad FROM inasistencia WHERE codigo = ? AND fecha = ?", codigo, fecha).map { (it["cantidad"] as Number).toInt() }
    }

    private fun clic(texto: String, subcadena: Boolean = false) {
        // Waiting first keeps the click from failing on a node that is not composed yet. onFirst
        // picks the first match when the text appears more than once.
        esperarTexto(texto, subcadena)
        regla.onAllNodesWithText(texto, substring = subcadena).onFirst().performClick()
    }

    /** From the attendance menu to the subject's students with their absences on a date, first left empty (a mistake). */
    private fun abrirInasistencias(d: Datos) {
        abrir(PantallaAsistencia(d.inst))
        clic("Inasistencias por asignatura")
        clic(d.asignatura)
        esperarTexto("Fecha:")
        // With the date cleared, picking the subject shows the "Ingrese la fecha" prompt and no
        // absence rows.
        regla.onNode(hasSetTextAction()).performTextClearance()
        clic(d.asignatura)
        esperarTexto("Ingrese la fecha")
        assertEquals(0, regla.onAllNodesWithText("Inasistencia:", substring = true).fetchSemanticsNodes().size)
        // Only once a date is typed does picking the subject again load the list headed by that
        // date.
        regla.onNode(hasSetTextAction()).performTextInput(d.hoy)
        clic(d.asignatura)
        esperarTexto("Inasistencia: ${d.hoy}")
    }

    @Test
    fun tomarAsistencia() {
        val d = Datos()
        abrir(PantallaAsistencia(d.inst))
        clic("Tomar asistencia")
        clic(d.asignatura)
        clic("Verifique la clase", subcadena = true)
        esperarTexto("Ana ${d.s} Perez")
        // Toggles the first student's check box, so with two enrolled the summary reads 1 of 2.
        regla.onAllNodes(isToggleable())[0].performClick()
        clic("Registrar asistencia")
        esperarTexto("Asistieron 1 de 2 estudiantes")
        clic("aceptar")
        esperarTexto("Asistencia registrada: 2 estudiantes, 1 inasistencias")
        // The student marked present gets a row with 0, and the one left unmarked gets 1.
        assertEquals(listOf(0), d.faltas(d.ana, d.hoy))
        assertEquals(listOf(1), d.faltas(d.luis, d.hoy))
    }

    /** The server going away before the register (a network failure) is told on the screen, not only in the console. */
    @Test
    fun tomarAsistenciaSinServidorAvisaDelError() {
        val d = Datos()
        // A free port is found by opening and closing a socket on port 0, and a second server is
        // started there.
        val puerto = ServerSocket(0).use { it.localPort }
        val servidor = stubs.arrancar(puerto)
        // The app reads its base URL from aula.servidor, so the property is set before the screen
        // opens.
        System.setProperty("aula.servidor", "http://127.0.0.1:$puerto")
        try {
            abrir(PantallaAsistencia(d.inst))
            clic("Tomar asistencia")
            clic(d.asignatura)
            clic("Verifique la clase", subcadena = true)
            esperarTexto("Ana ${d.s} Perez")
            // The server is stopped after the students load, so only the register request meets
            // the failure.
            servidor.stop(0, 0)
            clic("Registrar asistencia")
            clic("aceptar")
            esperarTexto("Error al registrar asistencia", subcadena = true)
        } finally {
            // The finally block also stops the server when the test fails before the earlier stop.
            // Restoring the property sends later tests back to ServidorPrueba.
            servidor.stop(0, 0)
            System.setProperty("aula.servidor", ServidorPrueba.url)
        }
    }

    @Test
    fun verInasistenciasDeUnaAsignatura() {
        val d = Datos()
        d.faltar(d.luis, d.hoy, 2)
        // An absence of 5 on another date must not count toward today's figure.
        d.faltar(d.luis, "2024-03-01", 5)
        abrirInasistencias(d)
        esperarTexto("Luis ${d.s} Perez")
        // Luis shows 2 for today, and Ana, who has no row, shows 0.
        assertEquals(1, regla.onAllNodesWithText("Faltas hoy: 2").fetchSemanticsNodes().size)
        assertEquals(1, regla.onAllNodesWithText("Faltas hoy: 0").fetchSemanticsNodes().size)
    }

    /** A count that is not a number (a mistake) is not saved; a number is saved and shown. */
    @Test
    fun cambiarInasistencias() {
        val d = Datos()
        d.faltar(d.luis, d.hoy, 1)
        abrirInasistencias(d)
        clic("Luis ${d.s} Perez")
        esperarTexto("Editar inasistencia")
        // A word is submitted as the count. The error text must appear and the stored count must
        // stay at 1.
        regla.onNode(hasSetTextAction()).performTextReplacement("dos")
        clic("Guardar")
        esperarTexto("Error al actualizar", subcadena = true)
        assertEquals(listOf(1), d.faltas(d.luis, d.hoy))
        regla.onNode(hasSetTextAction()).performTextReplacement("3")
        clic("Guardar")
        esperarTexto("Faltas hoy: 3")
        assertEquals(listOf(3), d.faltas(d.luis, d.hoy))
    }

    /** The kept API_APPMOVIL pieces: a day's count and the total come from the stored absences; only enrolled students change. */
    @Test
    fun guardarYRecargarInasistenciasCuentaPorDiaYEnTotal() = runBlocking {
        val d = Datos()
        d.faltar(d.ana, "2024-03-01", 2)
        // The screen object is built for a fixed date and used here only to carry institution,
        // teacher, subject and date to the functions.
        val pantalla = PantallaListaEstudiantesAsistencia(d.inst, d.documento, d.idAsignat, d.asignatura, "2024-03-02")
        val client = ServidorPrueba.clienteJson
        val estudiantes = mutableStateOf<List<PantallaListaEstudiantesAsistencia.Estudiante>>(emptyList())
        val error = mutableStateOf("")
        val dialogo = mutableStateOf(true)
        // Fills estudiantes with the enrolled students and their counts.
        cargarEstudiantes(mutableStateOf(true), client, ServidorPrueba.url, pantalla, estudiantes, error)
        val ana = estudiantes.value.first { it.codigo == d.ana }

        // Saving 1 for Ana on 2024-03-02 closes the dialog and reloads the list. The result is
        // nfallas 1 for that day and a total of 2 + 1 = 3.
        guardarInasistencia(client, ServidorPrueba.url, pantalla, ana, mutableStateOf("1"), dialogo, mutableStateOf(true), estudiantes, error)
        assertEquals(false, dialogo.value)
        val recargada = estudiantes.value.first { it.codigo == d.ana }
        assertEquals(1.0 to 3.0, recargada.nfallas to recargada.total_fallas)

        // A copy of Ana with a code that is not enrolled: the save fails, the dialog stays open
        // with the error, and no row is written.
        val ajeno = ana.copy(codigo = "X${d.s}")
        dialogo.value = true
        guardarInasistencia(client, ServidorPrueba.url, pantalla, ajeno, mutableStateOf("1"), dialogo, mutableStateOf(true), estudiantes, error)
        assertEquals(true to "❌ Error al actualizar", dialogo.value to error.value)
        assertEquals(0, Db.consultar("SELECT 1 FROM inasistencia WHERE codigo = ?", "X${d.s}").size)
    }
}
