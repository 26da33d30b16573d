package Pantallas

import kotlinx.serialization.Serializable

/**
 * One student's attendance for a subject, as sent to the server: inasistencia is 1 when the
 * student missed the class and 0 when they attended.
 */
@Serializable
data class RegistroAsistencia(
    val id_asignat: String,
    val id_inst: String,
    val documento: String,
    val codigo: String,
    val inasistencia: Int
)
