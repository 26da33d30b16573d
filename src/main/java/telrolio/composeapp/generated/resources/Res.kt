/*
 * Root object for generated resource access. Its nested empty objects serve as receivers for
 * per-kind extension properties. The two helpers prepend this module's composeResources prefix to
 * a relative path before reading bytes or resolving a URI.
 */
package telrolio.composeapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

@OptIn(InternalResourceApi::class)
internal object Res {
  public object drawable

  public object string

  public object font

  public object plurals

  public object array

  @OptIn(ExperimentalResourceApi::class)
  internal suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/telrolio.composeapp.generated.resources/" + path)

  internal fun getUri(path: String): String =
      getResourceUri("composeResources/telrolio.composeapp.generated.resources/" + path)
}
