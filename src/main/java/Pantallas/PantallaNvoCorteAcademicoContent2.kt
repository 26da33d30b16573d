/*
 * A Compose screen body for creating or editing an academic cut, given as a name and a percentage.
 * It can show a selectable list of existing records and has buttons to save, load and go back. It
 * keeps no state of its own: it reads and writes the MutableState holders it receives, and every
 * change to them triggers recomposition. Saving launches submitCorteAcademico on the given scope,
 * but only when both fields are non-blank. Loading launches listarCortesAcademicos with the list
 * and mode holders. A success dialog shows while mostrarDialogo is true, and this screen only
 * clears that flag.
 */
package Pantallas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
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

import cafe.adriel.voyager.navigator.Navigator

import io.ktor.client.HttpClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every mutable field is a MutableState supplied from outside. Changes made here are therefore
 * seen wherever the same holders are read, and the list, the fields and the messages can all be
 * set by the launched network calls.
 */
class PantallaNvoCorteAcademicoContent2(
    private val scope: CoroutineScope,
    private val client: HttpClient,
    private val academico: PantallaNvoCorteAcademico,
    private val docuprofe: String,
    private val navigator: Navigator,
    private val modoEditar: MutableState<Boolean>,
    private val idSeleccionado: MutableState<String?>,
    private val listaCorteacad: MutableState<List<Map<String, String>>>,
    private val corteacad: MutableState<String>,
    private val porcentaje: MutableState<String>,
    private val responseMessage: MutableState<String>,
    private val ip: String,
    private val mostrarDialogo: MutableState<Boolean>
) {
    /**
     * The invoke operator lets an instance be called like a composable function. paddingValues is
     * applied first, then a fixed 16 dp inner padding.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
// The title shows edit wording only when edit mode is on and a record is selected. For example,
// with modoEditar true and idSeleccionado null, the title stays "Corte Académico".
var editando = modoEditar.value && idSeleccionado.value != null
            Text(
                text = if (editando) "Editar Corte Académico" else "Corte Académico",
                style = TextStyle(
                    color = Color.Blue,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    fontStyle = FontStyle.Italic
                )
            )
            Spacer(Modifier.height(24.dp))
            // Lista de corteacad adaptativa
            if (modoEditar.value && listaCorteacad.value.isNotEmpty()) {
                // The list takes at most 40% of the column's height, so the fields and buttons
                // below still have room.
                LazyColumn(modifier = Modifier.fillMaxHeight(0.4f)) {
                    items(listaCorteacad.value) { item ->
                        val idCorte = item["id"]
                        // These fallbacks are only for the card text. The click handler below uses
                        // empty strings instead.
                        val idCortpe = item["IdCortpe"] ?: "Sin nombre"
                        val nombreCorte = item["cortpe"] ?: "Sin siglas"
                        val porcentajeCorte = item["Pocen"] ?: "Sin Porcentaje"
                        // A record with no "id" key gives a null idCorte. Such a record counts as
                        // selected while nothing is selected, because null equals null.
                        val selected = idCorte == idSeleccionado.value
                        Card(
                            shape = RoundedCornerShape(8.dp),
                            modifier = Modifier
                                .padding(vertical = 4.dp)
                                .fillMaxWidth()
                                .clickable {
                                    // Tapping a card copies its values into the two fields and
                                    // records its id. A set id also switches the save button to
                                    // "Actualizar" and sends it as the record to update. A missing
                                    // key becomes an empty string, so the field shows its error
                                    // state.
                                    idSeleccionado.value = idCorte
                                corteacad.value = item["cortpe"] ?: ""
                                porcentaje.value = item["Pocen"] ?: ""
                                }
                        ) {
                            Box(
                                    modifier = Modifier
                                    .padding(8.dp)
                                    .fillMaxWidth(),
                                contentAlignment = Alignment.Center
                            ) {
                                Column {
                                        Text(text = "cortpe: $nombreCorte", color = Color.Black, style = MaterialTheme.typography.bodyLarge, maxLines = 1)
                                    Text(text = "Pocen: $porcentajeCorte", color = Color.Green, style = MaterialTheme.typography.bodyLarge, maxLines = 1)
                                        Text(text = "IdCortpe: $idCortpe", color = Color.Green, style = MaterialTheme.typography.bodyLarge, maxLines = 1)
                                        if (selected) {
                                            Text(text = "Seleccionado", color = Color.Red, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(top = 4.dp))
                                        }
                                }
                            }
                        }
                    }
                }
            }
            // Campo Corte Academico
            OutlinedTextField(
                    value = corteacad.value,
                    onValueChange = { corteacad.value = it },
                modifier = Modifier
                        .fillMaxWidth()
                    .padding(bottom = 16.dp),
                isError = corteacad.value.isBlank(),
                    label = { Text("Corte Académico") },
                singleLine = true
            )
            // Campo de porcentaje
            OutlinedTextField(
                    value = porcentaje.value,
                    onValueChange = { porcentaje.value = it },
                modifier = Modifier
                        .fillMaxWidth()
                    .padding(bottom = 16.dp),
                isError = porcentaje.value.isBlank(),
                    label = { Text("Porcentaje") },
                singleLine = true
            )
            Spacer(Modifier.height(12.dp))
            // Botón Guardar
            Button(
                onClick = {
                    if (corteacad.value.isNotBlank() && porcentaje.value.isNotBlank()) {
                        // Validation here only checks for blank text. A value such as "abc" in the
                        // percentage field still passes and is sent.
                        scope.launch {
                            // The call receives the state holders themselves, so it can update the
                            // message, the list, the selection and the mode directly.
                            submitCorteAcademico(
                                ip, client, idSeleccionado, academico, docuprofe, corteacad, porcentaje,
                                responseMessage, scope, listaCorteacad, modoEditar
                            )
                        }
                    } else {
                        // This text does not start with "Error", so the check at the bottom shows
                        // it in green.
                        responseMessage.value = "Por favor, completar todos los campos."
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                // The label depends only on idSeleccionado. An id left from an earlier selection
                // keeps "Actualizar" even when edit mode is off, unlike the title.
                Text(if (idSeleccionado.value != null) "Actualizar" else "Guardar")
            }
            // Cargar cortes académicos
            Button(
                onClick = {
                    scope.launch {
                        // The load runs in a coroutine, and its results only appear through the
                        // holders passed in here.
                        listarCortesAcademicos(
                            client, ip, docuprofe, responseMessage, listaCorteacad,
                            modoEditar, academico
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(top = 5.dp)
            ) {
                Text("Cargar")
            }
            // Boton Volver
            Button(onClick = { navigator.pop() },
                modifier = Modifier.fillMaxWidth().padding(top = 5.dp)
            ) {
                Text("Volver")
            }
            // Mensaje de respuesta
            if (responseMessage.value.isNotBlank()) {
                // The message is red only when it begins exactly with "Error". Any other text,
                // including a lowercase "error", shows in green.
                Text(
                    text = responseMessage.value,
                    modifier = Modifier.padding(top = 16.dp),
                    color = if (responseMessage.value.startsWith("Error")) Color.Red else Color.Green
                )
            }
        }
        // Diálogo de éxito
        if (mostrarDialogo.value) {
            // The dialog sits outside the Column, so it overlays the whole form. Both dismissing
            // it and pressing Aceptar reset the flag, and nothing on this screen sets it to true.
            AlertDialog(
                onDismissRequest = { mostrarDialogo.value = false },
                confirmButton = {
                    Button(onClick = { mostrarDialogo.value = false }) {
                        Text("Aceptar")
                    }
                }, dismissButton = null,
                title = { Text("Éxito") },
                text = { Text("Operación realizada correctamente.") }
            )
        }
    }
}
