package Pantallas

// Maps a lazy list index to the key of the item at that index
class ItemsKeyMapper(
    val key: (Any?) -> Any,
    val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
