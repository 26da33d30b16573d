package Pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.AndroidAlertDialog_androidKt
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonKt
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CardElevation
import androidx.compose.material3.CardKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnitKt
import cafe.adriel.voyager.navigator.Navigator

internal class PantallaCalificacionesEstContent2(
    private val navigator: Navigator,
    private val est: PantallaCalificacionesEst,
    private val mostrarDialogo: MutableState<Boolean>
) : Function3<PaddingValues, Composer, Int, Unit> {

    override fun invoke(paddingValues: PaddingValues, composer: Composer, changed: Int) {

        var flags = changed
        // If the caller gave no change information for paddingValues, the composer compares it
        // itself. A result of 4 marks it changed and 2 marks it unchanged.
        if ((flags and 6) == 0) {
            flags = flags or if (composer.changed(paddingValues)) 4 else 2
        }
        // The body is skipped only when paddingValues is unchanged and the composer allows it;
        // otherwise the whole column recomposes.
        if ((flags and 19) == 18 && composer.skipping) {
            composer.skipToGroupEnd()

            return
        }

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-387849568, flags, -1, "Pantallas.PantallaCalificacionesEst.Content.<anonymous> (PantallaCalificacionesEst.kt:116)")
        }

        // The column fills the screen, is inset by the padding passed in, and then gets 16 dp more
        // on every side.
        val modifier = PaddingKt.padding(SizeKt.`fillMaxSize$default`(Modifier, 0.0f, 1, null), paddingValues)
        val spacing = 16f
        val columnModifier = PaddingKt.padding_3ABfNKs(modifier, Dp.constructor_impl(spacing))

        // Column
        ComposerKt.sourceInformationMarkerStart(composer, -483455358,
            "CC(Column)P(2,3,1)87@4442L61,88@4508L133:Column.kt#2w3rfo")
        val columnPolicy: MeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
        ComposerKt.sourceInformationMarkerStart(composer, -1323940314,
            "CC(Layout)P(!1,2)79@3206L23,82@3357L359:Layout.kt#80mrfh")
        val columnKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
        val columnLocals: CompositionLocalMap = composer.currentCompositionLocalMap
        val columnMaterialized = ComposedModifierKt.materializeModifier(composer, columnModifier)
        val columnConstructor = ComposeUiNode.Constructor
        ComposerKt.sourceInformationMarkerStart(composer, -692256719,
            "CC(ReusableComposeNode)P(1,2)355@14017L9:Composables.kt#9igjgp")
        // Emitting a layout node requires the UI applier; any other applier ends in
        // invalidApplier.
        if (composer.applier !is Applier<*>) {
            ComposablesKt.invalidApplier()
        }
        composer.startReusableNode()
        // On first composition a new layout node is created; afterwards the node already in this
        // slot is reused.
        if (composer.inserting) {
            composer.createNode(columnConstructor)
        } else {
            composer.useNode()
        }
        val columnUpdater = Updater.constructor_impl(composer)
        Updater.set_impl_2(columnUpdater, columnPolicy, ComposeUiNode.SetMeasurePolicy)
        Updater.set_impl_2(columnUpdater, columnLocals, ComposeUiNode.SetResolvedCompositionLocals)
        val setColumnKeyHash = ComposeUiNode.SetCompositeKeyHash
        // The key hash is written to the node only when the node is new or the hash differs, so
        // unchanged recompositions skip the write.
        if (columnUpdater.inserting || columnUpdater.rememberedValue() != columnKeyHash) {
            columnUpdater.updateRememberedValue(columnKeyHash)
            columnUpdater.apply(columnKeyHash, setColumnKeyHash)
        }
        Updater.set_impl_2(columnUpdater, columnMaterialized, ComposeUiNode.SetModifier)
        ComposerKt.sourceInformationMarkerStart(composer, -384672921, "C89@4556L9:Column.kt#2w3rfo")
        val columnScope: ColumnScope = ColumnScopeInstance

        // Title box
        val boxModifier = SizeKt.`fillMaxWidth$default`(Modifier, 0.0f, 1, null)
        val center = Alignment.Center
        ComposerKt.sourceInformationMarkerStart(composer, 733328855, "CC(Box)P(2,1,3)71@3423L130:Box.kt#2w3rfo")
        // Center alignment in a full-width box puts the title in the horizontal middle.
        val boxPolicy: MeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(center, false)
        ComposerKt.sourceInformationMarkerStart(composer, -1323940314,
            "CC(Layout)P(!1,2)79@3206L23,82@3357L359:Layout.kt#80mrfh")
        val boxKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
        val boxLocals: CompositionLocalMap = composer.currentCompositionLocalMap
        val boxMaterialized = ComposedModifierKt.materializeModifier(composer, boxModifier)
        val boxConstructor = ComposeUiNode.Constructor
        ComposerKt.sourceInformationMarkerStart(composer, -692256719,
            "CC(ReusableComposeNode)P(1,2)355@14017L9:Composables.kt#9igjgp")
        if (composer.applier !is Applier<*>) {
            ComposablesKt.invalidApplier()
        }
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(boxConstructor)
        } else {
            composer.useNode()
        }
        val boxUpdater = Updater.constructor_impl(composer)
        Updater.set_impl_2(boxUpdater, boxPolicy, ComposeUiNode.SetMeasurePolicy)
        Updater.set_impl_2(boxUpdater, boxLocals, ComposeUiNode.SetResolvedCompositionLocals)
        val setBoxKeyHash = ComposeUiNode.SetCompositeKeyHash
        if (boxUpdater.inserting || boxUpdater.rememberedValue() != boxKeyHash) {
            boxUpdater.updateRememberedValue(boxKeyHash)
            boxUpdater.apply(boxKeyHash, setBoxKeyHash)
        }
        Updater.set_impl_2(boxUpdater, boxMaterialized, ComposeUiNode.SetModifier)
        ComposerKt.sourceInformationMarkerStart(composer, -2146730711, "C72@3468L9:Box.kt#2w3rfo")
        val boxScope: BoxScope = BoxScopeInstance
        val titleSize = TextUnitKt.getSp(28)
        val bold = FontWeight.Bold
        val italic = FontStyle.Companion.getItalic___LCdwA()
        val blue = Color.Companion.getBlue_0d7_KjU()
        TextKt.Text__4IGK_g("Calificaciones", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
            null,
            TextStyle(blue, titleSize, bold, FontStyle.box_impl(italic), null, null, null, 0L,
                null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777200, null),
            composer, 6, 0, 65534)
        // These close, in reverse order, the Box content, node, Layout and Box markers opened
        // above; endNode pairs with the box's startReusableNode.
        ComposerKt.sourceInformationMarkerEnd(composer)
        composer.endNode()
        ComposerKt.sourceInformationMarkerEnd(composer)
        ComposerKt.sourceInformationMarkerEnd(composer)
        ComposerKt.sourceInformationMarkerEnd(composer)

        // Two 16 dp spacers leave a 32 dp gap between the title and the first button.
        SpacerKt.Spacer(SizeKt.height_3ABfNKs(Modifier, Dp.constructor_impl(spacing)), composer, 6)
        SpacerKt.Spacer(SizeKt.height_3ABfNKs(Modifier, Dp.constructor_impl(spacing)), composer, 6)

        // Button that opens the subject list
        composer.startReplaceGroup(-1633490746)
        // The click lambda is rebuilt whenever the navigator instance or est changes. This keeps
        // an earlier lambda from pushing with an outdated navigator or est.idInstitucion.
        val dependenciesChanged = composer.changedInstance(navigator) or composer.changed(est)
        var onVerClick: Any? = composer.rememberedValue()
        if (dependenciesChanged || onVerClick === Composer.Empty) {
            onVerClick = {
                navigator.push(PantallaListaAsignatCalificacionEst1(est.idInstitucion))
            }
            composer.updateRememberedValue(onVerClick)
        }
        composer.endReplaceGroup()
        // This button is 70 % of the column width and centred. For a 360 dp column that is 252 dp.
        ButtonKt.Button(onVerClick as () -> Unit,
            SizeKt.fillMaxWidth(columnScope.align(Modifier, Alignment.CenterHorizontally), 0.7f), false, null,
            ButtonDefaults.buttonColors_ro_MJ88(ColorKt.Color(0xFF1565C0L), 0L, 0L, 0L, composer,
                ButtonDefaults.`$stable` shl 12 or 6, 14), null, null, null, null,
            ComposableSingletonsPantallaCalificacionesEstKt.lambda2009901958,
            composer, 805306368, 492)

        val largeSpacing = 24f
        // Two 24 dp spacers leave 48 dp before the info card.
        SpacerKt.Spacer(SizeKt.height_3ABfNKs(Modifier, Dp.constructor_impl(largeSpacing)), composer, 6)
        SpacerKt.Spacer(SizeKt.height_3ABfNKs(Modifier, Dp.constructor_impl(largeSpacing)), composer, 6)

        // Info card
        val cardModifier = PaddingKt.padding_3ABfNKs(SizeKt.`fillMaxWidth$default`(Modifier, 0.0f, 1, null),
            Dp.constructor_impl(8f))
        // Only the default elevation is set, to 6 dp; the pressed, focused, hovered, dragged and
        // disabled values keep their defaults.
        val elevation: CardElevation = CardDefaults.cardElevation_aqJV_2Y(Dp.constructor_impl(6f), 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, composer, CardDefaults.`$stable` shl 18 or 6, 62)
        CardKt.Card(cardModifier, null,
            CardDefaults.cardColors_ro_MJ88(ColorKt.Color(0xFFE3F2FDL), 0L, 0L, 0L, composer,
                CardDefaults.`$stable` shl 12 or 6, 14), elevation, null,
            ComposableSingletonsPantallaCalificacionesEstKt.lambda1034624440,
            composer, 196614, 18)

        SpacerKt.Spacer(SizeKt.height_3ABfNKs(Modifier, Dp.constructor_impl(largeSpacing)), composer, 6)

        // Back button
        composer.startReplaceGroup(5004770)
        // Only the navigator is captured, so only a new navigator instance rebuilds the back
        // handler.
        val navigatorChanged = composer.changedInstance(navigator)
        var onVolverClick: Any? = composer.rememberedValue()
        if (navigatorChanged || onVolverClick === Composer.Empty) {
            onVolverClick = {
                navigator.pop()
                Unit
            }
            composer.updateRememberedValue(onVolverClick)
        }
        composer.endReplaceGroup()
        // The back button is narrower at 60 %, about 216 dp in a 360 dp column.
        ButtonKt.Button(onVolverClick as () -> Unit,
            SizeKt.fillMaxWidth(columnScope.align(Modifier, Alignment.CenterHorizontally), 0.6f),
            false, null, null, null, null, null, null,
            ComposableSingletonsPantallaCalificacionesEstKt.lambda787803549,
            composer, 805306368, 508)
        // This closes the column opened at the top, so the title box, spacers, buttons and card
        // are all its children. The dialog below sits outside it.
        ComposerKt.sourceInformationMarkerEnd(composer)
        composer.endNode()
        ComposerKt.sourceInformationMarkerEnd(composer)
        ComposerKt.sourceInformationMarkerEnd(composer)
        ComposerKt.sourceInformationMarkerEnd(composer)

        // The dialog exists in composition only while contentLambda7 returns true for
        // mostrarDialogo. Writing false removes it on the next recomposition.
        if (PantallaCalificacionesEst.contentLambda7(mostrarDialogo)) {

            composer.startReplaceGroup(5004770)
            val state = mostrarDialogo
            var onDismiss: Any? = composer.rememberedValue()

            // Built once on first composition. Dismissing by tapping outside or pressing back sets
            // the flag false, just as the confirm button does.
            if (onDismiss === Composer.Empty) {

                onDismiss = {
                    PantallaCalificacionesEst.contentLambda8(state, false)
                    Unit
                }
                composer.updateRememberedValue(onDismiss)
            }

            composer.endReplaceGroup()

            val dismissAction: () -> Unit = onDismiss as () -> Unit
            val confirmButton: Function2<Composer, Int, Unit> = ComposableLambdaKt.rememberComposableLambda(1713497773, true, PantallaCalificacionesEstContent2Item3(mostrarDialogo), composer, 54) as Function2<Composer, Int, Unit>

            AndroidAlertDialog_androidKt.AlertDialog_Oix01E0(
                onDismissRequest = dismissAction,
                confirmButton = confirmButton,
                modifier = null,
                dismissButton = null,
                icon = null,
                title = ComposableSingletonsPantallaCalificacionesEstKt.lambda933784753,
                text = ComposableSingletonsPantallaCalificacionesEstKt.lambda334885326,
                shape = null,
                containerColor = 0L,
                iconContentColor = 0L,
                titleContentColor = 0L,
                textContentColor = 0L,
                tonalElevation = 0.0f,
                properties = null,
                composer,
                1769526,
                0,
                16284
            )
        }

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    }
}
