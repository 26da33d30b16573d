/*
 * Renders a Voyager screen where the user enters a name and a grade percentage for a new academic
 * cut, posts them as a form to the server and shows the server's reply above the fields. All UI
 * state lives in remembered MutableState holders created in Content. The companion object's
 * helpers only read or write whichever holder is passed in, and each write recomposes the parts
 * that read it. Pressing the send button starts two independent coroutines: one submits the form
 * and clears the fields on success, and the other waits seven seconds, opens an edit dialog and
 * runs a query that receives the results and selection holders. The dialog's confirm button sends
 * the edited name and percentage through EditarCorteAcademico, and its cancel button clears the
 * selection.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Parameters
import io.ktor.serialization.kotlinx.json.json

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * idInstitucion is sent as the id_inst field of every creation request made from this screen.
 */
class PantallaRegistrarCorteAcademico (val idInstitucion: String): Screen {
    /**
     * Read once when the screen instance is constructed, so a later change to
     * ObjloginLogin.documento is not seen by this instance. It is sent as the documento form
     * field.
     */
    val documento = ObjloginLogin.documento

    /**
     * These accessors store nothing. Each one takes the state holder as a parameter and reads or
     * writes its value, so any holder of the matching type works with it. The confirm button
     * relies on this when it reads editCorte through getCorteacad.
     */
    companion object {
        /**
         * Only the if-check at the end of Content reads dialog visibility, and the dialog is
         * composed while this returns true.
         */
        private fun getDialogVisible(mutableState: MutableState<Boolean>): Boolean {
            return mutableState.value
        }

        fun setDialogVisible(mutableState: MutableState<Boolean>,value:Boolean) {
            mutableState.value=value
        }

        fun getCorteacad(mutableState: MutableState<String>): String {
            return mutableState.value
        }

        fun setCorteacad(mutableState: MutableState<String>,value:String) {
            mutableState.value=value
        }

        fun getPorcentaje(mutableState: MutableState<String>): String {
            return mutableState.value
        }

        fun setPorcentaje(mutableState: MutableState<String>,value:String) {
            mutableState.value=value
        }
        fun getEditCorte(mutableState: MutableState<String>): String {
            return mutableState.value
        }

        fun setEditCorte(mutableState: MutableState<String>,value:String) {
            mutableState.value=value
        }

        fun getEditPorcentaje(mutableState: MutableState<String>): String {
            return mutableState.value
        }

        fun setEditPorcentaje(mutableState: MutableState<String>,value:String) {
            mutableState.value=value
        }
        fun getResponseMessage(mutableState: MutableState<String>): String {
            return mutableState.value
        }

        fun setResponseMessage(mutableState: MutableState<String>,value:String) {
            mutableState.value=value
        }
        /**
         * Each map is one row of the query result. The list starts empty and is handed both to
         * ConsultaporDocenteCorteAcad and to CorteAcademicoContent.
         */
        fun getResultados(mutableState: MutableState<List<Map<String, String>>>): List<Map<String, String>> {
            return mutableState.value
        }

        fun setResultados(mutableState: MutableState<List<Map<String, String>>>,value:List<Map<String, String>>) {
            mutableState.value=value
        }
        /**
         * Null means no row is selected. The dialog's cancel button resets it to null, while
         * dismissing the dialog any other way leaves it unchanged.
         */
        fun getSeleccion(mutableState: MutableState<String?>): String? {
            return mutableState.value
        }

        fun setSeleccion(mutableState: MutableState<String?>,value:String?) {
            mutableState.value=value
        }
        fun getObservacion(mutableState: MutableState<String>): String {
            return mutableState.value
        }

        fun setObservacion(mutableState: MutableState<String>,value:String) {
            mutableState.value=value
        }
    }

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val coroutineScope = rememberCoroutineScope()
        val focusManager = LocalFocusManager.current
        // dirIp, url and ip are computed once when Content enters the composition, so the creation
        // URL and the dialog's requests share one base address across recompositions.
        val dirIp= remember { DirIp() }
        val url= remember { Url(dirIp) }
        val ip=remember { url.obtenerIP() }
        val corteacad = remember { mutableStateOf("") }
        val porcentaje = remember { mutableStateOf("") }
        val responseMessage= remember { mutableStateOf("") }
        val dialogVisible=remember { mutableStateOf(false) }
        val resultados=remember { mutableStateOf(listOf<Map<String,String>>()) }
        val seleccion= remember{ mutableStateOf<String?>(null)}
        val editCorte=remember { mutableStateOf("") }
        val editPorcentaje = remember {mutableStateOf("") }
        // One client exists per composition of this screen, and it is configured to skip JSON keys
        // it does not know. The DisposableEffect below closes it when Content leaves the
        // composition, and after that it must not be used.
        val client = remember { HttpClient { install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) } } }
        DisposableEffect(client) { onDispose { client.close() } }
        Scaffold(
            topBar = { BarraSuperiorConSubtitulo("ACADÉMICO/CREAR CORTES", "Cree fácilmente los nuevos cortes académicos") },
            content = {
                Column(modifier = Modifier.fillMaxSize().padding(it).background(Color.White).padding(16.dp)) {
                    Row(modifier = Modifier.fillMaxWidth()) {
                        Icon(Icons.Filled.School, tint = GreenLogo, contentDescription = "icono_ins", modifier = Modifier.size(40.dp))
                        Text("INGRESE LOS DATOS NECESARIOS PARA CREAR LOS CORTES ACADÉMICOS", color = Color.Black, fontFamily = FontFamily.SansSerif, fontSize = 20.sp, textAlign = TextAlign.Start, modifier = Modifier.padding(start = 16.dp))
                    }

                    Spacer(modifier=Modifier.height(5.dp))

                    Column(modifier = Modifier.fillMaxWidth() ,verticalArrangement =Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                        // An empty message means nothing has been sent yet, so no text is shown.
                        // Any message containing "creado", in any letter case, is shown in green.
                        // Everything else, including the "Error: ..." text from the catch below,
                        // is shown in red.
                        getResponseMessage(responseMessage).let { msg ->
                            if (msg.isNotEmpty()) {
                                Text(msg, color =
                                    if (msg.contains("creado", ignoreCase = true)) GreenLogo else Color(0xFFd32f2f),
                                    modifier = Modifier.padding(vertical = 16.dp),
                                    textAlign = TextAlign.Start
                                )
                            }
                        }
                    }

                    Spacer(modifier=Modifier.height(5.dp))

                    Row(modifier = Modifier.fillMaxWidth()) {
                        // The field displays the state value and writes every keystroke back, so
                        // the text is kept in corteacad rather than inside the text field.
                        ComposeTextField( valor =getCorteacad(corteacad), onValorCambiado ={ updated -> setCorteacad(corteacad,updated) }, label = "Ingrese nombre para Corte Académico"
                        )
                    }

                    Spacer(modifier=Modifier.height(5.dp))

                    Row(modifier = Modifier.fillMaxWidth()) {
                        ComposeTextField( valor = getPorcentaje(porcentaje)
                            , onValorCambiado = { updated -> setPorcentaje(porcentaje,updated) }, label = "Ingrese el Porcentaje de la Nota"
                        )
                    }

                    Spacer(modifier=Modifier.height(10.dp))

                    // The two launches are not ordered relative to each other. Only the 7000 ms
                    // delay separates the submit from the dialog and query, and clearFocus runs at
                    // once rather than after either coroutine finishes.
                    Button(onClick = {
                        coroutineScope.launch {
                            try {
                                val url = "$ip/API_APPMOVIL/crearCorteAcademico.php"
                                // The name, percentage, institution id and documento are sent as a
                                // URL-encoded form body.
                                val response = client.submitForm(
                                    url = url,
                                    formParameters = Parameters.build {
                                        append("corteacad", getCorteacad(corteacad))
                                        append("porcentaje", getPorcentaje(porcentaje))
                                        append("id_inst",idInstitucion)
                                        append("documento",documento)
                                    }
                                )
                                // With Ktor's default settings a non-2xx reply does not throw, so
                                // whatever body the server returns is shown and the fields are
                                // cleared. Only an exception keeps the typed values and shows
                                // "Error:" followed by its message.
                                setResponseMessage(responseMessage,response.bodyAsText())
                                setCorteacad(corteacad,"")
                                setPorcentaje(porcentaje,"")
                            } catch (e: Exception) { setResponseMessage(responseMessage,"Error: ${e.message}") }
                        }
                        coroutineScope.launch {
                            // This runs whether the submit succeeded, failed or is still in
                            // flight.
                            delay(7000)
                            setDialogVisible(dialogVisible,true)
                            // this@PantallaRegistrarCorteAcademico passes the screen instance; a
                            // plain this inside launch would refer to the coroutine scope.
                            ConsultaporDocenteCorteAcad(client,ip,this@PantallaRegistrarCorteAcademico,resultados,seleccion).invoke()
                        }
                        focusManager.clearFocus()
                    },modifier=Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(backgroundColor = GreenLogo, contentColor = Color.White), shape = RoundedCornerShape(0), elevation = ButtonDefaults.elevation(defaultElevation = 10.dp, focusedElevation = 20.dp)) {
                        Text("ENVIAR & CONSULTAR", fontSize = 23.sp, modifier = Modifier.fillMaxWidth())
                    }
                }
            }
        )

        // The dialog exists only while visible, and onDismissRequest hides it without touching
        // seleccion.
        if(getDialogVisible(dialogVisible)) {
            AlertDialog(title = { ModificaryBorrarCorteAcad(seleccion) }, text = {CorteAcademicoContent(seleccion,resultados,editCorte,editPorcentaje) },onDismissRequest = { setDialogVisible(dialogVisible,false) },
                dismissButton = {
                    Button({setSeleccion(seleccion,null)
                        setDialogVisible(dialogVisible,false)}, colors = ButtonDefaults.buttonColors(backgroundColor = GreenLogo, contentColor = Color.White), shape = RoundedCornerShape(0), elevation = ButtonDefaults.elevation(defaultElevation = 10.dp, focusedElevation = 20.dp)) { Text("Cancelar") }
                },
                confirmButton = { Button(
                        {if(getCorteacad(editCorte).trim().isEmpty()){setDialogVisible(dialogVisible,false)}else{
                            // Reached only when editCorte is non-blank after trimming; a blank value
                            // just closes the dialog without sending anything.
                            coroutineScope.launch {
                                // The coroutine is launched before the dialog is hidden and keeps
                                // running after the dialog leaves, because the scope belongs to
                                // Content. Its outcome reaches the user through responseMessage.
                                EditarCorteAcademico(client,ip,seleccion,getEditCorte(editCorte),getEditPorcentaje(editPorcentaje),responseMessage).invoke()
                            }
                            setDialogVisible(dialogVisible,false)
                        }
                        focusManager.clearFocus()},
                        shape = RoundedCornerShape(0),
                        elevation = ButtonDefaults.elevation(defaultElevation = 10.dp, focusedElevation = 20.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = GreenLogo, contentColor = Color.White)) {
                        Text("Actualizar Corte") }
                },
            )
        }
    }
}
