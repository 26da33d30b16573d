package Pantallas

import cafe.adriel.voyager.navigator.Navigator

// Clase para manejar la selección de una institución
class SeleccionarInstitucion(
    private val inst: ListaInstitucionEst.Institucion,  // Institución seleccionada
    private val navigator: Navigator  // Objeto para gestionar la navegación entre pantallas
) : () -> Unit {
    /**
     * The id is stored before the push, so it is already set when MenuGestionEstudiante is
     * created.
     */
    override fun invoke() {
        // Asigna el ID de la institución seleccionada a un objeto de sesión
        ObjloginLogin.setIdInstitucion(inst.id_inst)
        // Navega a la pantalla de gestión de estudiante
        navigator.push(MenuGestionEstudiante())
    }
}
