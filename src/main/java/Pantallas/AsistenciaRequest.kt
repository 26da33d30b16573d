package Pantallas

import kotlinx.serialization.Serializable

/** Body of obtenerAsistenciaGrupo: the group (teacher's documento), subject and date to read. */
@Serializable
data class AsistenciaInsertRequest(
    val p_id_institucion: String,
    val p_id_grupo: String,
    val p_id_asignat: String,
    val p_fecha: String,
    val p_asistencia: List<RegistroAsistencia>
)

/** Body of actualizarAsistenciaEstudiante: the new absence count of one student on one date. */
@Serializable
data class AsistenciaUpdateRequest(
    val p_id_institucion: String,
    val p_id_grupo: String,
    val p_id_asignat: String,
    val p_id_estudiante: String,
    val p_fecha: String,
    val p_nuevas_nasistencias: Int
)
