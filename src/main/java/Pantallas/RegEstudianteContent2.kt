/*
 * Renders the student registration form inside a screen scaffold, using a Compose column of
 * labelled text fields, a register button, a back button and two alert dialogs. Every field value
 * lives in a MutableState passed in by the caller, and it is read and written only through the
 * RegEstudiante helpers. Pressing Registrar launches a coroutine on the given scope that calls
 * registrar with the HTTP client, the ip and all eight field states. registrar also receives the
 * message and flag states that the result dialog reads.
 */
package Pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.PaddingValues
import cafe.adriel.voyager.navigator.Navigator
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own; every MutableState belongs to the caller, so field contents and
 * dialog flags persist for as long as the caller keeps those states.
 */
class RegEstudianteContent2(
    private val scope: CoroutineScope,
    private val client: HttpClient,
    private val navigator: Navigator,
    private val docu: MutableState<String>,
    private val codigo: MutableState<String>,
    private val nombre: MutableState<String>,
    private val apellido: MutableState<String>,
    private val tel: MutableState<String>,
    private val email: MutableState<String>,
    private val usuario: MutableState<String>,
    private val clave: MutableState<String>,
    private val ip: String,
    private val mensajeResultado: MutableState<String>,
    private val mostrarDialogoResultado: MutableState<Boolean>,
    private val mostrarDialogo: MutableState<Boolean>,
) {
    /**
     * Being an operator invoke lets callers use an instance like a composable function, passing
     * the scaffold's content padding.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {

        // Built on each recomposition and used only for the heading text.
        val style = TextStyle(
            // DIFERENTES NOMBRES DE COLOR
            color = Color.Blue,
            // TAMAÑO DE LETRA
            fontSize = 28.sp,
            // GROSO  NORMAL MÁS  - GROSO FONTWEIGHT.BOOLD
            fontWeight = FontWeight.Bold,
            // CURSIVA
            fontStyle = FontStyle.Italic
        )

        // The padding modifiers come before verticalScroll, so the scaffold inset and the 16dp
        // margin stay fixed while the content scrolls. For example, a 56dp top inset makes the
        // heading start 72dp from the top.
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues)
            .padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start)
        {
            Text(text = "Información Estudiante", style = style)

            // Each field follows the same pattern: its value is obtained through a RegEstudiante
            // getter given the shared state, and each keystroke is handed to the matching setter
            // with the new text.
            OutlinedTextField(
                value = RegEstudiante.leerDocu(docu),
                onValueChange = { RegEstudiante.establecerDocu(docu, it) },
                // modifier para fillMaxWidth
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Documento") }
            )
            OutlinedTextField(
                value = RegEstudiante.leerCodigo(codigo),
                onValueChange = { RegEstudiante.establecerCodigo(codigo, it) },
                // modifier para fillMaxWidth
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Código") }
            )
            OutlinedTextField(
                value = RegEstudiante.leerNombre(nombre),
                onValueChange = { RegEstudiante.establecerNombre(nombre, it) },
                // modifier para fillMaxWidth
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nombre") }
            )
            OutlinedTextField(
                value = RegEstudiante.leerApellido(apellido),
                onValueChange = { RegEstudiante.establecerApellido(apellido, it) },
                // modifier para fillMaxWidth
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Apellido") }
            )
            OutlinedTextField(
                value = RegEstudiante.leerTel(tel),
                onValueChange = { RegEstudiante.establecerTel(tel, it) },
                // modifier para fillMaxWidth
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Teléfono") }
            )
            OutlinedTextField(
                value = RegEstudiante.leerEmail(email),
                onValueChange = { RegEstudiante.establecerEmail(email, it) },
                // modifier para fillMaxWidth
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Email") }
            )
            OutlinedTextField(
                value = RegEstudiante.leerUsuario(usuario),
                onValueChange = { RegEstudiante.establecerUsuario(usuario, it) },
                // modifier para fillMaxWidth
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Usuario") }
            )
            OutlinedTextField(
                value = RegEstudiante.leerClave(clave),
                onValueChange = { RegEstudiante.establecerClave(clave, it) },
                // modifier para fillMaxWidth
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Clave") }
            )
            // Separates the last field from the action buttons.
            Spacer(modifier = Modifier.height(20.dp))
            // The click handler returns at once; the work happens inside the launched coroutine,
            // so the UI is not held while registrar runs. Each click launches its own coroutine.
            Button(
                onClick = {

                    scope.launch {

                        // The current field states are passed as state objects rather than
                        // strings, together with mensajeResultado and mostrarDialogoResultado,
                        // which the result dialog below reads.
                        registrar(
                            client,
                            ip,
                            docu,
                            codigo,
                            nombre,
                            apellido,
                            tel,
                            email,
                            usuario,
                            clave,
                            mensajeResultado,
                            mostrarDialogoResultado
                        )
                    }
                },
                // modifier para fillMaxWidth
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Registrar")
            }
            Spacer(modifier = Modifier.height(24.dp))
            // Because the button is aligned to the centre, it overrides the column's Start
            // alignment for this child only. With fillMaxWidth(0.6f) on a 360dp screen, the width
            // is 360 − 32 = 328dp of content and the button about 197dp. navigator.pop leaves this
            // screen for the previous one on the Voyager stack.
            Button(
                onClick = {
                    navigator.pop()
                },
                modifier = Modifier.align(Alignment.CenterHorizontally).fillMaxWidth(0.6f)
            ) { Text("Regresar") }
        }
        // The dialogs sit outside the Column, so they are not part of the scrolling layout. This
        // one appears whenever the getter reports the result flag as true.
        if (RegEstudiante.leerMostrarDialogoResultado(mostrarDialogoResultado)) {
            // Dismissing by tapping outside and pressing Aceptar both just clear the flag. The
            // message in mensajeResultado is left as it is, and it is rendered by
            // DialogoResultadoTexto.
            AlertDialog(
                onDismissRequest = {
                    RegEstudiante.establecerMostrarDialogoResultado(
                        mostrarDialogoResultado,
                        false
                    )
                },
                confirmButton = {
                    TextButton(onClick = {
                        RegEstudiante.establecerMostrarDialogoResultado(
                            mostrarDialogoResultado,
                            false
                        )
                    }) { Text("Aceptar") }
                },
                title = { Text("Resultado") },
                text = {
                    DialogoResultadoTexto(
                        mensajeResultado
                    )
                }
            )
        }
        // A second, independent notice dialog driven by mostrarDialogo. This file only ever sets
        // that flag to false, and it shows fixed text rather than the result message.
        if (RegEstudiante.leerMostrarDialogo(mostrarDialogo)) {
            AlertDialog(
                onDismissRequest = {
                    RegEstudiante.establecerMostrarDialogo(mostrarDialogo, false)
                },
                confirmButton = {
                    TextButton(onClick = {
                        RegEstudiante.establecerMostrarDialogo(mostrarDialogo, false)
                    }) { Text("Aceptar") }
                },
                title = { Text("Aviso") },
                text = { Text("Registro de estudiante") }
            )
        }
    }
}
