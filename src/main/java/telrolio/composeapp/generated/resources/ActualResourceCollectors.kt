/*
 * Lazily builds lookup maps on Res from resource name to resource, one map per resource kind. Only
 * the drawable map gets entries, from the common-main drawable collector. The string,
 * string-array, plural and font maps stay empty. Each map is built on first access and then
 * reused.
 */
package telrolio.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(InternalResourceApi::class)
internal val Res.allDrawableResources: Map<String, DrawableResource> by
    lazy {
      val collector = mutableMapOf<String, DrawableResource>()
      // Keys are bare names such as "logoapp2", without the "drawable:" prefix that the resource
      // id carries.
      _collectCommonMainDrawable0Resources(collector)
      collector
      }

internal val Res.allStringResources: Map<String, StringResource> by
    lazy {
      // These maps are exposed as read-only Map types, so no entries are added through these
      // properties.
      mutableMapOf<String, StringResource>()
      }

internal val Res.allStringArrayResources: Map<String, StringArrayResource> by
    lazy {
      mutableMapOf<String, StringArrayResource>()
      }

internal val Res.allPluralStringResources: Map<String, PluralStringResource> by
    lazy {
      mutableMapOf<String, PluralStringResource>()
      }

internal val Res.allFontResources: Map<String, FontResource> by
    lazy {
      mutableMapOf<String, FontResource>()
      }
