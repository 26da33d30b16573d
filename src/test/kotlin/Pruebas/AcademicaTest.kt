/*
 * UI tests of the teacher's academic administration, run against ServidorPrueba and opened at
 * MenuAdmonAcademica. Each test signs in a teacher and an institution named with a nanosecond
 * suffix, so rows left by other tests cannot match its texts. Subjects are created directly with
 * crearAsignatura.php when a test only needs one to exist. Forms are driven by typing into text
 * fields by index, clicking by text and waiting for texts. Some tests then read the stored rows
 * back through the list endpoints. One test calls crearAsignacionAcademica directly, with no
 * screen.
 */
package Pruebas

import Pantallas.MenuAdmonAcademica
import Pantallas.ObjloginLogin
import Pantallas.PantallaAsignacionAcademicaCopia
import Pantallas.PantallaHorario
import Pantallas.crearAsignacionAcademica
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Section 2: the teacher's academic administration, opened from MenuAdmonAcademica. */
class AcademicaTest : PruebaUI() {
    /**
     * Last seven digits of System.nanoTime; for example, 1234567890123 gives 7890123. The suffix
     * tags document D…, institution I… and every name. JUnit builds a new instance for each test,
     * so each test gets its own suffix.
     */
    private val n = System.nanoTime().toString().takeLast(7)

    /** Signs in a new teacher in a new institution, as Login and ListaInstitucion leave it. */
    private fun docente(): String {
        // ingresarProfesor does not set the contact name, so it is set here after the session is
        // filled.
        ingresarProfesor("D$n", "I$n")
        ObjloginLogin.nombreContacto = "Docente $n"
        return ObjloginLogin.idInstitucion
    }

    /**
     * Creates a subject for this test's teacher and institution with a PUT that carries query
     * parameters, skipping the screen.
     */
    private fun asignatura(nombre: String) = ServidorPrueba.put("crearAsignatura.php", "asignatura" to nombre, "id_institucion" to "I$n", "documento" to "D$n")

    private fun abrirMenu(opcion: String) {
        // docente() runs here, so every test that opens a menu signs in first. The institution id
        // it returns is what MenuAdmonAcademica is given.
        abrir(MenuAdmonAcademica(docente()))
        regla.onNodeWithText(opcion).performClick()
    }

    /**
     * Returns the i-th node that accepts text input, in the order the semantics tree lists them.
     * The tests depend on each form keeping its field order.
     */
    private fun campo(i: Int) = regla.onAllNodes(hasSetTextAction())[i]
    private fun clic(texto: String) = regla.onNodeWithText(texto).performClick()
    /**
     * Matches a substring and waits up to 20 s instead of the 30 s default, so shortened messages
     * such as "Asignatura creada" still match.
     */
    private fun ver(texto: String) = esperarTexto(texto, subcadena = true, ms = 20_000)

    @Test
    fun asignaturasSeCreanListanYEditan() {
        abrirMenu("Asignaturas")
        // Saving with the field empty must show the validation text before any subject is created.
        clic("Guardar"); ver("Por favor, completa el campo.")
        campo(0).performTextInput("Álgebra $n"); clic("Guardar"); ver("Asignatura creada exitosamente")
        campo(0).performTextInput("Física $n"); clic("Guardar"); ver("Asignatura creada")
        clic("Lista Asignatura"); ver("- Física $n")
        // Clicks the first list row that contains the name, which opens the edit form.
        regla.onAllNodesWithText("- Álgebra $n", substring = true)[0].performClick(); ver("Editar Asignatura")
        // performTextReplacement swaps out the loaded name instead of adding to it.
        campo(0).performTextReplacement("Álgebra Lineal $n"); clic("Editar"); ver("Asignatura actualizada exitosamente")
        clic("Lista Asignatura"); ver("- Álgebra Lineal $n")
    }

    @Test
    fun asignacionAcademicaSeGuardaConProgramaYAsignatura() {
        asignatura("Química $n")
        abrirMenu("Asignación Académica")
        clic("Programa"); clic("Contaduría Pública")
        clic("Asignatura"); clic("Química $n")
        regla.onNodeWithText("Día (LETRAS)").performTextInput("lunes")
        "7:00-9:00 123".forEach { regla.onNodeWithText("Hora (Ej.: 7:00-9:00 123)").performTextInput("$it") } // typed key by key
        clic("Guardar datos")
        // With the room still empty, no success text may appear, so an incomplete form must not be
        // saved.
        assertTrue(regla.onAllNodesWithText("con éxito", substring = true).fetchSemanticsNodes().isEmpty())
        "sala 2".forEach { regla.onNodeWithText("Aula").performTextInput("$it") }; clic("Guardar datos")
        ver("Asignación académica creada con éxito")
        // The stored row is read back. Day and room come back upper-cased (lunes becomes LUNES,
        // sala 2 becomes SALA 2), and the hour comes back as typed.
        assertTrue(ServidorPrueba.get("listarAsignacionAcad.php?idInstitucion=I$n&documento=D$n").contains("\"dia\":\"LUNES\",\"hora_ini_fin\":\"7:00-9:00 123\",\"aula\":\"SALA 2\""))
    }

