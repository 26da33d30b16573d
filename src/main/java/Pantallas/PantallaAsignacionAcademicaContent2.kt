/*
 * Shows a scrollable form for assigning a subject to a program with a day, hour and room, and
 * sends it through crearAsignaturaRequest. All form values live in MutableState objects supplied
 * by the caller, so this class keeps no state of its own, and changes made here or elsewhere
 * redraw the form. Dropdowns flip their expanded flags, text fields write straight into state, and
 * saving validates first and then launches the request in a coroutine. Back pops the navigator.
 */
package Pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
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
import Pantallas.PantallaAsignacionAcademica.ItemData
import cafe.adriel.voyager.navigator.Navigator
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reading each state's value inside invoke subscribes the composition, so any write to these
 * objects triggers a redraw of the affected parts.
 */
class PantallaAsignacionAcademicaContent2(
    private val scope: CoroutineScope,
    private val client: HttpClient,
    private val academica: PantallaAsignacionAcademica,
    private val navigator: Navigator,
    private val expandedProg: MutableState<Boolean>,
    private val selectedPrograma: MutableState<ItemData?>,
    private val listaProgramas: MutableState<List<ItemData>>,
    private val expandedAsignat: MutableState<Boolean>,
    private val selectedAsignatura: MutableState<ItemData?>,
    private val listaAsignaturas: MutableState<List<ItemData>>,
    private val dia: MutableState<String>,
    private val hora: MutableState<String>,
    private val aula: MutableState<String>,
    private val responseMessage: MutableState<String>,
    private val ip: String
) {

    /**
     * As an operator, an instance can be called like a composable, for example content(padding),
     * where the padding is the outer layout's inset.
     */
    @Composable
    operator fun invoke(it: PaddingValues) {
        // The outer padding is applied before the fixed 16 dp. verticalScroll keeps lower fields
        // and the message reachable when the column is taller than the screen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(it)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val tituloEstilo = TextStyle(
                color = Color.Blue,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                fontStyle = FontStyle.Italic
            )

            Text("Asignación Académica", style = tituloEstilo)
            Spacer(Modifier.height(24.dp))

            // The new value passed to onExpandedChange is ignored and the flag is simply inverted,
            // so each tap toggles the menu.
            ExposedDropdownMenuBox(
                expanded = expandedProg.value,
                onExpandedChange = { expandedProg.value = !expandedProg.value }
            ) {
                ProgramaMenuContent(
                    selectedPrograma,
                    expandedProg,
                    listaProgramas
                )
            }
            Spacer(Modifier.height(16.dp))

            ExposedDropdownMenuBox(
                expanded = expandedAsignat.value,
                onExpandedChange = { expandedAsignat.value = !expandedAsignat.value }
            ) {
                // A new content object is built on every recomposition and invoked at once through
                // run.
                ExposedDropdownBoxContent(
                    selectedAsignatura,
                    expandedAsignat,
                    listaAsignaturas
                ).run { invoke() }
            }
            Spacer(Modifier.height(16.dp))

            // Every keystroke is stored unfiltered. The only check on these three fields is the
            // blank test made when saving.
            OutlinedTextField(
                value = dia.value,
                onValueChange = { dia.value = it },
                label = { DiaLabel() },
                modifier = Modifier.fillMaxWidth()
            )

            OutlinedTextField(
                value = hora.value,
                onValueChange = { hora.value = it },
                label = { HoraLabel() },
                modifier = Modifier.fillMaxWidth()
            )

            OutlinedTextField(
                value = aula.value,
                onValueChange = { aula.value = it },
                label = { AulaLabel() },
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(16.dp))

            Button(
                onClick = {
                    guardarAsignacion(scope, selectedPrograma, selectedAsignatura, dia, hora, aula, responseMessage, client, ip, academica)
                },
                modifier = Modifier.fillMaxWidth()
            ) { GuardarLabel() }
            Spacer(Modifier.height(8.dp))

            Button(
                onClick = { navigator.pop() },
                modifier = Modifier.fillMaxWidth()
            ) { VolverLabel() }

            // This single slot shows both the validation text and whatever value the request
            // stores in responseMessage. It stays hidden while the value is blank.
            if (responseMessage.value.isNotBlank()) {
                Text(
                    text = responseMessage.value,
                    color = Color.Red,
                    modifier = Modifier.padding(top = 16.dp)
                )
            }
        }
    }

    /**
     * The parameters carry the same objects as the class properties and shadow them inside this
     * function.
     */
    private fun guardarAsignacion(
        scope: CoroutineScope,
        selectedPrograma: MutableState<ItemData?>,
        selectedAsignatura: MutableState<ItemData?>,
        dia: MutableState<String>,
        hora: MutableState<String>,
        aula: MutableState<String>,
        responseMessage: MutableState<String>,
        client: HttpClient,
        ip: String,
        academica: PantallaAsignacionAcademica
    ) {
        // All five values must be present. For example, if aula holds "   ", isNotBlank is false,
        // so no request is sent and only the warning is set.
        if (selectedPrograma.value != null && selectedAsignatura.value != null && dia.value.isNotBlank() && hora.value.isNotBlank() && aula.value.isNotBlank()) {
            // launch returns immediately, so the click handler finishes before the request does.
            scope.launch {
                crearAsignaturaRequest(
                    client, ip, academica,
                    selectedPrograma, selectedAsignatura,
                    dia, hora, aula,
                    responseMessage
                )
            }
        } else {
            // The warning stays visible until something overwrites responseMessage. Editing the
            // fields does not clear it.
            responseMessage.value = "Por favor, completa todos los campos."
        }
    }
}
