/*
 * Adapts a per-item content-type function into a lookup by position in a fixed list.
 */
package Pantallas

class ItemsContentTypeAt(internal val contentType: ((Any) -> Any?), internal val items: kotlin.collections.List<Any>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
