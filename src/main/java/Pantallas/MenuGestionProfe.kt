/*
 * Builds a screen made of a modal side drawer wrapped around a scaffold whose top bar opens the
 * drawer, and whose scrolling body shows a logo, a card with the logged-in contact's name and two
 * group values, and a button that pops back. The drawer state and a coroutine scope are created in
 * Content and shared: the menu icon launches the drawer's open, and each drawer entry launches its
 * close before running its own action. Entries either push a screen onto the navigator or, for the
 * about entry, set a remembered flag that shows an alert dialog until it is dismissed.
 */
package Pantallas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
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
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import coil3.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Voyager screen with no constructor state; everything it shows comes from its composable state or
 * from ObjloginLogin, grupoDecimoPrimero, grupoDecimoSegundo and Constantes, which are read each
 * time Content composes.
 */
class MenuGestionProfe : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws if no Voyager Navigator is present in the composition, so this
        // screen must be shown from inside a Navigator.
        val navigator = cafe.adriel.voyager.navigator.LocalNavigator.currentOrThrow
        // The drawer starts closed; the same state object is opened by the menu icon and closed by
        // every drawer entry.
        val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
        // open and close on DrawerState are suspending, so click handlers need this scope, which
        // is tied to this composition and cancelled when it leaves.
        val scope = rememberCoroutineScope()
        // The "Acerca App" entry sets this to true; the dialog's OK button and its dismiss request
        // set it back to false. It resets to false if the screen leaves composition.
        var showDialog by remember { mutableStateOf(false) } // Estado para el cuadro de diálogo

        // The drawer wraps the whole Scaffold, so when open it overlays both the top bar and the
        // body.
        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = {
                ModalDrawerSheet {
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = "Menú",
                        modifier = Modifier.padding(16.dp),
                        style = MaterialTheme.typography.titleMedium,
                        fontSize = 26.sp,
                        color = Color(0xFF003366),
                        fontWeight = FontWeight.SemiBold
                    )
                    Divider()

                    // This entry passes no screen, so a tap only closes the drawer and shows the
                    // about dialog, with no navigation.
                    drawerItem(scope, drawerState, navigator, "Acerca App") { showDialog = true }
                    // Each destination screen is constructed here while the drawer content
                    // composes, not at tap time, so idInstitucion is read at composition and the
                    // tap pushes that already built instance.
                    drawerItem(scope, drawerState, navigator, "Admón Académica", MenuAdmonAcademica(ObjloginLogin.idInstitucion))
                    drawerItem(scope, drawerState, navigator, "Calificaciones", PantallaCalificaciones(ObjloginLogin.idInstitucion))
                    drawerItem(scope, drawerState, navigator, "Asistencia", PantallaAsistencia(ObjloginLogin.idInstitucion))
                    drawerItem(scope, drawerState, navigator, "Horario de clase", PantallaHorario(ObjloginLogin.idInstitucion))
                    drawerItem(scope, drawerState, navigator, "Tablero virtual", PantallaTablero(ObjloginLogin.idInstitucion))
                    // Logging out is also just a push; the current screen stays below it on the
                    // navigator stack.
                    drawerItem(scope, drawerState, navigator, "Cerrar sesión", PantallaCerrarSesion())
                }
            }
        ) {
            // innerPadding is applied before verticalScroll so the scroll area starts below the
            // top bar, while the 40 dp top padding comes after it and therefore scrolls away with
            // the content.
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = {},
                        navigationIcon = {
                            IconButton(onClick = {
                                scope.launch {
                                    // launch returns at once, so the click handler does not wait
                                    // for the opening animation to finish.
                                    drawerState.open()
                                }
                            }) {
                                // The icon's content description gives accessibility services a
                                // label for the menu button.
                                Icon(Icons.Default.Menu, contentDescription = "Abrir menú")
                            }
                        },
                        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF003366))


                    )
                }
            ) { innerPadding ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White)
                        .padding(innerPadding)
                        .verticalScroll(rememberScrollState())
                        .padding(top = 40.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Logo
                    AsyncImage(
                        model = "https://app.example/api/logoapp2.jpg",
                        contentDescription = null,
                        modifier = Modifier.size(250.dp)
                    )

                    // Fixed gaps such as this 70 dp one and the 80 dp one below push the content
                    // past the screen height on small devices, which is why the column scrolls.
                    Spacer(modifier = Modifier.height(70.dp))

                    // Card de FD
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFE3F2FD)),
                        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
                    ) {
                        // The card holds a header row, a divider, then an inner column with the
                        // contact name and the two group lines.
                        Column(
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.fillMaxWidth()
                                    .padding(start = 20.dp, bottom = 20.dp)
                            ) {
                                Text(
                                    text = "FD",
                                    fontSize = 26.sp,
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.padding(end = 8.dp)
                                )
                            }

                            // DarkDivider is defined elsewhere in this package.
                            DarkDivider()

                            Column(
                                modifier = Modifier.padding(16.dp),
                            ) {
                                // The name is read from ObjloginLogin when this composes, so the
                                // text changes only if this part recomposes.
                                Text(
                                    "🔹${ObjloginLogin.nombreContacto}",
                                    color = Color(0xFF3A3A3A),
                                    fontWeight = FontWeight.Medium,
                                    fontSize = 23.sp,
                                    modifier = Modifier.padding(bottom = 8.dp)
                                )
                                Spacer(modifier = Modifier.width(5.dp))
                                // grupoDecimoPrimero and grupoDecimoSegundo are interpolated into
                                // the text with their string form.
                                Text(
                                    "📖Décimos Primero: $grupoDecimoPrimero",
                                    color = Color.Black,
                                    fontSize = 20.sp
                                )
                                Spacer(modifier = Modifier.width(5.dp))
                                Text(
                                    "📖Décimos Segundo:$grupoDecimoSegundo",
                                    color = Color.Black,
                                    fontSize = 20.sp
                                )
                            }
                        }
                    }

                    // An 80 dp gap separates the card from the back button.
                    Spacer(modifier = Modifier.height(80.dp))

                    // Botón
                    Button(
                        onClick = { navigator.pop() },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF003366)
                        )

                    ) {
                        // The button pops the top screen of the Voyager stack, returning to
                        // whatever screen pushed this one.
                        Text(
                            "Regresar",
                            color = Color.White,
                            fontWeight = FontWeight.Bold)
                    }
                }

                // The dialog is composed inside the scaffold body only while the flag is true;
                // showing it again needs another tap on the about entry.
                if (showDialog) {
                    // Tapping outside or pressing back calls onDismissRequest, which hides the
                    // dialog the same way as the OK button.
                    AlertDialog(
                        onDismissRequest = { showDialog = false },
                        confirmButton = {
                            TextButton(onClick = { showDialog = false }) {
                                // OK has no other effect than clearing the flag.
                                Text("OK")
                            }
                        },
                        title = {
                            Text(
                                "Historial",
                                color = Color(0xFF3A3A3A),
                                fontWeight = FontWeight.SemiBold,
                                fontSize = 20.sp
                            )
                        },
                        text = {
                            Text(
                                "Desarrollada solo para aplicación Demo, por la firma ${Constantes.NOMBRE_FIRMA}.\n" +
                                        "${Constantes.VERSION_APP}",
                                color = Color.Black,
                                fontSize = 17.sp,
                            )
                        }
                    )
                }
            }
        }
    }

    /**
     * Draws one drawer entry that is never shown as selected; a tap launches the drawer close,
     * then runs the optional callback and, if a screen was given, pushes it. Because close is
     * launched rather than awaited, the callback and the push happen while the drawer is still
     * animating shut. With both arguments null the tap only closes the drawer; with both set, the
     * callback runs before the push.
     */
    @Composable
    private fun drawerItem(
        scope: CoroutineScope,
        drawerState: DrawerState,
        navigator: Navigator,
        label: String,
        screen: Screen? =null,
        onClick: (() -> Unit)? = null
    ) {
        // Every entry uses the same dark blue 20 sp semibold label style, matching the top bar
        // colour.
        NavigationDrawerItem(
            label = {
                Text(
                    label,
                    style = TextStyle(color = Color(0xFF003366),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold)

                )
            },
            selected = false,
            onClick = {
                scope.launch {
                    // close is suspending, so it runs in the shared scope while the lines after
                    // the launch block continue immediately.
                    drawerState.close()
                }
                onClick?.invoke()
                screen?.let { navigator.push(it) }
            }
        )
    }
}
