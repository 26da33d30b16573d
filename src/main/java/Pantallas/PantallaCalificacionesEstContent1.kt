package Pantallas

import androidx.compose.material3.AppBarKt
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.graphics.ColorKt
import cafe.adriel.voyager.navigator.Navigator

/**
 * Top bar content for the grades screen. It holds the shared menu and dialog state only to hand it
 * to the navigation-icon lambda.
 */
internal class PantallaCalificacionesEstContent1(

    private val menuExpanded: MutableState<Boolean>,
    private val opcionesMenu: List<PantallaCalificacionesEst.OpcionMenu>,
    private val navigator: Navigator,
    private val mostrarDialogo: MutableState<Boolean>
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {

        // When the caller reports no changed parameters and the composer allows skipping,
        // composition is skipped and the top bar stays as last composed.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()

            return
        }

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1757485013, changed, -1, "Pantallas.PantallaCalificacionesEst.Content.<anonymous> (PantallaCalificacionesEst.kt:67)")
        }

        // The navigation icon lambda is remembered, and it captures the menu state, options,
        // navigator and dialog flag. The bar's container colour is fixed, and its other colours
        // keep their defaults.
        AppBarKt.TopAppBar_GHTll3U(
            title = ComposableSingletonsPantallaCalificacionesEstKt.lambda585845359,
            modifier = null,
            navigationIcon = ComposableLambdaKt.rememberComposableLambda(395109455, true, PantallaCalificacionesEstContent11(menuExpanded = menuExpanded, opcionesMenu = opcionesMenu, navigator = navigator, mostrarDialogo = mostrarDialogo), composer, 54) as Function2<Composer, Int, Unit>,
            actions = null,
            expandedHeight = 0.0f,
            windowInsets = null,
            colors = TopAppBarDefaults.topAppBarColors_zjMxDiM(ColorKt.Color(0xFF003366L), 0L, 0L, 0L, 0L, composer, TopAppBarDefaults.`$stable` shl 15 or 6, 30),
            scrollBehavior = null,
            composer,
            390,
            186
        )

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    }
}
