/*
 * Provides a fixed set of named Compose colours for shared use across the UI code, each created
 * once in an object.
 */
package evvirel.videodelay.ui

import androidx.compose.ui.graphics.Color

internal object Tints {
    val blue = Color(0xFF0A84FF)
    val orange = Color(0xFFFF9F0A)
    val green = Color(0xFF30D158)
    val pink = Color(0xFFFF375F)
    val indigo = Color(0xFF5E5CE6)
    val teal = Color(0xFF40C8E0)
    val gray = Color(0xFF8E8E93)
    val cyan = Color(0xFF64D2FF)
    val red = Color(0xFFFF453A)
    val mint = Color(0xFF66D4CF)
    val purple = Color(0xFFBF5AF2)
    val yellow = Color(0xFFFFD60A)
    val brown = Color(0xFFAC8E68)
}
