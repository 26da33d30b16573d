package Pantallas

/** Datos de la sesión que las consultas de listas añaden a su URL. */
object ControladorLogin {
    // Prefijo de consulta con el docente que inició sesión
    val prefijo_ku: String
        get() = "documento=" + ObjloginLogin.documento
}
