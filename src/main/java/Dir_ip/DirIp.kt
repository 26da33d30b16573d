package Dir_ip

/**
 * Where the server lives. The address comes from the system property `aula.servidor` or the
 * environment variable `AULA_SERVIDOR` (scheme, host and port, no trailing slash); without
 * either it is this machine.
 */
class DirIp {
    val direccion: String
        get() = (System.getProperty("aula.servidor") ?: System.getenv("AULA_SERVIDOR")
            ?: "http://127.0.0.1:8080").trimEnd('/')
}

/** Gives the base URL that every request is built on, such as `http://127.0.0.1:8080`. */
class Url(private val dirIp: DirIp) {
    fun obtenerIP(): String = dirIp.direccion
}
