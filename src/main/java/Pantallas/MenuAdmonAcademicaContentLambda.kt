/*
 * Renders a screen's body as a composable lambda that takes the scaffold's padding. It shows one
 * elevated, tappable card per entry, and each card pushes that entry's destination onto the
 * Voyager navigator. A centered button below the cards pops the current screen. A dialog flag
 * shared with the caller through a MutableState decides whether an alert is drawn over the
 * content.
 */
package Pantallas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator

/**
 * Implementing the composable function type lets an instance be passed directly into a
 * `(PaddingValues) -> Unit` content slot.
 */
class MenuAdmonAcademicaContentLambda(
    private val elementosUI: List<MenuAdmonAcademica.ElementoUI>,
    private val navigator: Navigator,
    private val mostrarDialogo: MutableState<Boolean>
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        val scrollState = rememberScrollState()
        // The scaffold padding is applied before `verticalScroll`, so the insets stay outside the
        // scrolling area. The 16.dp padding comes after it, so it scrolls with the content.
        Column (
            modifier = Modifier.fillMaxSize().padding(paddingValues).verticalScroll(scrollState).padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            elementosUI.forEach { elemento ->
                val modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).clickable{
                    navigator.push(elemento.destino)
                }
                Card (
                    modifier = modifier,
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                ){
                    ElementoUIContent(elemento)
                }
            }

            Spacer(Modifier.height(24.dp))

            // `fillMaxWidth(0.6f)` takes 60% of the column's inner width, for example about 197dp
            // of 328dp.
            Button(onClick = {
                navigator.pop()
            }, modifier = Modifier.align(Alignment.CenterHorizontally).fillMaxWidth(0.6f)) {
                ButtonLabel()
            }
        }

        // Reading `.value` here makes this recompose whenever the caller or the dialog changes the
        // flag. A dismiss request, such as a tap outside or back, sets it to false.
        if(mostrarDialogo.value)
            {
                AlertDialog(
                    onDismissRequest = {mostrarDialogo.value=false},

                    confirmButton = {AlertDialogConfirm(mostrarDialogo)},

                    title={AlertDialogTitle()},
                    text={AlertDialogText()}
                )
            }
    }
}
