/*
 * Tests of the grades screens and of three grade functions called without the UI. Each Datos
 * creates, through the server endpoints, a teacher with two subjects, two terms at 50% and two
 * students enrolled in the first subject, and then signs the teacher in. Grades are entered either
 * on screen or directly through registrarCalificacion.php. They are checked on screen and in the
 * calificacion table by student code. The click helper waits for a text, scrolls to its first
 * match when it can, and clicks it.
 */
package Pruebas

import Pantallas.PantallaCalificaciones
import Pantallas.PantallaListaEstudiantesAsignatura
import Pantallas.cargarCalificaciones
import Pantallas.editarCalificacionRemota
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.Db

/**
 * Section 3, grades. Subjects, terms, students and enrolments are made through the stand-in's endpoints of
 * sections 1 and 2; grades through the screens or registrarCalificacion.php.
 */
class CalificacionesTest : PruebaUI() {

    /** A teacher with two subjects and two terms in a new institution, and two students enrolled in the first subject. */
    class Datos {
        val s = System.nanoTime().toString().takeLast(7)
        val documento = "D$s"
        val inst = "I$s"
        val asignatura = "Algebra $s"
        val corte = "Corte 1 $s"
        val codigo = "E1$s"

        /**
         * Runs a one-parameter query and returns the first column of the first row as a Long.
         * Going through Number accepts whatever numeric type the driver returns.
         */
        private fun id(sql: String, valor: String) = (Db.consultar(sql, valor)[0].values.first() as Number).toLong()

        init {
            // The second subject gets no enrolments here. One test enrols Ana in it later.
            listOf(asignatura, "Fisica $s").forEach {
                ServidorPrueba.put("crearAsignatura.php", "asignatura" to it, "documento" to documento, "id_institucion" to inst)
            }
            listOf(corte, "Corte 2 $s").forEach {
                ServidorPrueba.post("crearCorteAcademico.php", "corteacad" to it, "porcentaje" to "50", "documento" to documento, "id_institucion" to inst)
            }
            // The students are Ana (codigo) and Luis (E2…), and both are enrolled only in the
            // first subject.
            listOf(codigo to "Ana", "E2$s" to "Luis").forEach { (c, n) ->
                ServidorPrueba.post("registro.php", "tipo" to "est", "usuario" to c, "clave" to "x", "codigo" to c, "nombre" to "$n $s", "apellido" to "Perez")
                // idAsignat queries the database, so the subject must already exist, which the
                // loop above ensures.
                ServidorPrueba.post("matricularEstudiante.php", "codigo" to c, "id_asignat" to "$idAsignat", "id_inst" to inst)
            }
            ingresarProfesor(documento, inst)
        }

        /**
         * These are getters with no backing field, so they work inside init even though they are
         * declared below it. Each read runs a new query.
         */
        val idAsignat get() = id("SELECT id_asignat FROM asignatura WHERE asignatura = ?", asignatura)
        val idCorte get() = id("SELECT id_corteAcad FROM corte WHERE corteAcad = ?", corte)
        val idCorte2 get() = id("SELECT id_corteAcad FROM corte WHERE corteAcad = ?", "Corte 2 $s")

        /**
         * Posts a grade for Ana in the first subject and first term, with activity Taller and the
         * given percent value. An empty valor is sent unchanged.
         */
        fun calificar(nota: String, valor: String) = ServidorPrueba.post("registrarCalificacion.php", "documento" to documento, "codigo" to codigo,
            "id_inst" to inst, "id_asignat" to "$idAsignat", "id_corteAcad" to "$idCorte", "detalleAct" to "Taller", "vlorAct" to valor, "nota" to nota)

        /**
         * Ana's stored grades in insertion order. An empty list means nothing was saved.
         */
        fun notas(): List<Any?> = Db.consultar("SELECT nota FROM calificacion WHERE codigo = ? ORDER BY id_calificacion", codigo).map { it["nota"] }
    }

    private fun clic(texto: String) {
        esperarTexto(texto)
        // performScrollTo throws on a node with no scrollable parent. runCatching swallows that,
        // so the click still happens.
        regla.onAllNodesWithText(texto).onFirst().also { runCatching { it.performScrollTo() } }.performClick()
    }

    private fun elegir(campo: String, opcion: String) {
        clic(campo)
        clic(opcion)
    }

    private fun entrar(d: Datos, opcion: String) {
        // Opens the grades menu for the institution. The session set by Datos still holds the
        // teacher.
        abrir(PantallaCalificaciones(d.inst))
        clic(opcion)
    }

