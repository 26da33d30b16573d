package Pantallas

/** The signed-in account: set by Login, read by every screen; cleared by PantallaCerrarSesion. */
object ObjloginLogin {
    var tipo: String = ""
    var documento: String = ""
    var codigo: String = ""
    var nombreContacto: String = ""
    @JvmField var idInstitucion: String = ""

    fun setIdInstitucion(id: String) {
        idInstitucion = id
    }

    fun limpiar() {
        tipo = ""; documento = ""; codigo = ""; nombreContacto = ""; idInstitucion = ""
    }
}
