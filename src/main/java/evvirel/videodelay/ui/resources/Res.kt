/*
 * readBytes and getUri prepend the same path prefix that MD holds to a relative path, and the
 * nested empty objects serve as receivers for extension properties such as Res.font.nunito_bold.
 */
package evvirel.videodelay.ui.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

@OptIn(InternalResourceApi::class)
internal object Res {
  @OptIn(InternalResourceApi::class)
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/evvirel.videodelay.ui.resources/" + path)

  public fun getUri(path: String): String =
      getResourceUri("composeResources/evvirel.videodelay.ui.resources/" + path)

  internal object drawable

  internal object string

  internal object array

  internal object plurals

  internal object font
}
