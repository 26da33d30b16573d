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
 * Body of a screen's padded content. All state holders are owned by the caller; this class only
 * reads them and writes flags back to open or close dialogs.
 */
internal class PantallaListaEstudiantesAsignaturaContent3(
	private val cargandoDelegate: MutableState<Boolean>,
	private val errorMensajeDelegate: MutableState<String?>,
	private val estudiantesDelegate: MutableState<List<PantallaListaEstudiantesAsignatura.Estudiante>>,
	private val estudianteSeleccionadoDelegate: MutableState<PantallaListaEstudiantesAsignatura.Estudiante?>,
	private val mostrarDialogoCalificacionDelegate: MutableState<Boolean>,
	private val scope: CoroutineScope,
	private val client: HttpClient,
	private val asignatura: PantallaListaEstudiantesAsignatura,
	private val ip: String,
	private val idCorteAcademicoSeleccionadoDelegate: MutableState<Int?>,
	private val mostrarConfirmacionDelegate: MutableState<Boolean>,
	private val calificacionesDelegate: MutableState<List<PantallaListaEstudiantesAsignatura.Calificacion>>,
	private val mostrarDialogoCalificacionesDelegate: MutableState<Boolean>,
	private val detalleDelegate: MutableState<String>,
	private val valActDelegate: MutableState<String>,
	private val calificacionDelegate: MutableState<String>,
	private val mostrarAlertaDelegate: MutableState<Boolean>,
	private val verDetalle: (PantallaListaEstudiantesAsignatura.Estudiante) -> Unit
) {
	@Composable
	operator fun invoke(paddingValues: PaddingValues) {
		// Order matters: the screen is filled first, then the scaffold's insets are applied,
		// then 16 dp is added inside them. Swapping the paddings would move the 16 dp outside
		// the insets.
		Column(
			Modifier.fillMaxSize().padding(paddingValues).padding(16.dp),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start
		) {
			// While loading, only the spinner is composed. The error text, the list and the
			// per-student grade dialog stay out of composition until cargando is false.
			if (cargandoDelegate.value) {
				Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
					CircularProgressIndicator(color = Color(0xFF1565C0))
				}
			} else {
				// An error message replaces the student list
				val mensaje = errorMensajeDelegate.value
				if (mensaje != null) {
					Text(mensaje, color = Color.Red)
				} else {
					// An empty list still shows the fixed first item and no rows.
					LazyColumn {
						item { Text("Estudiantes", fontWeight = FontWeight.Bold) }
						items(estudiantesDelegate.value) { estudiante ->
							Card(
								modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable {
									estudianteSeleccionadoDelegate.value = estudiante
									mostrarDialogoCalificacionDelegate.value = true
								},
								elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
							) {
								Column(Modifier.padding(12.dp)) {
									Text("${estudiante.nombre} ${estudiante.apellido}", fontWeight = FontWeight.Bold)
									Text("Código: ${estudiante.codigo}")
									TextButton(onClick = { verDetalle(estudiante) }) { Text("Ver detalle Calificación") }
								}
							}
						}
					}
				}
				// Both conditions are needed. With the flag set but no student selected, no dialog
				// is shown and the flag stays true.
				val estudiante = estudianteSeleccionadoDelegate.value
				if (mostrarDialogoCalificacionDelegate.value && estudiante != null) {
					// Closing only clears the flag. estudianteSeleccionadoDelegate keeps its value, so
					// setting the flag again reopens the dialog for the same student.
					AlertDialog(
						onDismissRequest = { mostrarDialogoCalificacionDelegate.value = false },
						confirmButton = {
							BotonesEstudianteContent(
								scope, client, asignatura, estudianteSeleccionadoDelegate, ip, idCorteAcademicoSeleccionadoDelegate,
								errorMensajeDelegate, mostrarConfirmacionDelegate, calificacionesDelegate,
								mostrarDialogoCalificacionesDelegate, detalleDelegate, valActDelegate, calificacionDelegate,
								mostrarDialogoCalificacionDelegate
							)()
						},
						dismissButton = { DialogoCalificacionBoton(mostrarDialogoCalificacionDelegate, calificacionDelegate)() },
						title = { Text("Calificación") },
						text = {
							Column {
								Text("Estudiante: ${estudiante.nombre} ${estudiante.apellido}")
								asignatura.CampoCorteAcademicoDesplegable(ip, client) { idCorteAcademicoSeleccionadoDelegate.value = it }
								OutlinedTextField(detalleDelegate.value, { detalleDelegate.value = it }, label = { Text("Detalle") }, singleLine = true)
								OutlinedTextField(valActDelegate.value, { valActDelegate.value = it }, label = { Text("Valor (%)") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
								OutlinedTextField(calificacionDelegate.value, { calificacionDelegate.value = it }, label = { Text("Nota") }, placeholder = { Text("Número entre 0.0 y 5.0") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
							}
						}
					)
				}
			}
		}
		// This and the following dialogs sit after the Column. They are composed in every state,
		// including while loading.
		if (mostrarAlertaDelegate.value) {
			AlertDialog(
				onDismissRequest = { mostrarAlertaDelegate.value = false },
				confirmButton = { TextButton(onClick = { mostrarAlertaDelegate.value = false }) { Text("Aceptar") } },
				title = { Text("Atención") },
				text = { Text("Seleccione un estudiante.") }
			)
		}
		// The confirmation dialog is closed by clearing its own flag. Its text is errorMensaje,
		// which a successful registration leaves null.
		if (mostrarConfirmacionDelegate.value) {
			AlertDialog(
				onDismissRequest = { mostrarConfirmacionDelegate.value = false },
				confirmButton = { TextButton(onClick = { mostrarConfirmacionDelegate.value = false }) { Text("Aceptar") } },
				title = { Text("Información") },
				text = { Text(errorMensajeDelegate.value ?: "Calificación registrada") }
			)
		}
		// The grades dialog is gated by its own flag, separate from the one for a single
		// student's grade.
		if (mostrarDialogoCalificacionesDelegate.value) {
			// The grades dialog's own state starts at -1 and empty strings. It lives only
			// while mostrarDialogoCalificacionesDelegate is true; closing the dialog drops
			// these remembered values, so reopening it starts again from -1 and "".
			val califSeleccionadaIndex = remember { mutableStateOf<Int?>(-1) }
			val detalleEditado = remember { mutableStateOf("") }
			val valorEditado = remember { mutableStateOf("") }
			val notaEditada = remember { mutableStateOf("") }
			AlertDialog(
				onDismissRequest = { mostrarDialogoCalificacionesDelegate.value = false },
				confirmButton = { TextButton(onClick = { mostrarDialogoCalificacionesDelegate.value = false }) { Text("Cerrar") } },
				title = { Text("Calificaciones") },
				text = {
					ContenidoCalificaciones(
						calificacionesDelegate, califSeleccionadaIndex, detalleEditado, valorEditado, notaEditada,
						scope, client, asignatura, estudianteSeleccionadoDelegate, ip, errorMensajeDelegate, mostrarConfirmacionDelegate
					)
				}
			)
		}
	}
}
