/*
 * Pairs a vector image with the colour it is tinted in.
 */
package evvirel.videodelay.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

class AnswerIcon(val vector: ImageVector, val tint: Color)
