package Pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyDslKt
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AndroidAlertDialog_androidKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SnapshotStateKt
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.Dp

import io.ktor.client.HttpClient

import kotlinx.coroutines.CoroutineScope

/**
 * Body of a screen's padded content. All state holders are owned by the caller; this class only
 * reads them and writes flags back to open or close dialogs.
 */
internal class PantallaListaEstudiantesAsignaturaContent3(
	private val cargandoDelegate: MutableState<Boolean>,
	private val errorMensajeDelegate: MutableState<String?>,
	private val estudiantesDelegate: MutableState<List<PantallaListaEstudiantesAsignatura.Estudiante>>,
	private val estudianteSeleccionadoDelegate: MutableState<PantallaListaEstudiantesAsignatura.Estudiante?>,
	private val mostrarDialogoCalificacionDelegate: MutableState<Boolean>,
	private val scope: CoroutineScope,
	private val client: HttpClient,
	private val asignatura: PantallaListaEstudiantesAsignatura,
	private val ip: String,
	private val idCorteAcademicoSeleccionadoDelegate: MutableState<Int?>,
	private val mostrarConfirmacionDelegate: MutableState<Boolean>,
	private val calificacionesDelegate: MutableState<List<PantallaListaEstudiantesAsignatura.Calificacion>>,
	private val mostrarDialogoCalificacionesDelegate: MutableState<Boolean>,
	private val detalleDelegate: MutableState<String>,
	private val valActDelegate: MutableState<String?>,
	private val calificacionDelegate: MutableState<String>,
	private val mostrarAlertaDelegate: MutableState<Boolean>
) : (PaddingValues, Composer, Int) -> Unit {
	override operator fun invoke(paddingValues: PaddingValues, composer: Composer, i: Int) {
		var i = i
		// When the caller passes no stability bits for paddingValues, compare it with the previous
		// value: 4 marks it changed, 2 marks it unchanged.
		if ((i and 6) == 0) {
			i = i or if (composer.changed(paddingValues)) 4 else 2
		}
		// Skips only when paddingValues is unchanged and the composer allows skipping. The states
		// read below invalidate this scope on their own when they change, so skipping never hides
		// their updates.
		if ((i and 19) == 18 && composer.skipping) {
			composer.skipToGroupEnd()
		} else {
			if (ComposerKt.isTraceInProgress()) {
				ComposerKt.traceEventStart(
					-2117157964,
					i,
					-1,
					"Pantallas.PantallaListaEstudiantesAsignatura.Content.<anonymous> (PantallaListaEstudiantesAsignatura.kt:194)"
				)
			}
			// Order matters: the screen is filled first, then the scaffold's insets are applied,
			// then 16 dp is added inside them. Swapping the paddings would move the 16 dp outside
			// the insets.
			val modifier = PaddingKt.padding_3ABfNKs(
				PaddingKt.padding(SizeKt.`fillMaxSize$default`(Modifier.Companion_2, 0.0f, 1, null), paddingValues),
				Dp.constructor_impl(16.0f)
			)
			val cargando = cargandoDelegate
			val errorMensaje = errorMensajeDelegate
			val estudiantes = estudiantesDelegate
			val estudianteSeleccionado = estudianteSeleccionadoDelegate
			val mostrarDialogoCalificacion = mostrarDialogoCalificacionDelegate
			val idCorteAcademicoSeleccionado = idCorteAcademicoSeleccionadoDelegate
			val mostrarConfirmacion = mostrarConfirmacionDelegate
			val calificaciones = calificacionesDelegate
			val mostrarDialogoCalificaciones = mostrarDialogoCalificacionesDelegate
			val detalle = detalleDelegate
			val valAct = valActDelegate
			val calificacion = calificacionDelegate
			ComposerKt.sourceInformationMarkerStart(
				composer,
				-483455358,
				"CC(Column)P(2,3,1)87@4442L61,88@4508L133:Column.kt#2w3rfo"
			)
			val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(
				Arrangement.INSTANCE.getTop(),
				Alignment.Companion_2.getStart(),
				composer,
				0
			)
			ComposerKt.sourceInformationMarkerStart(
				composer,
				-1323940314,
				"CC(Layout)P(!1,2)79@3206L23,82@3357L359:Layout.kt#80mrfh"
			)
			val currentCompositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
			val currentCompositionLocalMap: CompositionLocalMap = composer.currentCompositionLocalMap
			val materializeModifier = ComposedModifierKt.materializeModifier(composer, modifier)
			val constructor = ComposeUiNode.Companion_2.getConstructor()
			ComposerKt.sourceInformationMarkerStart(
				composer,
				-692256719,
				"CC(ReusableComposeNode)P(1,2)355@14017L9:Composables.kt#9igjgp"
			)
			if (composer.applier !is Applier<*>) {
				ComposablesKt.invalidApplier()
			}
			// A new node is created on first composition. Later passes reuse the existing node,
			// and the setters below only update what changed.
			composer.startReusableNode()
			if (composer.inserting) {
				composer.createNode(constructor)
			} else {
				composer.useNode()
			}
			val constructor2 = Updater.constructor_impl(composer)
			Updater.set_impl_2(
				constructor2,
				columnMeasurePolicy,
				ComposeUiNode.Companion_2.getSetMeasurePolicy()
			)
			Updater.set_impl_2(
				constructor2,
				currentCompositionLocalMap,
				ComposeUiNode.Companion_2.getSetResolvedCompositionLocals()
			)
			val setCompositeKeyHash = ComposeUiNode.Companion_2.getSetCompositeKeyHash()
			// The key hash is written to the node only on insertion or when it differs from the
			// remembered one. This avoids a write on every recomposition.
			if (constructor2.inserting || constructor2.rememberedValue() != currentCompositeKeyHash) {
				constructor2.updateRememberedValue(currentCompositeKeyHash)
				constructor2.apply(currentCompositeKeyHash, setCompositeKeyHash)
			}
			Updater.set_impl_2(
				constructor2,
				materializeModifier,
				ComposeUiNode.Companion_2.getSetModifier()
			)
			ComposerKt.sourceInformationMarkerStart(composer, -384672921, "C89@4556L9:Column.kt#2w3rfo")
			val columnScopeInstance = ColumnScopeInstance.INSTANCE
			// While loading, only the spinner is composed. The error text, the list and the
			// per-student grade dialog stay out of composition until cargando is false.
			if (cargando.value) {
				composer.startReplaceGroup(-859353321)
				val fillMaxSize = SizeKt.`fillMaxSize$default`(Modifier.Companion_2, 0.0f, 1, null)
				val center = Alignment.Companion_2.getCenter()
				ComposerKt.sourceInformationMarkerStart(
					composer,
					733328855,
					"CC(Box)P(2,1,3)71@3423L130:Box.kt#2w3rfo"
				)
				val maybeCachedBoxMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(center, false)
				ComposerKt.sourceInformationMarkerStart(
					composer,
					-1323940314,
					"CC(Layout)P(!1,2)79@3206L23,82@3357L359:Layout.kt#80mrfh"
				)
				val currentCompositeKeyHash2 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
				val currentCompositionLocalMap2: CompositionLocalMap = composer.currentCompositionLocalMap
				val materializeModifier2 = ComposedModifierKt.materializeModifier(composer, fillMaxSize)
				val constructor3 = ComposeUiNode.Companion_2.getConstructor()
				ComposerKt.sourceInformationMarkerStart(
					composer,
					-692256719,
					"CC(ReusableComposeNode)P(1,2)355@14017L9:Composables.kt#9igjgp"
				)
				if (composer.applier !is Applier<*>) {
					ComposablesKt.invalidApplier()
				}
				composer.startReusableNode()
				if (composer.inserting) {
					composer.createNode(constructor3)
				} else {
					composer.useNode()
				}
				val constructor4 = Updater.constructor_impl(composer)
				Updater.set_impl_2(
					constructor4,
					maybeCachedBoxMeasurePolicy,
					ComposeUiNode.Companion_2.getSetMeasurePolicy()
				)
				Updater.set_impl_2(
					constructor4,
					currentCompositionLocalMap2,
					ComposeUiNode.Companion_2.getSetResolvedCompositionLocals()
				)
				val setCompositeKeyHash2 = ComposeUiNode.Companion_2.getSetCompositeKeyHash()
				if (constructor4.inserting || constructor4.rememberedValue() != currentCompositeKeyHash2) {
					constructor4.updateRememberedValue(currentCompositeKeyHash2)
					constructor4.apply(currentCompositeKeyHash2, setCompositeKeyHash2)
				}
				Updater.set_impl_2(
					constructor4,
					materializeModifier2,
					ComposeUiNode.Companion_2.getSetModifier()
				)
				ComposerKt.sourceInformationMarkerStart(composer, -2146730711, "C72@3468L9:Box.kt#2w3rfo")
				val boxScopeInstance = BoxScopeInstance.INSTANCE
				ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(
					null,
					ColorKt.Color(4279592384L),
					0.0f,
					0L,
					0,
					composer,
					48,
					29
				)
				// These calls close the Box's markers and node in reverse order of their starts.
				ComposerKt.sourceInformationMarkerEnd(composer)
				composer.endNode()
				ComposerKt.sourceInformationMarkerEnd(composer)
				ComposerKt.sourceInformationMarkerEnd(composer)
				ComposerKt.sourceInformationMarkerEnd(composer)
				composer.endReplaceGroup()
			} else {
				composer.startReplaceGroup(-858765871)
				val mensaje = errorMensaje.value
				// mostrado is non-null exactly when an error message was shown.
				composer.startReplaceGroup(2050496685)
				// An error message replaces the student list
				val mostrado: Unit? = if (mensaje == null) {
					null
				} else {
					TextKt.Text__4IGK_g(
						mensaje,
						null,
						Color.Companion.getRed_0d7_KjU(),
						0L,
						null,
						null,
						null,
						0L,
						null,
						null,
						0L,
						0,
						false,
						0,
						0,
						null,
						null,
						composer,
						384,
						0,
						131066
					)
					Unit
				}
				composer.endReplaceGroup()
				composer.startReplaceGroup(2050498133)
				// The list appears only when no error message was shown. An empty list still shows
				// the fixed first item and no rows.
				if (mostrado == null) {
					composer.startReplaceGroup(-1746271574)
					// Remembered once with no keys, so the lambda keeps the state holders seen in
					// the first composition. It reads estudiantes.value each time the list content
					// runs, so later list changes still reach the rows.
					var rememberedValue = composer.rememberedValue()
					if (rememberedValue === Composer.Companion_2.getEmpty()) {
						rememberedValue = { lazyColumn: LazyListScope ->
							LazyListScope.`item$default`(
								lazyColumn,
								null,
								null,
								ComposableSingletonsPantallaListaEstudiantesAsignaturaKt.`lambda$-303330643`,
								3,
								null
							)
							val lista = estudiantes.value
							val itemsDefault1 = PantallaListaEstudiantesAsignaturaContent3ItemsDefault1
							lazyColumn.items(lista.size, null,
								PantallaListaEstudiantesAsignaturaContent3ItemsDefault3(
									itemsDefault1,
									lista
								),
								ComposableLambdaKt.composableLambdaInstance(
									-632812321,
									true,
									PantallaListaEstudiantesAsignaturaContent3ItemsDefault4(
										lista,
										estudianteSeleccionado,
										mostrarDialogoCalificacion
									)
								)
							)
							Unit
						}
						composer.updateRememberedValue(rememberedValue)
					}
					val contenidoLista = rememberedValue as (LazyListScope) -> Unit
					composer.endReplaceGroup()
					LazyDslKt.LazyColumn(
						null,
						null,
						null,
						false,
						null,
						null,
						null,
						false,
						null,
						contenidoLista,
						composer,
						805306368,
						511
					)
				}
				composer.endReplaceGroup()
				// Both conditions are needed. With the flag set but no student selected, no dialog
				// is shown and the flag stays true.
				if (mostrarDialogoCalificacion.value && estudianteSeleccionado.value != null) {
					composer.startReplaceGroup(5004770)
					var rememberedValue2 = composer.rememberedValue()
					if (rememberedValue2 === Composer.Companion_2.getEmpty()) {
						// Closing only clears the flag. estudianteSeleccionado keeps its value, so
						// setting the flag again reopens the dialog for the same student.
						rememberedValue2 = {
							mostrarDialogoCalificacion.value = false
							Unit
						}
						composer.updateRememberedValue(rememberedValue2)
					}
					val alCerrar = rememberedValue2 as () -> Unit
					composer.endReplaceGroup()
					AndroidAlertDialog_androidKt.AlertDialog_Oix01E0(
						alCerrar,
						ComposableLambdaKt.rememberComposableLambda(
							-1897958873,
							true,
							PantallaListaEstudiantesAsignaturaContent3Dialog1(
								scope,
								client,
								asignatura,
								estudianteSeleccionado,
								ip,
								idCorteAcademicoSeleccionado,
								errorMensaje,
								mostrarConfirmacion,
								calificaciones,
								mostrarDialogoCalificaciones,
								detalle,
								valAct,
								calificacion,
								mostrarDialogoCalificacion
							),
							composer,
							54
						),
						null,
						ComposableLambdaKt.rememberComposableLambda(
							267073961,
							true,
							PantallaListaEstudiantesAsignaturaContent3Dialog2(mostrarDialogoCalificacion, calificacion),
							composer,
							54
						),
						null,
						ComposableSingletonsPantallaListaEstudiantesAsignaturaKt.`lambda$-1862860501`,
						ComposableLambdaKt.rememberComposableLambda(
							1367139564,
							true,
							PantallaListaEstudiantesAsignaturaContent3Dialog3(
								asignatura,
								ip,
								client,
								estudianteSeleccionado,
								idCorteAcademicoSeleccionado,
								detalle,
								valAct,
								calificacion
							),
							composer,
							54
						),
						null,
						0L,
						0L,
						0L,
						0L,
						0.0f,
						null,
						composer,
						1772598,
						0,
						16276
					)
				}
				composer.endReplaceGroup()
			}
			// These calls close the Column group and node. They must match the starts above one
			// for one, or the composer's group stack is corrupted.
			ComposerKt.sourceInformationMarkerEnd(composer)
			composer.endNode()
			ComposerKt.sourceInformationMarkerEnd(composer)
			ComposerKt.sourceInformationMarkerEnd(composer)
			ComposerKt.sourceInformationMarkerEnd(composer)
			// This and the following dialogs sit after the Column node is closed. They are
			// composed in every state, including while loading.
			composer.startReplaceGroup(1226108742)
			// The dismiss callback is remembered once and clears the same state holder that gates
			// this dialog.
			if (mostrarAlertaDelegate.value) {
				composer.startReplaceGroup(5004770)
				val mostrarAlerta = mostrarAlertaDelegate
				var rememberedValue3 = composer.rememberedValue()
				if (rememberedValue3 === Composer.Companion_2.getEmpty()) {
					rememberedValue3 = {
						mostrarAlerta.value = false
						Unit
					}
					composer.updateRememberedValue(rememberedValue3)
				}
				val alCerrarAlerta = rememberedValue3 as () -> Unit
				composer.endReplaceGroup()
				AndroidAlertDialog_androidKt.AlertDialog_Oix01E0(
					alCerrarAlerta,
					ComposableLambdaKt.rememberComposableLambda(
						1245492865,
						true,
						PantallaListaEstudiantesAsignaturaContent3Dialog4(mostrarAlertaDelegate),
						composer,
						54
					),
					null,
					null,
					null,
					ComposableSingletonsPantallaListaEstudiantesAsignaturaKt.`lambda$1813463941`,
					ComposableSingletonsPantallaListaEstudiantesAsignaturaKt.`lambda$-192026938`,
					null,
					0L,
					0L,
					0L,
					0L,
					0.0f,
					null,
					composer,
					1769526,
					0,
					16284
				)
			}
			composer.endReplaceGroup()
			composer.startReplaceGroup(1226121073)
			// The confirmation dialog is closed by clearing its own flag. Its second slot receives
			// errorMensajeDelegate.
			if (mostrarConfirmacionDelegate.value) {
				composer.startReplaceGroup(5004770)
				val confirmacion = mostrarConfirmacionDelegate
				var rememberedValue4 = composer.rememberedValue()
				if (rememberedValue4 === Composer.Companion_2.getEmpty()) {
					rememberedValue4 = {
						confirmacion.value = false
						Unit
					}
					composer.updateRememberedValue(rememberedValue4)
				}
				val alCerrarConfirmacion = rememberedValue4 as () -> Unit
				composer.endReplaceGroup()
				AndroidAlertDialog_androidKt.AlertDialog_Oix01E0(
					alCerrarConfirmacion,
					ComposableLambdaKt.rememberComposableLambda(
						-777419926,
						true,
						PantallaListaEstudiantesAsignaturaContent3Dialog5(mostrarConfirmacionDelegate),
						composer,
						54
					),
					null,
					null,
					null,
					ComposableSingletonsPantallaListaEstudiantesAsignaturaKt.`lambda$-418062482`,
					ComposableLambdaKt.rememberComposableLambda(
						745518703,
						true,
						PantallaListaEstudiantesAsignaturaContent3Dialog6(errorMensajeDelegate),
						composer,
						54
					),
					null,
					0L,
					0L,
					0L,
					0L,
					0.0f,
					null,
					composer,
					1769526,
					0,
					16284
				)
			}
			composer.endReplaceGroup()
			// The grades dialog is gated by its own flag, separate from the one for a single
			// student's grade.
			if (mostrarDialogoCalificacionesDelegate.value) {
				composer.startReplaceGroup(1849434622)
				var rememberedValue5 = composer.rememberedValue()
				if (rememberedValue5 === Composer.Companion_2.getEmpty()) {
					// The grades dialog's own state starts at -1 and empty strings. It lives only
					// while mostrarDialogoCalificacionesDelegate is true; closing the dialog drops
					// these remembered values, so reopening it starts again from -1 and "".
					rememberedValue5 = SnapshotStateKt.`mutableStateOf$default`(-1, null, 2, null)
					composer.updateRememberedValue(rememberedValue5)
				}
				val mutableState = rememberedValue5 as MutableState<Int>
				composer.endReplaceGroup()
				composer.startReplaceGroup(1849434622)
				var mutableState2 = composer.rememberedValue()
				if (mutableState2 === Composer.Companion_2.getEmpty()) {
					mutableState2 = SnapshotStateKt.`mutableStateOf$default`("", null, 2, null)
					composer.updateRememberedValue(mutableState2)
				}
				val mutableState3 = mutableState2 as MutableState<String>
				composer.endReplaceGroup()
				composer.startReplaceGroup(1849434622)
				var mutableState4 = composer.rememberedValue()
				if (mutableState4 === Composer.Companion_2.getEmpty()) {
					mutableState4 = SnapshotStateKt.`mutableStateOf$default`("", null, 2, null)
					composer.updateRememberedValue(mutableState4)
				}
				val mutableState5 = mutableState4 as MutableState<String>
				composer.endReplaceGroup()
				composer.startReplaceGroup(1849434622)
				var mutableState6 = composer.rememberedValue()
				if (mutableState6 === Composer.Companion_2.getEmpty()) {
					mutableState6 = SnapshotStateKt.`mutableStateOf$default`("", null, 2, null)
					composer.updateRememberedValue(mutableState6)
				}
				val mutableState7 = mutableState6 as MutableState<String>
				composer.endReplaceGroup()
				composer.startReplaceGroup(5004770)
				val dialogoCalificaciones = mostrarDialogoCalificacionesDelegate
				var rememberedValue6 = composer.rememberedValue()
				if (rememberedValue6 === Composer.Companion_2.getEmpty()) {
					rememberedValue6 = {
						dialogoCalificaciones.value = false
						Unit
					}
					composer.updateRememberedValue(rememberedValue6)
				}
				val alCerrarCalificaciones = rememberedValue6 as () -> Unit
				composer.endReplaceGroup()
				AndroidAlertDialog_androidKt.AlertDialog_Oix01E0(
					alCerrarCalificaciones,
					ComposableLambdaKt.rememberComposableLambda(
						-1461650231,
						true,
						PantallaListaEstudiantesAsignaturaContent3Dialog7(mostrarDialogoCalificacionesDelegate),
						composer,
						54
					),
					null,
					null,
					null,
					ComposableSingletonsPantallaListaEstudiantesAsignaturaKt.`lambda$-1102292787`,
					ComposableLambdaKt.rememberComposableLambda(
						61288398,
						true,
						PantallaListaEstudiantesAsignaturaContent3Dialog8(
							calificacionesDelegate,
							mutableState,
							mutableState3,
							mutableState5,
							mutableState7,
							scope,
							client,
							asignatura,
							estudianteSeleccionadoDelegate,
							ip,
							errorMensajeDelegate,
							mostrarConfirmacionDelegate
						),
						composer,
						54
					),
					null,
					0L,
					0L,
					0L,
					0L,
					0.0f,
					null,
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

	// Accessors for the states remembered by the grades dialog
	internal companion object {
		@JvmStatic
		fun indiceSeleccionado(state: MutableState<Int>): Int {
			return state.value
		}

		@JvmStatic
		fun setIndiceSeleccionado(state: MutableState<Int>, valor: Int) {
			state.value = valor
		}

		@JvmStatic
		fun primerTexto(state: MutableState<String>): String {
			return state.value
		}

		@JvmStatic
		fun segundoTexto(state: MutableState<String>): String {
			return state.value
		}

		@JvmStatic
		fun tercerTexto(state: MutableState<String>): String {
			return state.value
		}

		@JvmStatic
		fun setPrimerTexto(state: MutableState<String>, valor: String) {
			state.value = valor
		}

		@JvmStatic
		fun setSegundoTexto(state: MutableState<String>, valor: String) {
			state.value = valor
		}

		@JvmStatic
		fun setTercerTexto(state: MutableState<String>, valor: String) {
			state.value = valor
		}
	}
}
