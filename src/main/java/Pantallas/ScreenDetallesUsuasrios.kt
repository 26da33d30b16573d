/*
 * Shows a profile screen with the signed-in user's name, codigo and documento, all read from
 * ObjloginLogin, under an AppTopBar titled "Perfil".
 */
package Pantallas

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

/** The signed-in user's details, opened from the "Perfil" icon of the attendance top bar. */
class ScreenDetallesUsuasrios(private val id: Int) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        Scaffold(
            topBar = { AppTopBar("Perfil", navigator) }
        ) { padding ->
            Column(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
                // Read from ObjloginLogin on each composition, so the screen shows whatever that
                // object holds at the moment it is drawn.
                Text(ObjloginLogin.nombreContacto, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                // The labels "Código:" and "Documento:" are prefixed to the raw values, with no
                // formatting.
                Text("Código: ${ObjloginLogin.codigo}")
                Text("Documento: ${ObjloginLogin.documento}")
            }
        }
    }
}
