/*
 * Declares three Nunito font weights as lazy FontResources, each with one TTF variant under the MD
 * path and an empty qualifier set. The collector below registers all three for allFontResources.
 */
@file:OptIn(InternalResourceApi::class)

package evvirel.videodelay.ui.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/evvirel.videodelay.ui.resources/"

/**
 * by lazy builds the FontResource once on first access, and every later read returns that same
 * object.
 */
@ResourceContentHash(-1520914535)
internal val Res.font.nunito_bold: FontResource by lazy {
      FontResource("font:nunito_bold", setOf(
        ResourceItem(setOf(), "${MD}font/nunito_bold.ttf", -1, -1),
      ))
    }

@ResourceContentHash(1679920248)
internal val Res.font.nunito_extrabold: FontResource by lazy {
      FontResource("font:nunito_extrabold", setOf(
        ResourceItem(setOf(), "${MD}font/nunito_extrabold.ttf", -1, -1),
      ))
    }

@ResourceContentHash(1185078499)
internal val Res.font.nunito_semibold: FontResource by lazy {
      FontResource("font:nunito_semibold", setOf(
        ResourceItem(setOf(), "${MD}font/nunito_semibold.ttf", -1, -1),
      ))
    }

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  // Map keys are the resource ids without their font: prefix.
  map.put("nunito_bold", Res.font.nunito_bold)
  map.put("nunito_extrabold", Res.font.nunito_extrabold)
  map.put("nunito_semibold", Res.font.nunito_semibold)
}
