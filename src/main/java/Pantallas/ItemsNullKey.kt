/*
 * A key function that returns null for every item, whatever its value.
 */
package Pantallas

object ItemsNullKey : (Any) -> Any? {
    override operator fun invoke(item: Any): Any? = null
}
