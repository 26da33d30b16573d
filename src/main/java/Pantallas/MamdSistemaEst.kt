/*
 * Builds a student home screen with Compose and Voyager, made of a modal navigation drawer wrapped
 * around a scaffold that holds a top bar, a logo, a card and a button that opens the institutions
 * list. Content creates the drawer state, a coroutine scope and the navigator, then passes them to
 * drawerItem for each menu entry. Each entry closes the drawer and then runs a callback, pushes a
 * screen, or both. One entry sets a remembered flag that makes an about dialog appear in the
 * scaffold body until the user dismisses it.
 */
package Pantallas

import androidx.compose.foundation.background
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
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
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
 * A Voyager Screen whose whole UI comes from Content. It keeps no fields, so every value below is
 * rebuilt or remembered inside composition.
 */
class MamdSistemaEst: Screen {
    @Composable
    @OptIn(ExperimentalMaterial3Api::class)
    override fun Content() {
        // Read from ObjloginLogin each time Content recomposes, and passed to the profile screen
        // built for the drawer.
        val codigo = ObjloginLogin.codigo
        // currentOrThrow throws if no Navigator is provided above this screen, so the screen must
        // be shown inside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow
        // The drawer starts closed. Its open and close calls are suspend functions, which is why
        // the scope below is needed.
        val state = rememberDrawerState(DrawerValue.Closed)
        // This scope is tied to the composition and is cancelled when the screen leaves it, which
        // also cancels any drawer animation still running.
        val scope = rememberCoroutineScope()
        // Set to true only by the "Acerca de la App" drawer entry, and set back to false by either
        // way of closing the dialog.
        var showDialog by remember { mutableStateOf(false) }

        ModalNavigationDrawer(
            drawerContent = {
                ModalDrawerSheet {
                    Spacer(Modifier.height(16.dp))
                    Text(
                        "Menú",
                        modifier = Modifier.padding(16.dp),
                        color = Color(0xFF003366),
                        fontSize = 26.sp,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Divider()
                    // EditarPerfilEst is constructed on every recomposition of the drawer, but it
                    // is pushed only when this entry is clicked.
                    drawerItem(scope, state, navigator, "Mi Perfil", EditarPerfilEst(codigo))
                    // This entry passes no screen, so a click only closes the drawer and sets the
                    // dialog flag.
                    drawerItem(scope, state, navigator, "Acerca de la App") {
                        showDialog = true
                    }
                    drawerItem(scope, state, navigator, "Cerrar sesión", PantallaCerrarSesion())
                }
            },
            drawerState = state,
            content = {
                Scaffold(
                    topBar = {
                        TopAppBar(
                            title = {
                                Text("Inicio", color = Color.White)
                            },
                            navigationIcon = {
                                IconButton(onClick = {
                                    scope.launch { state.open() }
                                }) {
                                    // The Menu icon button launches state.open() in the scope,
                                    // because the click handler itself cannot suspend.
                                    Icon(Icons.Default.Menu, contentDescription = "Menú", tint = Color.White)
                                }
                            },
                            colors = TopAppBarDefaults.topAppBarColors(
                                containerColor = Color(0xFF003366)
                            )
                        )
                    },
                    content = { innerPadding ->
                        val scrollState = rememberScrollState()
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color.White)
                                .padding(innerPadding)
                                .verticalScroll(scrollState)
                                .padding(top = 40.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The image loads asynchronously through Coil. It stays blank if
                            // loading fails and has no content description for accessibility.
                            AsyncImage(
                                model = "https://assets.example/logoapp2.jpg",
                                contentDescription = null,
                                modifier = Modifier.size(250.dp)
                            )
                            Spacer(Modifier.height(70.dp))
                            // The card has no children, so it draws only an empty tinted, raised
                            // strip across the width.
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(8.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = Color(0xFFE3F2FD)
                                ),
                                elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
                            ) {
                                // Si es necesario poner contenido dentro del Card
                            }
                            Spacer(Modifier.height(80.dp))
                            // push adds the institutions list on top of this screen, so going back
                            // returns here.
                            Button(
                                onClick = {
                                    navigator.push(ListaInstitucionEst())
                                },
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color(0xFF003366)
                                )
                            ) {
                                // Contenido del botón (texto)
                                Text("Ver instituciones", color = Color.White)
                            }
                        }
                        if (showDialog) {
                            // The dialog is drawn from the scaffold body whenever showDialog is
                            // true. Tapping outside it (onDismissRequest) and pressing Cerrar both
                            // clear the flag, and that removes it on the next recomposition.
                            AlertDialog(
                                onDismissRequest = { showDialog = false },
                                confirmButton = {
                                    TextButton(onClick = { showDialog = false }) {
                                        Text("Cerrar")
                                    }
                                },
                                title = {
                                    Text("Acerca de la App")
                                },
                                text = {
                                    Text("Aplicación para estudiantes.")
                                }
                            )
                        }
                    }
                )
            }
        )
    }

    /**
     * Shared drawer entry. When it is clicked, it launches the drawer close, then runs onClick if
     * one is given, then pushes screen if one is given. Because the close runs in a launched
     * coroutine, the callback and the push happen right away without waiting for the close
     * animation to finish. If both optional arguments are null, a click only closes the drawer. If
     * both are given, both run in that order.
     */
    @Composable
    private fun drawerItem(scope: CoroutineScope, state: DrawerState, navigator: Navigator, label: String, screen: Screen? = null, onClick: (() -> Unit)? = null) {
        // selected is always false, so no entry is ever highlighted as the current destination.
        NavigationDrawerItem(
            label = {
                Text(
                    label,
                    style = TextStyle(
                        color = Color(0xFF003366),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold));
            },
            selected = false,
            onClick = {
                scope.launch { state.close() }
                onClick?.invoke()
                screen?.let { navigator.push(it) } })
    }
}
