/*
 * Shows the administrators' home screen as a Voyager screen wrapped in a modal navigation drawer.
 * One drawer state is shared by the drawer and the top bar: the menu icon opens the drawer, and
 * each drawer entry closes it and pushes another screen onto the navigator. Opening and closing
 * are suspend calls, so they run in coroutines from scopes remembered in the composition. The body
 * itself holds only a heading.
 */
package Pantallas

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Divider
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
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.launch

/**
 * Voyager renders this screen by calling Content, which reads the navigator from the composition.
 */
class Amdprofe : Screen {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // Throws if no Voyager Navigator is provided above this screen, so it must be shown from
        // inside a Navigator.
        val navigator = LocalNavigator.currentOrThrow
        // Starts closed. The drawer reads this state, and the top bar button changes it, which is
        // how the two stay in step.
        val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
        // Remembered scopes are tied to this composition, so a running open or close animation is
        // cancelled when the screen leaves it.
        val coroutineScope = rememberCoroutineScope()
        // Used only by the drawer items, while the scope above is used only by the top bar button.
        val drawerCoroutineScope = rememberCoroutineScope()

        ModalNavigationDrawer(
            drawerContent = {
                ModalDrawerSheet {
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = "Menú",
                        modifier = Modifier.padding(16.dp),
                        color = Color(0xFF003366),
                        fontSize = 26.sp,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Divider()

                    // launch returns at once, so the push runs without waiting for the close
                    // animation to finish. Selected is always false, so no entry is ever shown as
                    // current.
                    NavigationDrawerItem(
                        label = { Text("Datos Personales") },
                        selected = false,
                        onClick = {
                            drawerCoroutineScope.launch { drawerState.close() }
                            navigator.push(PantallaPerfil())
                        }
                    )

                    NavigationDrawerItem(
                        label = { Text("Gestion de la App") },
                        selected = false,
                        onClick = {
                            drawerCoroutineScope.launch { drawerState.close() }
                            navigator.push(PantallaGestionApp())
                        }
                    )

                    NavigationDrawerItem(
                        label = { Text("Gestion Academica") },
                        selected = false,
                        onClick = {
                            drawerCoroutineScope.launch { drawerState.close() }
                            navigator.push(PantallaGestionAcademica())
                        }
                    )

                    NavigationDrawerItem(
                        label = { Text("Acerca de la App") },
                        selected = false,
                        onClick = {
                            drawerCoroutineScope.launch { drawerState.close() }
                            navigator.push(PantallaAcercaApp())
                        }
                    )

                    // Like the other entries, this pushes onto the stack rather than replacing it,
                    // so this screen stays beneath the new one.
                    NavigationDrawerItem(
                        label = { Text("Cerrar sesión") },
                        selected = false,
                        onClick = {
                            drawerCoroutineScope.launch { drawerState.close() }
                            navigator.push(PantallaCerrarSesion())
                        }
                    )
                }
            },
            drawerState = drawerState
        ) {
            // The Scaffold's content padding is applied before the extra 16 dp, which keeps the
            // column below the top app bar.
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = {
                            Text(
                                "Administradores",
                                fontWeight = FontWeight.SemiBold,
                                color = Color.White
                            )
                        },
                        navigationIcon = {
                            IconButton(onClick = {
                                coroutineScope.launch { drawerState.open() }
                            }) {
                                // The content description gives screen readers a label for this
                                // icon-only button.
                                Icon(
                                    imageVector = Icons.Filled.Menu,
                                    contentDescription = "Menú",
                                    tint = Color.White
                                )
                            }
                        },
                        colors = TopAppBarDefaults.topAppBarColors(
                            containerColor = Color(0xFF003366)
                        )
                    )
                }
            ) { it ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(it)
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Centred horizontally by the column, with a 24 dp spacer below it.
                    Text("Opciones del Administrador", fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(24.dp))
                }
            }
        }
    }
}
