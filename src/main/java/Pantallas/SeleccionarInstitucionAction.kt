package Pantallas

import androidx.compose.runtime.Stable

import cafe.adriel.voyager.navigator.Navigator

import Pantallas.ListaInstitucion.Institucion

// Guarda la institución elegida y abre el menú de gestión del profesor
@Stable
class SeleccionarInstitucionAction(private val inst: Institucion, private val navigator: Navigator) : () -> Unit {
    override fun invoke() {
        // Stored before pushing, so the id is set when the next screen is built.
        ObjloginLogin.idInstitucion = inst.id_inst
        navigator.push(MenuGestionProfe())
    }
}
