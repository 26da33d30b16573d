package Pantallas

/**
 * Obtiene la clave del elemento en la posición indicada.
 */
private class ClaveItems(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * index must be within items, or items[index] throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
