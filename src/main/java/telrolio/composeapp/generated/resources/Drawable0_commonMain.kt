/*
 * Declares the app's two drawable resources as lazy properties on Res.drawable. Each has an id and
 * one variant with no qualifiers that points at a file under the MD path. The collector registers
 * both resources under their bare names into a map the caller supplies.
 */
package telrolio.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * For example, MD followed by "drawable/logoapp2.png" gives the full path of the logo file.
 */
private const val MD: String = "composeResources/telrolio.composeapp.generated.resources/"

internal val Res.drawable.compose_multiplatform: DrawableResource by lazy {
      DrawableResource(
  "drawable:compose_multiplatform",
  setOf(
    ResourceItem(setOf(), "${MD}drawable/compose-multiplatform.xml", -1, -1),
  )
)
    }

internal val Res.drawable.logoapp2: DrawableResource by lazy {
      DrawableResource(
  "drawable:logoapp2",
  setOf(
    ResourceItem(setOf(), "${MD}drawable/logoapp2.png", -1, -1),
  )
)
    }

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
  map.put("logoapp2", Res.drawable.logoapp2)
}
