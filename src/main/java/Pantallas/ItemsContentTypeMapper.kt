package Pantallas

// Maps a lazy list index to the content type of the item at that index
class ItemsContentTypeMapper(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
