/*
 * Renders the main menu as a Voyager screen: a modal navigation drawer wraps a scaffold, and the
 * scaffold's top bar button opens the drawer. The scrolling body shows a remotely loaded logo, a
 * card and a button that pushes the institution list. Every drawer entry goes through the private
 * DrawerItem helper, which closes the drawer and then runs a callback, pushes a screen onto the
 * shared navigator, or both. The only local state is the drawer state and a boolean flag. The
 * "Acerca de la App" entry sets that flag to show an about dialog, and the dialog's OK button or
 * dismiss request clears it.
 */
package Pantallas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import coil3.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MamdSistema : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws if no Navigator is provided above this screen, so the screen must
        // be shown inside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        // Opening and closing the drawer are suspend calls, so click handlers launch them in this
        // scope. The scope is tied to this composition and is cancelled when Content leaves it.
        val scope = rememberCoroutineScope()
        val showDialog = remember { mutableStateOf(false) }

        ModalNavigationDrawer(
            drawerContent = {
                ModalDrawerSheet {
                    Spacer(Modifier.height(16.dp))
                    Text("Menú", modifier = Modifier.padding(16.dp), color = Color(0xFF003366), fontSize = 26.sp, fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Divider()
                    // The target screens are created as arguments on every recomposition. The
                    // profile screen receives ObjloginLogin.documento as it reads at composition
                    // time, not at the moment of the click.
                    DrawerItem(scope, drawerState, navigator, "Mi Perfil", EditarPerfilProfe(ObjloginLogin.documento))
                    DrawerItem(scope, drawerState, navigator, "Admin App", PantallaAmdapp())
                    DrawerItem(scope, drawerState, navigator, "Crear Nva. Institución", PantallaNvaInstitucion())
                    DrawerItem(scope, drawerState, navigator, "Mantenimiento App", Plantilla())
                    // The trailing lambda binds to the onClick parameter and leaves screen null.
                    // This entry therefore only raises the about dialog and navigates nowhere.
                    DrawerItem(scope, drawerState, navigator, "Acerca de la App"
                    ) { showDialog.value = true }
                    // Like the other entries, this one only pushes PantallaCerrarSesion, and the
                    // current screen stays on the stack beneath it.
                    DrawerItem(scope, drawerState, navigator, "Cerrar sesión", PantallaCerrarSesion())
                }
            },
            drawerState = drawerState
        ) {
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = {

                        },
                        navigationIcon = {
                            IconButton(onClick = {
                                scope.launch { drawerState.open() }
                            }) {
                                Icon(Icons.Default.MoreVert, contentDescription = "Menú")
                            }
                        },
                        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
                    )
                }
            ) { innerPadding ->
                val scrollState = rememberScrollState()
                // Modifier order matters here. The background is applied before innerPadding, so
                // it fills the area behind the top bar. innerPadding keeps the content clear of
                // the bar. The extra 40 dp top padding comes after verticalScroll, so it lies
                // inside the scrolling content and scrolls with it rather than staying fixed.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White)
                        .padding(innerPadding)
                        .verticalScroll(scrollState)
                        .padding(top = 40.dp), // <-- mueve el contenido hacia abajo
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Logo grande
                    AsyncImage(
                        model = "https://app-host.example/apiaulamovil/logoapp2.jpg",
                        contentDescription = null,
                        modifier = Modifier.size(250.dp)

                    )
                    Spacer(modifier = Modifier.height(70.dp))

                    // Card de contenido
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFE3F2FD)), // fondo claro
                        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
                    ) {

                    }
                    Spacer(modifier = Modifier.height(80.dp))

                    // Botón
                    Button(
                        onClick = {
                            navigator.push(ListaInstitucion())
                        },

                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF003366))
                    ) {
                        Text("Ver instituciones")
                    }
                }
                // AlertDialog is shown in its own dialog window, so placing it after the Column
                // does not change the layout. Both the OK button and onDismissRequest reset the
                // flag. Without that reset, the dialog would stay up on every recomposition.
                if (showDialog.value) {
                    AlertDialog(
                        onDismissRequest = { showDialog.value = false },
                        confirmButton = {
                            TextButton(onClick = { showDialog.value = false }) {
                                Text("OK")
                            }
                        },
                        title = {
                            Text("Acerca de la App")
                        },
                        text = {
                            Text("Aplicación para docentes.")
                        }
                    )
                }
            }
        }
    }

    /**
     * Either screen or onClick may be supplied, and both default to null. On click, closing the
     * drawer is only launched, so the callback and the push run at once without waiting for the
     * close animation. If both are given, the callback runs before the push. Because selected is
     * always false, no entry is ever highlighted.
     */
    @Composable
    private fun DrawerItem(
        scope: CoroutineScope,
        drawerState: DrawerState,
        navigator: Navigator,
        label: String,
        screen: Screen? = null,
        onClick: (() -> Unit)? = null
    ) {
        NavigationDrawerItem(
            label = {
                Text(
                    label,
                    style = TextStyle(color = Color(0xFF003366), fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                )
            },
            selected = false,
            onClick = {
                scope.launch { drawerState.close() }
                onClick?.invoke()
                screen?.let { navigator.push(it) }
            }
        )
    }
}
