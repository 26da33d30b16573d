/*
 * Draws the attendance screen body from MutableState holders that the caller owns and passes in.
 * Reading cargando, errorMensaje and listaAsignaturas during composition makes the body recompose
 * when any of them gets a new value. Tapping a subject writes its title and id into shared state
 * and raises cargando. A coroutine on the given scope then pauses briefly, asks
 * pantalla.obtenerEstudiantes to fill estudiantes, clears cargando and raises mostrarDialogo so
 * the caller can open the student dialog.
 */
package Pantallas

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Scaffold content of the attendance screen: shows a spinner while loading,
 * the error message if there is one, or otherwise the list of subjects.
 */
internal class PantallaListaAsignatAsistenciaContent4(
    private val coroutineScope: CoroutineScope,
    private val pantalla: PantallaListaAsignatAsistencia,
    private val httpClient: HttpClient,
    private val cargando: MutableState<Boolean>,
    private val errorMensaje: MutableState<String?>,
    private val listaAsignaturas: MutableState<MutableList<PantallaListaAsignatAsistencia.Asignatura>>,
    private val tituloAsignatura: MutableState<String>,
    private val idAsignaturaSeleccionada: MutableState<String>,
    private val ip: String,
    private val estudiantes: MutableState<MutableList<PantallaListaAsignatAsistencia.EstudianteConAsistencia>>,
    private val mostrarDialogo: MutableState<Boolean>,
) {
    /**
     * Being an operator invoke, an instance is called like a composable function, for example
     * content(innerPadding) inside a Scaffold; it must be called from composition.
     */
    @Composable
    operator fun invoke(
        innerPadding: PaddingValues,
    ) {
        // The Scaffold's innerPadding is applied first and the fixed 16 dp margin inside it, so
        // the content never sits under the scaffold bars.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp)
        ) {
            Text(
                text = "Asistencia",
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                fontStyle = FontStyle.Italic,
                color = Color.Blue,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Asignaturas",
                fontSize = 25.sp,
                fontWeight = FontWeight.Bold,
                fontStyle = FontStyle.Italic,
                color = Color.Blue,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )
            Spacer(modifier = Modifier.height(16.dp))
            // While cargando is true the spinner takes the place of both the error and the list.
            // Because onClick sets cargando, the list disappears for the whole student fetch and
            // returns only when cargando is false again.
            if (cargando.value) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        color = Color(0xFF1565C0)
                    )
                }
            } else {
                // The list is only shown when there is no error message
                errorMensaje.value?.let {
                    // An empty string is still non-null, so it also hides the list and shows a
                    // blank error line.
                    Text(
                        text = it,
                        color = Color.Red,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier
                    )
                } ?: run {
                    // Items come from listaAsignaturas.value at composition time, so new contents
                    // appear when a new list is assigned to the state.
                    LazyColumn(
                        content = {
                            items(listaAsignaturas.value) { asignatura ->
                                var isPressed by remember { mutableStateOf(false) }
                                // Pressing sets the target to 0.9, a 10% shrink, and the spring
                                // springs back to 1.0 once isPressed is cleared; damping 0.5 gives
                                // a small overshoot and stiffness 100 makes the motion slow.
                                val scale by animateFloatAsState(
                                    targetValue = if (isPressed) 0.9f else 1.0f,
                                    animationSpec = spring(
                                        dampingRatio = 0.5f,
                                        stiffness = 100.0f
                                    ),
                                    label = ""
                                )
                                // These strings go to java.awt.Color.decode, which only accepts
                                // formats like "#RRGGBB". Any other text throws
                                // NumberFormatException.
                                val colorFondo = if (isPressed) "#F0F8FF" else "#F5F5F5"

                                // The title and id are stored before the coroutine starts, because
                                // the coroutine reads them back from state. cargando is raised at
                                // once so the spinner shows without waiting for the delay. The
                                // background colour goes through java.awt.Color.rgb, an ARGB int
                                // with full alpha, so the Compose Color is opaque.
                                TextButton(
                                    onClick = {
                                        isPressed = true
                                        tituloAsignatura.value = asignatura.asignatura
                                        idAsignaturaSeleccionada.value = asignatura.id_asignat
                                        cargando.value = true
                                        coroutineScope.launch {
                                            // The 200 ms pause lets the press colour and shrink
                                            // run before the fetch begins; isPressed is reset
                                            // right after it.
                                            delay(200)
                                            isPressed = false
                                            // cargando and mostrarDialogo are handed over as well,
                                            // so the callee may change them; the two lines after
                                            // it run only once it returns normally.
                                            pantalla.obtenerEstudiantes(
                                                client = httpClient,
                                                ip = ip,
                                                idAsignaturaSeleccionada = idAsignaturaSeleccionada.value,
                                                titulo = tituloAsignatura.value,
                                                cargando = cargando,
                                                listaEstudiantes = estudiantes,
                                                mostrarEstudiantes = mostrarDialogo
                                            )
                                            // Whatever obtenerEstudiantes left in these states,
                                            // loading ends here and the dialog is requested, even
                                            // when the fetched list is empty.
                                            cargando.value = false
                                            mostrarDialogo.value = true
                                        }
                                    },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .background(
                                            color = Color.Black,
                                            shape = androidx.compose.foundation.shape.RoundedCornerShape(24.dp)
                                        )
                                        .background(
                                            color = Color(java.awt.Color.decode(colorFondo).rgb),
                                            shape = androidx.compose.foundation.shape.RoundedCornerShape(24.dp)
                                        )
                                        .graphicsLayer {
                                            // The backgrounds come earlier in the modifier chain
                                            // than this layer, so the scaling applies to the label
                                            // drawn inside it and not to the rounded background.
                                            this.scaleX = scale
                                            this.scaleY = scale
                                        },
                                    content = {
                                        Text(
                                            text = asignatura.asignatura.uppercase(),
                                            fontWeight = FontWeight.Bold,
                                            textAlign = TextAlign.Center,
                                            color = Color.Black,
                                            modifier = Modifier
                                        )
                                    }
                                )
                            }
                        }
                    )
                }
            }
        }
    }
}
