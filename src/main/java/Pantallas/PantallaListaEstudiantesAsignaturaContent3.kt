/*
 * Builds the student list screen for a subject and the dialogs that sit over it, all from Compose
 * state the caller owns. Every MutableState arrives through the constructor, so a write here, such
 * as choosing a student or raising a dialog flag, recomposes any other reader of the same object.
 * Tapping a student card stores that student and opens the grading dialog, whose confirm area is
 * built by BotonesEstudianteContent from the same shared states. The warning, confirmation and
 * grades dialogs are composed outside the main column, and each one opens on its own flag.
 */
package Pantallas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import io.ktor.client.HttpClient

import kotlinx.coroutines.CoroutineScope

/**
 * The class keeps no state of its own: apart from scope, client, asignatura, ip and verDetalle,
 * every field is a caller-owned MutableState that this class only reads and writes.
 */
internal class PantallaListaEstudiantesAsignaturaContent3(
	private val cargando: MutableState<Boolean>,
	private val errorMensaje: MutableState<String?>,
	private val estudiantes: MutableState<List<PantallaListaEstudiantesAsignatura.Estudiante>>,
	private val estudianteSeleccionado: MutableState<PantallaListaEstudiantesAsignatura.Estudiante?>,
	private val mostrarDialogoCalificacion: MutableState<Boolean>,
	private val scope: CoroutineScope,
	private val client: HttpClient,
	private val asignatura: PantallaListaEstudiantesAsignatura,
	private val ip: String,
	private val idCorteAcademicoSeleccionado: MutableState<Int?>,
	private val mostrarConfirmacion: MutableState<Boolean>,
	private val calificaciones: MutableState<List<PantallaListaEstudiantesAsignatura.Calificacion>>,
	private val mostrarDialogoCalificaciones: MutableState<Boolean>,
	private val detalle: MutableState<String>,
	private val valAct: MutableState<String>,
	private val calificacion: MutableState<String>,
	private val mostrarAlerta: MutableState<Boolean>,
	private val verDetalle: (PantallaListaEstudiantesAsignatura.Estudiante) -> Unit
) {
	@Composable
	operator fun invoke(paddingValues: PaddingValues) {
		Column(
			Modifier.fillMaxSize().padding(paddingValues).padding(16.dp),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start
		) {
			// While cargando is true only the spinner is composed, so the list, the error text and
			// the grading dialog all stay hidden, even if mostrarDialogoCalificacion is already
			// true.
			if (cargando.value) {
				Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
					CircularProgressIndicator(color = Color(0xFF1565C0))
				}
			} else {
				// An error message replaces the student list
				val mensaje = errorMensaje.value
				if (mensaje != null) {
					Text(mensaje, color = Color.Red)
				} else {
					// An empty list still shows the fixed first item and no rows.
					LazyColumn {
						item { Text("Estudiantes", fontWeight = FontWeight.Bold) }
						items(estudiantes.value) { estudiante ->
							Card(
								modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable {
									// The student is stored in the same click that raises the
									// flag, because the dialog below shows only when both are set.
									estudianteSeleccionado.value = estudiante
									mostrarDialogoCalificacion.value = true
								},
								elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
							) {
								Column(Modifier.padding(12.dp)) {
									Text("${estudiante.nombre} ${estudiante.apellido}", fontWeight = FontWeight.Bold)
									Text("Código: ${estudiante.codigo}")
									// This button shows details through the verDetalle callback
									// rather than opening the grading dialog.
									TextButton(onClick = { verDetalle(estudiante) }) { Text("Ver detalle Calificación") }
								}
							}
						}
					}
				}
				// Copying the state into a local val lets the null check smart-cast it, so the
				// dialog text can use estudiante without further checks.
				val estudiante = estudianteSeleccionado.value
				// If the flag is true but no student is stored, no dialog appears and the flag
				// stays true.
				if (mostrarDialogoCalificacion.value && estudiante != null) {
					// This dialog sits after the error and list branch, so it can open even when
					// an error message has replaced the list.
					AlertDialog(
						onDismissRequest = { mostrarDialogoCalificacion.value = false },
						confirmButton = {
							BotonesEstudianteContent(
								scope, client, asignatura, estudianteSeleccionado, ip, idCorteAcademicoSeleccionado,
								errorMensaje, mostrarConfirmacion, calificaciones,
								mostrarDialogoCalificaciones, detalle, valAct, calificacion,
								mostrarDialogoCalificacion
							)()
						},
						dismissButton = { DialogoCalificacionBoton(mostrarDialogoCalificacion, calificacion)() },
						title = { Text("Calificación") },
						text = {
							Column {
								Text("Estudiante: ${estudiante.nombre} ${estudiante.apellido}")
								// The academic period choice leaves this dropdown only by writing
								// idCorteAcademicoSeleccionado, and nothing here clears that value
								// when another student is chosen.
								asignatura.CampoCorteAcademicoDesplegable(ip, client) { idCorteAcademicoSeleccionado.value = it }
								// detalle, valAct and calificacion belong to the caller, so typed
								// text outlives closing this dialog unless other code resets it.
								OutlinedTextField(detalle.value, { detalle.value = it }, label = { Text("Detalle") }, singleLine = true)
								// KeyboardType.Number only picks the soft keyboard layout. The
								// value stays an unchecked String, so text such as "abc" is passed
								// on as typed.
								OutlinedTextField(valAct.value, { valAct.value = it }, label = { Text("Valor (%)") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
								OutlinedTextField(calificacion.value, { calificacion.value = it }, label = { Text("Nota") }, placeholder = { Text("Número entre 0.0 y 5.0") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
							}
						}
					)
				}
			}
		}
		// This and the following dialogs sit after the Column. They are composed in every state,
		// including while loading.
		if (mostrarAlerta.value) {
			// Nothing in this class sets mostrarAlerta. Both the dismiss action and Aceptar clear
			// it, so the warning shows once for each time it is raised.
			AlertDialog(
				onDismissRequest = { mostrarAlerta.value = false },
				confirmButton = { TextButton(onClick = { mostrarAlerta.value = false }) { Text("Aceptar") } },
				title = { Text("Atención") },
				text = { Text("Seleccione un estudiante.") }
			)
		}
		// The confirmation dialog is closed by clearing its own flag. Its text is errorMensaje,
		// which a successful registration leaves null.
		if (mostrarConfirmacion.value) {
			AlertDialog(
				onDismissRequest = { mostrarConfirmacion.value = false },
				confirmButton = { TextButton(onClick = { mostrarConfirmacion.value = false }) { Text("Aceptar") } },
				title = { Text("Información") },
				text = { Text(errorMensaje.value ?: "Calificación registrada") }
			)
		}
		// Cerrar and dismissing both clear mostrarDialogoCalificaciones. ContenidoCalificaciones
		// gets the shared grade list, the local edit states and the selected student, and it can
		// raise mostrarConfirmacion itself.
		if (mostrarDialogoCalificaciones.value) {
			// The grades dialog's own state starts at -1 and empty strings. It lives only
			// while mostrarDialogoCalificaciones is true; closing the dialog drops
			// these remembered values, so reopening it starts again from -1 and "".
			val califSeleccionadaIndex = remember { mutableStateOf<Int?>(-1) }
			// These edit fields start empty each time the dialog opens, unlike the grading
			// dialog's fields, which live in caller-owned state.
			val detalleEditado = remember { mutableStateOf("") }
			val valorEditado = remember { mutableStateOf("") }
			val notaEditada = remember { mutableStateOf("") }
			AlertDialog(
				onDismissRequest = { mostrarDialogoCalificaciones.value = false },
				confirmButton = { TextButton(onClick = { mostrarDialogoCalificaciones.value = false }) { Text("Cerrar") } },
				title = { Text("Calificaciones") },
				text = {
					ContenidoCalificaciones(
						calificaciones, califSeleccionadaIndex, detalleEditado, valorEditado, notaEditada,
						scope, client, asignatura, estudianteSeleccionado, ip, errorMensaje, mostrarConfirmacion
					)
				}
			)
		}
	}
}
