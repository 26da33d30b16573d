package Pantallas

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.Serializable

/**
 * Account kinds read by EditarPerfilEstContent2. Only ESTUDIANTE ("est", as Login stores it) is an
 * account of this app; the other kinds, and their /Crecimiento/ requests, belong to another program.
 */
enum class TipoUsuario(val valor: String) {
    ADMINISTRADOR("administrador"), SUPERVISOR("supervisor"), MONITOR("monitor"), PADRE_FAMILIA("padre_familia"), ESTUDIANTE("est");

    companion object {
        fun fromString(valor: String): TipoUsuario? = entries.firstOrNull { it.valor == valor }
    }
}

object DataConstants {
    const val TIPO_USUARIO = "tipo_usuario"
}

/** The session's values by key, from ObjloginLogin. */
object dataStore {
    fun getFirstData(clave: String): String? = if (clave == DataConstants.TIPO_USUARIO) ObjloginLogin.tipo else null
}

/** GET of one record; null when the server answers with an error status. */
suspend inline fun <reified T> getById(client: HttpClient, url: String): T? =
    client.get(url).let { if (it.status.isSuccess()) it.body<T>() else null }

/** PUT of a JSON body; null when the server answers with an error status. */
suspend inline fun <reified T> put(client: HttpClient, url: String, cuerpo: ProfileData): T? =
    client.put(url) { contentType(ContentType.Application.Json); setBody(cuerpo) }.let { if (it.status.isSuccess()) it.body<T>() else null }

@Serializable
data class ProfileData(
    val Nombre: String, val Apellido: String, val Telefono: String, val Email: String, val Usuario: String, val Clave: String,
    val Documento: String? = null, val Codigo: String? = null
)

@Serializable
data class ResponseMessage(val message: String)

@Serializable
data class ResponseAdminSup(
    val Codigo: String? = null, val Documento: String? = null, val Nombre: String? = null, val Apellido: String? = null,
    val Telefono: String? = null, val Email: String? = null, val Usuario: String? = null
)

@Serializable
data class ResponseMonitor(
    val Codigo: String? = null, val Documento: String? = null, val Nombre: String? = null, val Apellido: String? = null,
    val Telefono: String? = null, val Email: String? = null, val Usuario: String? = null
)

@Serializable
data class ResponsePadreF(
    val Codigo: String? = null, val Documento: String? = null, val Nombre: String? = null, val Apellido: String? = null,
    val Telefono: String? = null, val Email: String? = null, val Usuario: String? = null
)
