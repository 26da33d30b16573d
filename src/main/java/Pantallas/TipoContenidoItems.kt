package Pantallas

/**
 * Obtiene el tipo de contenido del elemento en la posición indicada.
 */
private class TipoContenidoItems(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * index must be within items, or items[index] throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
