/*
 * Builds the student menu screen: a side drawer of destinations around a scaffold whose body shows
 * a logo, a welcome card and a back button. Each drawer entry goes through drawerItem, which
 * starts closing the drawer and then runs an optional callback and pushes an optional screen. The
 * student screens are built with ObjloginLogin.idInstitucion, so that value must be set before
 * this screen is composed. The "Acerca App" entry only sets the showDialog state, which the
 * scaffold body reads to show the about dialog.
 */
package Pantallas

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import coil3.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Voyager Screen with no constructor state; everything it shows comes from the shared login object
 * and the navigator in scope.
 */
class MenuGestionEstudiante : Screen
{
    // Recomposes whenever showDialog or the drawer state changes, and rebuilds the drawer's screen
    // instances each time.
    @Composable
    override fun Content()
    {

        // Throws if no Voyager Navigator is provided above this screen, so it must be shown inside
        // a Navigator.
        val navigator = LocalNavigator.currentOrThrow

        // The drawer starts closed. The same state object drives the drawer, the top bar's menu
        // button and each entry's close call.
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        // Opening and closing the drawer are suspend calls, so they are launched in this scope,
        // which is tied to this composable.
        val scope = rememberCoroutineScope()

        val ID_INS = ObjloginLogin.idInstitucion

        //about dialog visibility
        var showDialog by remember { mutableStateOf(false) }


        // Drawer content and body share drawerState, so opening from the top bar and closing from
        // an entry act on the same drawer.
        ModalNavigationDrawer(
            drawerContent = {
                ModalDrawerSheet {

                    // The top spacer and padded title push the first entry below the sheet's top
                    // edge.
                    Spacer(modifier = Modifier.height(16.dp))
                    Text("Menú", modifier = Modifier.padding(16.dp),
                        style = MaterialTheme.typography.titleMedium,
                        fontSize = 26.sp,
                        color = Color(0xFF003366),
                        fontWeight = FontWeight.SemiBold
                    )
                    // The divider sets the title apart from the navigable entries below it.
                    Divider()

                    // Passes no screen, so a tap only closes the drawer and sets showDialog to
                    // true without navigating.
                    drawerItem(
                        scope = scope,
                        drawerState = drawerState,
                        navigator = navigator,
                        label = "Acerca App",
                        onClick = { showDialog = true }
                    )
                    // The screen receives the institution id as read from ObjloginLogin during
                    // this composition, not the id at the moment of the tap.
                    drawerItem(
                        scope = scope,
                        drawerState = drawerState,
                        navigator = navigator,
                        label = "Calificaciones",
                        screen = PantallaCalificacionesEst(ObjloginLogin.idInstitucion)
                    )
                    drawerItem(
                        scope = scope,
                        drawerState = drawerState,
                        navigator = navigator,
                        label = "Asistencia",
                        screen = PantallaAsistenciaEst(ObjloginLogin.idInstitucion)
                    )
                    drawerItem(
                        scope = scope,
                        drawerState = drawerState,
                        navigator = navigator,
                        label = "Horario de clase",
                        screen = PantallaHorarioEst(ObjloginLogin.idInstitucion)
                    )
                    drawerItem(
                        scope = scope,
                        drawerState = drawerState,
                        navigator = navigator,
                        label = "Tablero virtual",
                        screen = PantallaTableroEst(ObjloginLogin.idInstitucion)
                    )
                    // Pushes the logout screen on top of the stack like any other entry; nothing
                    // here pops or clears earlier screens.
                    drawerItem(
                        scope = scope,
                        drawerState = drawerState,
                        navigator = navigator,
                        label = "Cerrar sesión",
                        screen = PantallaCerrarSesion()
                    )

                }
            },
            drawerState = drawerState
        )
        {
            // The scaffold is the drawer's main content, and innerPadding keeps the body clear of
            // the top app bar.
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = { Text(text = "AULA MÓVIL", fontWeight = FontWeight.Bold, fontSize = 20.sp) },
                        navigationIcon = {
                            IconButton(
                                onClick = {
                                    scope.launch { drawerState.open()}

                                },
                                content = {
                                    Icon(Icons.Default.Menu,null)
                                }
                            )
                        },
                        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))
                    )
                }
            )
            { innerPadding ->
                val scrollState = rememberScrollState()
                // Modifier order matters here. The background is painted before any padding, so
                // white fills the whole area. innerPadding comes before verticalScroll, so
                // scrolling stays below the bar. The 40 dp top padding comes after the scroll, so
                // it scrolls away with the content.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White)
                        .padding(innerPadding)
                        .verticalScroll(scrollState)
                        .padding(top = 40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                )
                {
                    // The logo loads asynchronously from a remote URL, so the 250 dp size keeps
                    // the layout fixed while it loads or if it fails.
                    AsyncImage(
                        model = "https://escuela.example/logoapp2.jpg",
                        contentDescription = null,
                        modifier = Modifier.size(250.dp)
                    )
                    Spacer(modifier = Modifier.height(70.dp))

                    // The card fills the width minus 8 dp on each side and holds only a fixed
                    // greeting.
                    Card(
                        modifier = Modifier.fillMaxWidth().padding(8.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFE3F2FD)),
                        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
                    ) {
                        // The row is only as wide as its text, so the Center arrangement leaves
                        // the greeting at the card's start edge.
                        Row(
                            horizontalArrangement = Arrangement.Center
                        ) {

                            Text(
                                "Bienvenido",
                                fontWeight = FontWeight.Bold,
                                color = Color.DarkGray,
                                fontSize = 22.sp,

                                )
                        }
                    }

                    Spacer(modifier = Modifier.height(80.dp))

                    // Pops this screen off the Voyager stack and returns to whatever was pushed
                    // before it.
                    Button(
                        onClick = {
                            navigator.pop()
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF003366))
                    ) {
                        Text(
                            "REGRESAR",
                            fontSize = 15.sp,
                            color = Color.White,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                // Declared inside the scaffold content, so the dialog appears over this screen
                // whenever showDialog is true.
                if (showDialog) {
                    // Tapping outside the dialog and pressing OK both reset showDialog to false,
                    // so it can be reopened from the drawer.
                    AlertDialog(onDismissRequest = { showDialog = false },
                        confirmButton = {
                            TextButton(
                                onClick = { showDialog = false },
                                content = {Text("OK")}
                            )
                        },
                        title = { Text("Acerca de Aula móvil:") },
                        text = {
                            Text(" 1- Los datos de las pantallas se alimentan del programa de escritorio" +
                                    "\n\n 2- Puede obtener información acerca de asistencia y calificaciones" +
                                    "\n\n 3- Puede visualizar el tablero virtual"
                            )
                        }

                    )
                }
            }

        }

    }
    // Shared drawer entry. Callers pass a screen to navigate, a callback for a local action, or
    // both. When both are given, the callback runs before the push.
    @Composable
    private fun drawerItem(
        scope: CoroutineScope,
        drawerState: DrawerState,
        navigator: Navigator,
        label: String,
        screen: Screen? = null,
        onClick: (() -> Unit)? = null
    )
    {
        // selected is always false, so no entry is highlighted. The tap handler launches the
        // drawer's close animation without waiting for it, then runs onClick and pushes the screen
        // immediately. For example, tapping "Asistencia" starts the close and pushes
        // PantallaAsistenciaEst at once.
        NavigationDrawerItem(
            label = {
                Text(
                    text = label,
                    style = TextStyle(
                        color = Color(0xFF003366),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold
                    )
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
