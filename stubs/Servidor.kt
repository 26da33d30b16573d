// Stand-in for the HTTP backend of the app, which is not part of this project: a small Ktor server
// over an H2 in-memory database. It serves the `/API_APPMOVIL/...` paths that the app calls, with
// the parameter names and reply shapes of its callers, and does the work on its own tables.
// Start: see README. Seeded: the administrator account admin / admin123, and a few programas.
package stubs

import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.ParametersBuilder
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.contentType
import io.ktor.server.request.receiveParameters
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import java.sql.Connection
import java.sql.DriverManager
import java.sql.Statement

/** The database: tables shared by every section. */
object Db {
    val conexion: Connection by lazy {
        DriverManager.getConnection("jdbc:h2:mem:aula;DB_CLOSE_DELAY=-1").also { crearTablas(it) }
    }

    private fun crearTablas(c: Connection) = c.createStatement().use { st ->
        listOf(
            "CREATE TABLE IF NOT EXISTS usuario(usuario VARCHAR PRIMARY KEY, clave VARCHAR, tipo VARCHAR, documento VARCHAR, codigo VARCHAR, nombre VARCHAR, apellido VARCHAR, telefono VARCHAR, email VARCHAR, tipodoc INT)",
            "CREATE TABLE IF NOT EXISTS tipodoc(id_tipodoc INT AUTO_INCREMENT PRIMARY KEY, tipo_doc VARCHAR)",
            "CREATE TABLE IF NOT EXISTS perfil(id_perfil INT AUTO_INCREMENT PRIMARY KEY, perfil VARCHAR)",
            "CREATE TABLE IF NOT EXISTS institucion(id_inst INT AUTO_INCREMENT PRIMARY KEY, nombre VARCHAR, direccion VARCHAR, telefono VARCHAR, documento VARCHAR)",
            "CREATE TABLE IF NOT EXISTS programa(id_prog INT AUTO_INCREMENT PRIMARY KEY, programa VARCHAR)",
            "CREATE TABLE IF NOT EXISTS asignatura(id_asignat INT AUTO_INCREMENT PRIMARY KEY, asignatura VARCHAR, documento VARCHAR, id_institucion VARCHAR)",
            "CREATE TABLE IF NOT EXISTS asignacion(id_asignacion INT AUTO_INCREMENT PRIMARY KEY, id_institucion VARCHAR, documento VARCHAR, id_prog INT, id_asignat INT, dia VARCHAR, hora VARCHAR, aula VARCHAR)",
            "CREATE TABLE IF NOT EXISTS corte(id_corteAcad INT AUTO_INCREMENT PRIMARY KEY, corteAcad VARCHAR, porcentaje VARCHAR, documento VARCHAR, id_institucion VARCHAR)",
            "CREATE TABLE IF NOT EXISTS matricula(id_matricula INT AUTO_INCREMENT PRIMARY KEY, codigo VARCHAR, id_asignat INT, id_institucion VARCHAR)",
            "CREATE TABLE IF NOT EXISTS calificacion(id_calificacion INT AUTO_INCREMENT PRIMARY KEY, codigo VARCHAR, id_asignat INT, id_corteAcad INT, nota DOUBLE, detalle VARCHAR, valor VARCHAR)",
            "CREATE TABLE IF NOT EXISTS inasistencia(id_inasistencia INT AUTO_INCREMENT PRIMARY KEY, codigo VARCHAR, id_asignat INT, fecha VARCHAR, cantidad INT)",
            "CREATE TABLE IF NOT EXISTS actividad(id_tablero INT AUTO_INCREMENT PRIMARY KEY, id_asignat INT, id_institucion VARCHAR, documento VARCHAR, actividad VARCHAR, detalle VARCHAR, fecha VARCHAR)",
        ).forEach { st.execute(it) }
        if (consultar(c, "SELECT COUNT(*) AS n FROM usuario WHERE usuario = ?", "admin")[0]["n"] == 0L) {
            actualizar(c, "INSERT INTO usuario(usuario, clave, tipo, documento, nombre, apellido) VALUES (?, ?, ?, ?, ?, ?)",
                "admin", "admin123", "admin", "1000", "Administrador", "General")
            listOf("Ingeniería de Sistemas", "Contaduría Pública", "Administración de Empresas").forEach {
                actualizar(c, "INSERT INTO programa(programa) VALUES (?)", it)
            }
        }
    }

    /** Runs a SELECT with parameters; each row is a map from lower-case column label to value. */
    fun consultar(sql: String, vararg p: Any?) = consultar(conexion, sql, *p)

    /** Runs an INSERT, UPDATE or DELETE with parameters; gives the generated key or the row count. */
    fun actualizar(sql: String, vararg p: Any?) = actualizar(conexion, sql, *p)

    @Synchronized
    private fun consultar(c: Connection, sql: String, vararg p: Any?): List<Map<String, Any?>> =
        c.prepareStatement(sql).use { ps ->
            p.forEachIndexed { i, v -> ps.setObject(i + 1, v) }
            ps.executeQuery().use { rs ->
                val md = rs.metaData
                buildList {
                    while (rs.next()) add((1..md.columnCount).associate { md.getColumnLabel(it).lowercase() to rs.getObject(it) })
                }
            }
        }

    @Synchronized
    private fun actualizar(c: Connection, sql: String, vararg p: Any?): Long =
        c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS).use { ps ->
            p.forEachIndexed { i, v -> ps.setObject(i + 1, v) }
            val n = ps.executeUpdate()
            if (sql.trimStart().startsWith("INSERT", true)) ps.generatedKeys.use { if (it.next()) (it.getObject(1) as? Number)?.toLong() ?: n.toLong() else n.toLong() } else n.toLong()
        }
}

/** Query and form (or JSON object) parameters of a request, together. */
suspend fun ApplicationCall.parametros(): Parameters {
    val todo = ParametersBuilder()
    todo.appendAll(request.queryParameters)
    if (request.contentType().match(ContentType.Application.FormUrlEncoded)) todo.appendAll(receiveParameters())
    else if (request.contentType().match(ContentType.Application.Json)) {
        runCatching { Json.parseToJsonElement(receiveText()).jsonObject }.getOrNull()?.forEach { (k, v) ->
            todo.append(k, if (v is JsonPrimitive) v.content else v.toString())
        }
    }
    return todo.build()
}

/** Turns maps, lists, numbers, booleans and strings into JSON. */
fun aJson(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to aJson(it.value) })
    is Iterable<*> -> JsonArray(v.map { aJson(it) })
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    else -> JsonPrimitive(v.toString())
}

suspend fun ApplicationCall.responderJson(v: Any?) = respondText(aJson(v).toString(), ContentType.Application.Json)

fun arrancar(puerto: Int, esperar: Boolean = false): EmbeddedServer<*, *> {
    Db.conexion
    return embeddedServer(CIO, port = puerto, host = "127.0.0.1") {
        routing {
            // Paths that some callers build outside /API_APPMOVIL.
            rutasAcademicaRaiz()
            rutasTableroRaiz()
            rutasCalificacionesRaiz()
            rutasEstudianteRaiz()
            rutasAsistenciaRaiz()
            route("/API_APPMOVIL") {
                rutasInicio()
                rutasAcademica()
                rutasCalificaciones()
                rutasAsistencia()
                rutasTablero()
                rutasProfe()
                rutasEstudiante()
            }
        }
    }.start(wait = esperar)
}

fun main(args: Array<String>) {
    arrancar(args.firstOrNull()?.toInt() ?: 8080, esperar = true)
}
