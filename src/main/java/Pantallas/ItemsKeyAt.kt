/*
 * Turns a per-item key function into a lookup by position in the given list.
 */
package Pantallas

class ItemsKeyAt(internal val key: ((Any) -> Any), internal val items: kotlin.collections.List<Any>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key.invoke(items[index])
}
