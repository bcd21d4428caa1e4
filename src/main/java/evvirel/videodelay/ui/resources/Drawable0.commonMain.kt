/*
 * Declares the single drawable, built lazily with one PNG variant under the MD path. That variant
 * has an empty qualifier set, so it is not tied to a language, theme or density. The collector
 * registers it as evvirel_icon for allDrawableResources.
 */
@file:OptIn(InternalResourceApi::class)

package evvirel.videodelay.ui.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/evvirel.videodelay.ui.resources/"

@ResourceContentHash(1722779106)
internal val Res.drawable.evvirel_icon: DrawableResource by lazy {
      DrawableResource("drawable:evvirel_icon", setOf(
        ResourceItem(setOf(), "${MD}drawable/evvirel_icon.png", -1, -1),
      ))
    }

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("evvirel_icon", Res.drawable.evvirel_icon)
}
