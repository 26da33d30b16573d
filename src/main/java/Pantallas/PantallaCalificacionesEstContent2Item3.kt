package Pantallas

import androidx.compose.material3.ButtonKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState

/**
 * Confirm button shown inside the dialog composed by PantallaCalificacionesEstContent2. Its click
 * writes false to mostrarDialogo through contentLambda8.
 */
internal class PantallaCalificacionesEstContent2Item3(
    private val mostrarDialogo: MutableState<Boolean>
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {

        // Without changed parameters and with skipping allowed, the button keeps its previous
        // composition.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()

            return
        }

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                1713497773, changed, -1,
                "Pantallas.PantallaCalificacionesEst.Content.<anonymous>.<anonymous> (PantallaCalificacionesEst.kt:225)"
            )
        }

        composer.startReplaceGroup(5004770)
        val state = mostrarDialogo
        var onClick: Any? = composer.rememberedValue()

        // Composer.Empty means first composition at this position. The handler is built once here
        // and reused on every later recomposition.
        if (onClick === Composer.Empty) {

            // Closes the dialog
            onClick = {
                PantallaCalificacionesEst.contentLambda8(state, false)
                Unit
            }
            composer.updateRememberedValue(onClick)
        }

        composer.endReplaceGroup()

        ButtonKt.TextButton(
            onClick = onClick as () -> Unit,
            modifier = null,
            enabled = false,
            shape = null,
            colors = null,
            elevation = null,
            border = null,
            contentPadding = null,
            interactionSource = null,
            content = ComposableSingletonsPantallaCalificacionesEstKt.lambda667757142,
            composer,
            805306374,
            510
        )

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    }
}
