/*
 * Shows the academic periods (cortes) a teacher has in one institution, and lets the teacher
 * create, list and edit them. Content remembers the list, the form values, the selected id, edit
 * mode and a dialog flag. It passes them, together with this screen object, to
 * PantallaNvoCorteAcademicoContent2 and applies the function that returns to the Scaffold padding.
 */
package Pantallas

import Dir_ip.DirIp
import Dir_ip.Url

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import io.ktor.client.HttpClient

/** Crea, lista y edita los cortes académicos del docente en la institución idInstitucion. */
class PantallaNvoCorteAcademico(val idInstitucion: String) : Screen {
    /**
     * Read once, when the screen object is constructed, not on each composition.
     */
    val docuprofe = ObjloginLogin.documento

    /**
     * The opt-in covers the experimental Material3 TopAppBar API used below.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        // Computed once per screen; request URLs are built from this base.
        val ip = remember { Url(DirIp()).obtenerIP() }
        val client = remember { HttpClient() }
        val modoEditar = remember { mutableStateOf(false) }
        // Null until a corte is chosen.
        val idSeleccionado = remember { mutableStateOf<String?>(null) }
        val listaCorteacad = remember { mutableStateOf<List<Map<String, String>>>(emptyList()) }
        val corteacad = remember { mutableStateOf("") }
        val porcentaje = remember { mutableStateOf("") }
        val responseMessage = remember { mutableStateOf("") }
        val mostrarDialogo = remember { mutableStateOf(false) }
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Cortes Académicos", color = Color.White) },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
                )
            }
        ) {
            // Scaffold's content lambda has no receiver, so this is the PantallaNvoCorteAcademico
            // instance, which gives the callee access to idInstitucion and docuprofe.
            PantallaNvoCorteAcademicoContent2(
                scope, client, this, docuprofe, navigator, modoEditar, idSeleccionado, listaCorteacad,
                corteacad, porcentaje, responseMessage, ip, mostrarDialogo
            )(it)
        }
    }
}
