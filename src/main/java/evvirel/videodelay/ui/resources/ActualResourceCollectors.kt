/*
 * Builds a name-keyed map for each resource kind on first access, filling a LinkedHashMap through
 * the collector functions so that iteration follows insertion order. Because put replaces values,
 * a name repeated across collectors keeps the value from the later collector.
 */
@file:OptIn(InternalResourceApi::class)

package evvirel.videodelay.ui.resources

import java.util.LinkedHashMap
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

internal val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
    val map = LinkedHashMap<String, DrawableResource>()
    _collectCommonMainDrawable0Resources(map)
    return@lazy map
}

/**
 * Five string collectors run in order and all write into the same map.
 */
internal val Res.allStringResources: Map<String, StringResource> by lazy {
    val map = LinkedHashMap<String, StringResource>()
    _collectCommonMainString0Resources(map)
    _collectCommonMainString1Resources(map)
    _collectCommonMainString2Resources(map)
    _collectCommonMainString3Resources(map)
    _collectCommonMainString4Resources(map)
    return@lazy map
}

/**
 * No collector is called here, so this map and the plural one below are always empty.
 */
internal val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
    val map = LinkedHashMap<String, StringArrayResource>()
    return@lazy map
}

internal val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
    val map = LinkedHashMap<String, PluralStringResource>()
    return@lazy map
}

internal val Res.allFontResources: Map<String, FontResource> by lazy {
    val map = LinkedHashMap<String, FontResource>()
    _collectCommonMainFont0Resources(map)
    return@lazy map
}