    @Test
    fun consultaPorCorteYPeriodo() {
        val d = Datos()
        // One grade of 3.5 with no percent value, so the summary reads 1 grade with an average of
        // 3.5.
        d.calificar("3.5", "")
        entrar(d, "Consulta por corte y periodo")
        elegir("Corte académico", d.corte)
        elegir("Periodo académico", "2025-1")
        clic("Continuar")
        // The expected text spans a newline and is matched as a substring of a single node.
        esperarTexto("Corte: ${d.corte} - Periodo: 2025-1\n${d.asignatura}: 1 calificaciones, promedio 3.5", subcadena = true)
    }

    @Test
    fun estudiantesDeUnaAsignaturaYCalificacionSinCorte() {
        val d = Datos()
        entrar(d, "Calificar por asignatura")
        clic(d.asignatura)
        esperarTexto("Estudiantes de ${d.asignatura}")
        clic("${d.codigo} - Ana ${d.s} Perez")
        esperarTexto("Estudiante: Ana ${d.s} Perez")
        clic("Registrar calificación")
        // Registering with an empty grade shows the validation message and saves nothing.
        esperarTexto("Debe ingresar una calificación")
        regla.onNodeWithText("Calificación (solo número)").performTextInput("4")
        clic("Registrar calificación")
        esperarTexto("Calificación registrada exitosamente.")
        // A grade typed as 4 is stored as 4.0.
        assertEquals(listOf(4.0), d.notas())
    }

    @Test
    fun promediosPorCorte() {
        val d = Datos()
        // Two grades in one term, 3 at 40% and 5 at 60%, give a definitive grade of 3 × 0.4 + 5 ×
        // 0.6 = 4.2.
        d.calificar("3", "40"); d.calificar("5", "60")
        entrar(d, "Promedios por corte académico")
        clic(d.asignatura)
        esperarTexto("Seleccione un corte académico")
        elegir("Corte Académico", d.corte)
        // Clicking the subject again after a term is picked loads the averages.
        clic(d.asignatura)
        esperarTexto("Definitiva: 4.2")
        esperarTexto("Nombre: Ana ${d.s} Perez")
    }

    @Test
    fun calificarUnEstudiante() {
        val d = Datos()
        entrar(d, "Calificar por asignatura")
        esperarTexto(d.asignatura)
        clic("Calificar")
        clic("Ana ${d.s} Perez")
        clic("Registrar")
        // The screen refuses to register before a term is chosen, and the warning dialog must be
        // closed with Aceptar.
        esperarTexto("⚠️ Debe seleccionar un Corte Académico antes de registrar.")
        clic("Aceptar")
        elegir("Corte Académico", d.corte)
        regla.onNodeWithText("Detalle").performTextInput("Quiz")
        regla.onNodeWithText("Valor (%)").performTextInput("20")
        regla.onNodeWithText("Nota").performTextInput("4.5")
        clic("Registrar")
        esperarTexto("Calificación registrada")
        assertEquals(listOf(4.5), d.notas())
    }

    /** A grade the server refuses (a word, a mistake) shows the server's error, not the success message. */
    @Test
    fun calificacionRechazadaMuestraElError() {
        val d = Datos()
        entrar(d, "Calificar por asignatura")
        esperarTexto(d.asignatura)
        clic("Calificar")
        clic("Ana ${d.s} Perez")
        elegir("Corte Académico", d.corte)
        // A word passes the screen but the server refuses it with status 400, and that message is
        // shown with its code.
        regla.onNodeWithText("Nota").performTextInput("cuatro")
        clic("Registrar")
        esperarTexto("❌ Error (400): Datos incompletos o nota inválida")
        assertEquals(0, regla.onAllNodesWithText("Calificación registrada").fetchSemanticsNodes().size)
        assertEquals(listOf<Any?>(), d.notas())
    }

    @Test
    fun verYEditarCalificaciones() {
        val d = Datos()
        d.calificar("3", "50")
        entrar(d, "Calificar por asignatura")
        esperarTexto(d.asignatura)
        clic("Calificar")
        clic("Ana ${d.s} Perez")
        elegir("Corte Académico", d.corte)
        clic("Ver calificaciones")
        // Clicks the row for Taller at 50% with nota 3.0, which opens its editor.
        clic("\uD83D\uDCD8 Taller | Vlor.:50% | Nota: 3.0")
        // Targets the text field that holds 3.0 and replaces its content.
        regla.onNode(hasSetTextAction() and hasText("3.0")).performTextReplacement("4.5")
        clic("Guardar")
        esperarTexto("✅ Calificación actualizada")
        assertEquals(listOf(4.5), d.notas())
    }

