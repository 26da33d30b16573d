/*
 * Renders the form for creating or editing an academic institution as a composable content
 * function that receives PaddingValues. It keeps no state of its own: every value it shows or
 * changes lives in MutableState holders passed in from outside, so any change to them redraws the
 * screen. The save button checks the three fields on the spot and then launches guardarInstitucion
 * on the given scope. The recover button calls cargarInstituciones, whose list appears in edit
 * mode, and cancel pops the navigator. A success dialog appears while mostrarDialogo is true.
 */
package Pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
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
import cafe.adriel.voyager.navigator.Navigator
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PantallaNvaInstitucionContentLambda(
    private val scope: CoroutineScope,
    private val client: HttpClient,
    private val docuprofe: String,
    private val navigator: Navigator,
    private val modoEditar: MutableState<Boolean>,
    private val idSeleccionado: MutableState<String?>,
    private val listaInstituciones: MutableState<List<Map<String, String>>>,
    private val institucion: MutableState<String>,
    private val dir: MutableState<String>,
    private val tel: MutableState<String>,
    private val responseMessage: MutableState<String>,
    private val ip: String,
    private val mostrarDialogo: MutableState<Boolean>
) : @Composable ((PaddingValues) -> Unit) {
    /**
     * Reading .value on the state holders inside this function subscribes the composition to them.
     * Editing a field, replacing the list, setting the message or toggling the dialog flag
     * therefore recomposes the screen.
     */
    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The edit title needs both conditions. With modoEditar true but no id selected, for
            // example right after loading the list, the default title still shows.
            val title = if (modoEditar.value && idSeleccionado.value != null)
                "Editar Institución"
            else
                "Institución Académica"
            Text(
                text = title, style = TextStyle(
                    color = Color.Blue,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    fontStyle = FontStyle.Italic
                )
            )
            Spacer(modifier = Modifier.height(24.dp))

            // Si editamos, mostrar la lista de instituciones
            if (modoEditar.value && listaInstituciones.value.isNotEmpty()) {
                // The list appears only in edit mode and only when it is not empty.
                // fillMaxHeight(0.4f) caps it at 40% of the available height, so on a 1000 dp
                // column it takes at most 400 dp and the fields and buttons below stay on screen.
                LazyColumn(modifier = Modifier.fillMaxHeight(0.4f)) {
                    // items(count) works from an index count, so each row gets its index and the
                    // whole list. It also gets the same institution, address, phone, selection and
                    // message states that the form below uses.
                    items(listaInstituciones.value.size) { index ->
                        ItemInstitucion(
                            index,
                            listaInstituciones.value,
                            institucion,
                            dir,
                            tel,
                            idSeleccionado,
                            responseMessage
                        )
                    }
                }
            }

            // Campo de texto para el nombre de la institución
            OutlinedTextField(
                value = institucion.value,
                onValueChange = { institucion.value = it },
                label = { Text("Nombre de la Institución") },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp),
                isError = institucion.value.isBlank(),
                singleLine = true
            )

            // Campo de texto para la dirección
            OutlinedTextField(
                value = dir.value,
                onValueChange = { dir.value = it },
                label = { Text("Dirección") },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp),
                isError = dir.value.isBlank(),
                singleLine = true
            )

            // Campo de texto para el teléfono
            OutlinedTextField(
                value = tel.value,
                onValueChange = { tel.value = it },
                label = { Text("Teléfono") },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp),
                isError = tel.value.isBlank(),
                singleLine = true
            )
            // The three fields above flag themselves as errors while blank, which includes
            // whitespace-only text. The save button below repeats the same blank check before it
            // sends anything.
            Spacer(modifier = Modifier.height(12.dp))
            // Botón para guardar o modificar
            Button(
                onClick = {
                    if (institucion.value.isNotBlank() && dir.value.isNotBlank() && tel.value.isNotBlank()) {
                        // The coroutine starts only after all three fields pass isNotBlank, so
                        // whitespace-only input never reaches guardarInstitucion. The scope is
                        // also passed into the call.
                        scope.launch {
                            guardarInstitucion(
                                docuprofe = docuprofe,
                                ip = ip,
                                client = client,
                                idSeleccionado = idSeleccionado,
                                institucion = institucion,
                                dir = dir,
                                tel = tel,
                                scope = scope,
                                modoEditar = modoEditar,
                                listaInstituciones = listaInstituciones,
                                responseMessage = responseMessage
                            )
                        }
                    } else {
                        // A failed check writes to the shared message instead of saving. Because
                        // this text does not start with "Error", the message view below shows it
                        // in green.
                        responseMessage.value = "Por favor, completar todos los campos."
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                // TextoBotonInstitucion receives the selected id, so the button label can depend
                // on whether an institution is selected.
                TextoBotonInstitucion(idSeleccionado)
            }
            // Botón para recuperar instituciones (cargar listaInstituciones)
            Button(
                onClick = {
                    cargarInstituciones(
                        scope,
                        client,
                        ip,
                        docuprofe,
                        listaInstituciones,
                        modoEditar,
                        responseMessage
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 5.dp)
            ) {
                // cargarInstituciones is called directly, not inside launch, and it receives the
                // scope as its first argument.
                Text("Recuperar Instituciones")
            }
            // Botón para cancelar
            Button(
                onClick = {
                    navigator.pop()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 5.dp)
            ) {
                // Cancel only pops the navigator and writes none of the form states.
                Text("Cancelar")
            }
            // Mostrar mensaje de respuesta
            if (responseMessage.value.isNotBlank()) {
                // The colour depends only on the prefix. A message that begins with "Error" is
                // red. Any other non-blank message, including the validation notice, is green.
                Text(
                    text = responseMessage.value,
                    modifier = Modifier.padding(top = 16.dp),
                    color = if (responseMessage.value.startsWith("Error")) Color.Red else Color.Green
                )
            }
        }
        // Diálogo de éxito
        if (mostrarDialogo.value) {
            // The dialog is declared outside the Column, so it is not laid out among the form
            // elements. Dismissing it and pressing Aceptar both set the flag to false, which
            // removes it on the next recomposition.
            AlertDialog(onDismissRequest = { mostrarDialogo.value = false },
                confirmButton = {
                    TextButton(onClick = { mostrarDialogo.value = false }) {
                        Text("Aceptar")
                    }
                },
                title = { Text("Éxito") },
                text = { Text("Institución guardada correctamente") })
        }
    }
}