    @Test
    fun asignacionesSeGuardanListanActualizanYEliminan() {
        asignatura("Biología $n")
        abrirMenu("Gestionar Asignaciones Académicas")
        clic("Guardar Asignación Académica"); ver("Por favor, completar todos los campos.")
        // The five values go into the form's fields by index: program, subject, day, hour and
        // room.
        listOf("Contaduría Pública", "Biología $n", "MARTES", "8-10", "B1").forEachIndexed { i, v -> campo(i).performTextInput(v) }
        clic("Guardar Asignación Académica"); ver("guardada con éxito")
        listOf("Contaduría Pública", "Biología $n", "JUEVES", "10-12", "B2").forEachIndexed { i, v -> campo(i).performTextInput(v) }
        clic("Guardar Asignación Académica"); ver("guardada con éxito")
        // Only the room field gets new text before consulting. The update below must turn the row
        // that shows aula=B1 into aula=C3.
        campo(4).performTextInput("C3")
        clic("Consultar Asignación Académica"); ver("aula=B1)")
        // Actualizar shows a confirmation dialog, which Aceptar closes.
        clic("Actualizar"); ver("La información de la asignación"); clic("Aceptar")
        ver("aula=C3)")
        // After the delete, the other assignment (B2) must still be listed and the C3 one must be
        // gone.
        clic("Eliminar"); ver("Asignación académica eliminada"); ver("eliminada de la base de datos"); clic("Aceptar")
        ver("aula=B2)")
        assertTrue(regla.onAllNodesWithText("aula=C3)", substring = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun crearAsignacionAcademicaEnviaLaInstitucion() {
        // The subject is created before docente() runs. Here docente() only sets the session,
        // because no screen is opened.
        asignatura("Ética $n"); docente()
        val respuesta = mutableStateOf("")
        runBlocking {
            // Runs the function with the JSON client, the server URL and a screen object for this
            // institution. Its result text is written into respuesta.
            crearAsignacionAcademica(ServidorPrueba.clienteJson, ServidorPrueba.url, PantallaAsignacionAcademicaCopia("I$n"), mutableStateOf("Contaduría Pública"),
                mutableStateOf("Ética $n"), mutableStateOf("MARTES"), mutableStateOf("7-9"), mutableStateOf("E1"), respuesta)
        }
        assertEquals("Asignación académica creada con éxito", respuesta.value)
    }

    @Test
    fun cortesSeCreanYEditanEnRegistrarCorte() {
        abrirMenu("Crear Cortes Académicos")
        regla.onNodeWithText("Ingrese nombre para Corte Académico").performTextInput("Primer corte $n")
        regla.onNodeWithText("Ingrese el Porcentaje de la Nota").performTextInput("30")
        // One button both creates the term and reloads the list, so the new term then shows as
        // "Corte: name, 30%".
        clic("ENVIAR & CONSULTAR"); ver("Corte académico creado con éxito")
        ver("Corte: Primer corte $n, 30%")
        clic("Corte: Primer corte $n, 30%"); ver("Modificar corte académico")
        regla.onNodeWithText("Corte académico").performTextReplacement("Corte final $n")
        clic("Actualizar Corte"); ver("Corte académico actualizado con éxito")
        // Reads the term back through listarCorteAcademico.php to check that the new name was
        // stored, not just shown.
        assertTrue(ServidorPrueba.get("listarCorteAcademico.php?id_inst=I$n&documento=D$n").contains("\"corteacad\":\"Corte final $n\""))
    }

    @Test
    fun cortesSeCreanListanYEditanEnNuevoCorte() {
        abrirMenu("Cortes Académicos")
        // The screen's own labels, "cortpe" and "Pocen", are matched exactly as written.
        clic("Guardar"); ver("Por favor, completar todos los campos.")
        campo(0).performTextInput("P1 $n"); campo(1).performTextInput("40"); clic("Guardar"); ver("cortpe: P1 $n")
        campo(0).performTextInput("P2 $n"); campo(1).performTextInput("60"); clic("Guardar"); ver("cortpe: P2 $n")
        // Clicking a listed term selects it and loads it into the form.
        clic("cortpe: P2 $n"); ver("Seleccionado")
        // Only the percentage changes, from 60 to 50, and the list then shows Pocen: 50.
        campo(1).performTextReplacement("50"); clic("Actualizar"); ver("Pocen: 50")
        ver("Corte académico actualizado con éxito")
    }

    @Test
    fun estudianteSeMatriculaYApareceEnSuGrupo() {
        asignatura("Historia $n")
        // Registers a student with codigo C… through registro.php, so the enrolment form can find
        // that code.
        ServidorPrueba.post("registro.php", "tipo" to "est", "usuario" to "e$n", "clave" to "x", "codigo" to "C$n", "nombre" to "Ana", "apellido" to "Ruiz")
        abrirMenu("Matricular Estudiante")
        // Enrolling before a subject is picked shows a dialog, which OK closes.
        clic("Matricular Estudiante"); ver("Seleccione una asignatura"); clic("OK")
        clic("Asignatura"); clic("Historia $n")
        regla.onNodeWithText("Código estudiante").performTextInput("C$n")
        clic("Matricular Estudiante"); ver("Estudiante C$n matriculado con éxito"); clic("OK")
        // Enrolling the same code a second time is refused with "ya está matriculado".
        clic("Matricular Estudiante"); ver("ya está matriculado"); clic("OK")
        // also waits for the subject name to show before it is clicked.
        clic("Consultar Grupos de Estudiante"); clic("Historia $n".also { ver(it) })
        ver("C$n - Ana Ruiz")
    }

    @Test
    fun asignacionGuardadaApareceEnElHorarioDelDocente() {
        asignatura("Geografía $n")
        abrirMenu("Gestionar Asignaciones Académicas")
        listOf("Contaduría Pública", "Geografía $n", "Viernes", "7:00-9:00", "G1").forEachIndexed { i, v -> campo(i).performTextInput(v) }
        clic("Guardar Asignación Académica"); ver("guardada con éxito")
        // Opens the schedule screen directly for the same institution. The session set by
        // abrirMenu still holds the teacher.
        abrir(PantallaHorario("I$n"))
        ver("Geografía $n")
    }
}
