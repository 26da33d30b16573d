package Pantallas

/**
 * Tipo de contenido por defecto de los elementos de la lista.
 */
private val ClaveNula: (Any?) -> Any? = { null }