    @Test
    fun verDetalleDeCalificacionesDeTodosLosCortes() {
        val d = Datos()
        d.calificar("3", "50")
        entrar(d, "Calificar por asignatura")
        esperarTexto(d.asignatura)
        clic("Calificar")
        clic("Ver detalle Calificación")
        // The detail is grouped under each term's name.
        esperarTexto("Corte Académico: ${d.corte}")
    }

    /** The grade detail of a subject shows each grade's activity, value and nota, and none of the student's other subjects. */
    @Test
    fun verDetalleMuestraNotaYSoloEstaAsignatura() {
        val d = Datos()
        d.calificar("3", "50")
        // Ana is also enrolled in Fisica and given a grade there under the second term.
        val fisica = Db.consultar("SELECT id_asignat FROM asignatura WHERE asignatura = ?", "Fisica ${d.s}")[0]["id_asignat"].toString()
        ServidorPrueba.post("matricularEstudiante.php", "codigo" to d.codigo, "id_asignat" to fisica, "id_inst" to d.inst)
        ServidorPrueba.post("registrarCalificacion.php", "documento" to d.documento, "codigo" to d.codigo, "id_inst" to d.inst,
            "id_asignat" to fisica, "id_corteAcad" to "${d.idCorte2}", "detalleAct" to "Quiz", "vlorAct" to "30", "nota" to "1.5")
        entrar(d, "Calificar por asignatura")
        esperarTexto(d.asignatura)
        clic("Calificar")
        clic("Ver detalle Calificación")
        esperarTexto("Taller | Vlor.:50% | Nota: 3.0")
        // The second term's grade belongs to Fisica, so its heading must not appear in this
        // subject's detail.
        assertEquals(0, regla.onAllNodesWithText("Corte Académico: Corte 2 ${d.s}").fetchSemanticsNodes().size)
    }

    @Test
    fun verCalificacionesPideCorteYAvisaSiNoHay() = runBlocking {
        val d = Datos()
        // The screen object supplies institution, teacher, subject id and subject name to the
        // function.
        val pantalla = PantallaListaEstudiantesAsignatura(d.inst, d.documento, "${d.idAsignat}", d.asignatura)
        val corte = mutableStateOf<Int?>(null)
        val error = mutableStateOf<String?>(null)
        val confirmacion = mutableStateOf(false)
        val abierta = mutableStateOf(false)
        val lista = mutableStateOf(listOf<PantallaListaEstudiantesAsignatura.Calificacion>())
        val estudiante = PantallaListaEstudiantesAsignatura.Estudiante(d.codigo, "Ana", "Perez")
        // With no term chosen (null), the call only sets the warning.
        cargarCalificaciones(ServidorPrueba.clienteJson, ServidorPrueba.url, corte, error, confirmacion, pantalla, estudiante, lista, abierta)
        assertEquals("⚠️ Debe ingresar un Corte Académico antes de editar.", error.value)
        // Ana has no grades in the second term, so this load finds none.
        corte.value = d.idCorte2.toInt()
        cargarCalificaciones(ServidorPrueba.clienteJson, ServidorPrueba.url, corte, error, confirmacion, pantalla, estudiante, lista, abierta)
        assertEquals("⚠️ No se encontraron calificaciones.", error.value)
        // An empty result sets confirmacion to true and leaves the grade list closed.
        assertEquals(listOf(true, false), listOf(confirmacion.value, abierta.value))
    }

    @Test
    fun editarUnaCalificacionQueNoExisteMuestraElError() = runBlocking {
        val d = Datos()
        val pantalla = PantallaListaEstudiantesAsignatura(d.inst, d.documento, "${d.idAsignat}", d.asignatura)
        val error = mutableStateOf<String?>(null)
        val indice = mutableStateOf<Int?>(0)
        // An id of -1 matches no stored grade, so the server answers 404.
        val calificacion = PantallaListaEstudiantesAsignatura.Calificacion(id_calif = "-1", id_corteAcad = d.idCorte.toInt())
        editarCalificacionRemota(ServidorPrueba.clienteJson, ServidorPrueba.url, pantalla, PantallaListaEstudiantesAsignatura.Estudiante(d.codigo, "Ana", "Perez"),
            calificacion, mutableStateOf("x"), mutableStateOf("10"), mutableStateOf("4"), mutableStateOf(listOf(calificacion)), error, 0,
            mutableStateOf(false), indice)
        assertEquals("❌ Error (404): Calificación no encontrada", error.value)
        // After the failed edit, the selected index is set to -1.
        assertEquals(-1, indice.value)
    }
}
