/*
 * Wraps the Material 3 SnackbarHost so snackbars posted to the given state appear.
 */
package Pantallas

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

@Composable
fun BarraSnackbar(snackbarHostState: SnackbarHostState) {
    SnackbarHost(hostState = snackbarHostState)
}
