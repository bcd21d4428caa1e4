/*
 * Builds an alternative questionnaire sheet in which QuestionnaireContent animates between four
 * pages. The pages are drawn with the object's own Heading, AnswerRow, field and icon helpers,
 * which take precedence over the package-level functions of the same names. Answers are read from
 * QuestionnaireStore's flow and written back through its calls, while the page, search query and
 * note text live in saveable local state. The source page routes through QuestionnaireRules.after.
 * The network and free-text pages both lead to the sports page, which filters by the query and
 * allows picks until the answers are full.
 */
package evvirel.videodelay.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import evvirel.videodelay.application.QuestionnaireStore
import evvirel.videodelay.domain.DiscoverySource
import evvirel.videodelay.domain.L
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.domain.SocialNetwork
import evvirel.videodelay.domain.Sport
import evvirel.videodelay.ui.localization.Localizer

/**
 * A second, plainer form of the questionnaire sheet: one scrolling column of white-on-glass rows,
 * fields that share one text box, and asset-named icons. The sheet in use is QuestionnaireSheet.
 */
private object QuestionnaireSheetVariant {
    private enum class VariantPage {
        source,
        whichNetwork,
        whereElse,
        sports,
    }

    /**
     * Holds the icon for a row: icon(source) and icon(network) fill only asset, while icon(sport)
     * fills asset or, for sports without a mapped name, only vector.
     */
    data class AnswerIcon(
        val asset: String? = null,
        val vector: ImageVector? = null,
    )

    /**
     * page changes only inside click handlers and is never derived from answers, so the sheet
     * opens on source even when the store already holds answers, unless saved state restores
     * another page.
     */
    @Composable
    private fun QuestionnaireContent(store: QuestionnaireStore, strings: Localizer, palette: Palette) {
        /**
         * Each emission from the store recomposes the rows, which is how the selection marks
         * follow choose, name and toggle.
         */
        val answers by store.answersFlow.collectAsState()
        /**
         * rememberSaveable keeps page, query and note across configuration changes; query is never
         * sent to the store, and note only through the two write calls.
         */
        var page by rememberSaveable { mutableStateOf(QuestionnairePage.source) }
        var query by rememberSaveable { mutableStateOf("") }
        /**
         * One note string backs both the free-text page and the field under the sports "other"
         * row, so each path clears it when it is done with it.
         */
        var note by rememberSaveable { mutableStateOf("") }

        /**
         * The content lambda uses shown rather than page, so during a transition the outgoing page
         * keeps drawing its own branch.
         */
        AnimatedContent(targetState = page) { shown ->
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 24.dp),
            ) {
                when (shown) {
                    QuestionnairePage.source -> {
                        Heading(strings.get("QUESTIONNAIRE.sourceQuestion"), strings.get("QUESTIONNAIRE.sourceNote"))
                        // Single choice: a row shows as selected only when it equals
                        // answers.source.
                        for (source in DiscoverySource.allCases) {
                            // The click handler reads store.answers rather than answers, because
                            // answers was captured before choose ran; when
                            // QuestionnaireRules.after returns null, page stays on source.
                            AnswerRow(
                                icon(source),
                                strings.get(L.Questionnaire.source(source)),
                                answers.source == source,
                                true,
                                onClick = {
                                    store.choose(source)
                                    // The chosen source decides which page follows, if any.
                                    QuestionnaireRules.after(store.answers.source)?.let { page = it }
                                },
                            )
                        }
                        // A small 13sp privacy note follows the last source row.
                        Text(
                            text = strings.get("QUESTIONNAIRE.privacy"),
                            modifier = Modifier.padding(top = 18.dp),
                            color = palette.onGlassSecondary.compose(),
                            style = systemStyle(FontWeight.Normal, 13.sp),
                        )
                    }
                    QuestionnairePage.whichNetwork -> {
                        Heading(strings.get("QUESTIONNAIRE.socialQuestion"), strings.get("QUESTIONNAIRE.socialNote"))
                        // Every network tap records the network and moves straight to sports, so
                        // one tap is enough to pass this page.
                        for (network in SocialNetwork.allCases) {
                            AnswerRow(
                                icon(network),
                                strings.get(L.Questionnaire.social(network)),
                                answers.social == network,
                                true,
                                onClick = {
                                    store.name(network)
                                    page = QuestionnairePage.sports
                                },
                            )
                        }
                    }
                    QuestionnairePage.whereElse -> {
                        Heading(strings.get("QUESTIONNAIRE.otherQuestion"), strings.get("QUESTIONNAIRE.otherNote"))
                        // Multiline field with at least three lines; edits stay local here until
                        // the button writes them to the store.
                        NoteField(note, true) { note = it }
                        Text(
                            text = strings.get("QUESTIONNAIRE.noteWarning"),
                            modifier = Modifier.padding(top = 12.dp),
                            color = palette.onGlassSecondary.compose(),
                            style = systemStyle(FontWeight.Normal, 13.sp),
                        )
                        // Writes the note as typed, even when empty, then clears it before moving
                        // on, so the sports page's "other" field does not open with this text.
                        Button(
                            colors = ButtonDefaults.buttonColors(containerColor = palette.accent.compose()),
                            modifier = Modifier.fillMaxWidth().padding(top = 24.dp).heightIn(min = 50.dp),
                            onClick = {
                                store.writeSourceNote(note)
                                note = ""
                                page = QuestionnairePage.sports
                            },
                        ) {
                            SubmitLabel(strings)
                        }
                    }
                    QuestionnairePage.sports -> {
                        Heading(strings.get("QUESTIONNAIRE.sportsQuestion"), strings.get("QUESTIONNAIRE.sportsNote"))
                        SearchField(query) { query = it }
                        // Sport.matching receives the query and a lambda giving each sport's
                        // localized label; an empty result shows the no-match text instead of
                        // rows.
                        val matches = Sport.matching(query) { strings.get(L.Questionnaire.sport(it)) }
                        if (matches.isEmpty()) {
                            Text(
                                text = strings.get("QUESTIONNAIRE.noMatch"),
                                modifier = Modifier.padding(vertical = 24.dp),
                                color = palette.onGlassSecondary.compose(),
                                style = systemStyle(FontWeight.Normal, 16.sp),
                            )
                        }
                        for (sport in matches) {
                            // enabled keeps a chosen row tappable so it can be deselected, while
                            // unchosen rows lock once answers.isFull; with a full list, only the
                            // chosen rows react and the rest dim their label to 0.42 alpha.
                            val chosen = answers.contains(sport)
                            AnswerRow(
                                icon(sport),
                                strings.get(L.Questionnaire.sport(sport)),
                                chosen,
                                false,
                                chosen || !answers.isFull,
                            ) {
                                // store.answers is checked after the toggle because chosen still
                                // holds the state from before the tap; the reset touches only the
                                // local note.
                                store.toggle(sport)
                                // Dropping "other" also drops its note.
                                if (sport == Sport.other && !store.answers.contains(Sport.other)) {
                                    note = ""
                                }
                            }
                            // Uses chosen from this composition, so the note field appears or
                            // disappears on the recomposition that follows the store's emission.
                            if (sport == Sport.other && chosen) {
                                Column(
                                    modifier = Modifier.padding(start = 8.dp, bottom = 14.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    // Unlike the free-text page, every keystroke here is both kept
                                    // locally and written to the store at once.
                                    NoteField(note, false) {
                                        note = it
                                        store.writeSportsNote(it)
                                    }
                                    Text(
                                        text = strings.get("QUESTIONNAIRE.noteWarning"),
                                        color = palette.onGlassSecondary.compose(),
                                        style = systemStyle(FontWeight.Normal, 12.sp),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Used inside the object instead of the package-level Heading: a 19sp semibold white title
     * over a 14sp note at 72% white, 6dp apart.
     */
    @Composable
    private fun Heading(title: String, note: String) {
        Column(
            modifier = Modifier.padding(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                text = title,
                color = Color.White,
                style = systemStyle(FontWeight.SemiBold, 19.sp),
            )
            Text(
                text = note,
                color = Color.White.copy(alpha = 0.72f),
                style = systemStyle(FontWeight.Normal, 14.sp),
            )
        }
    }

    /**
     * selected raises the background from 7% to 16% white and the border from 14% to 42%, while
     * enabled gates taps and dims the label; onClick comes last so callers can pass it as a
     * trailing lambda.
     */
    @Composable
    private fun AnswerRow(
        icon: AnswerIcon,
        label: String,
        selected: Boolean,
        multi: Boolean,
        enabled: Boolean = true,
        onClick: () -> Unit,
    ) {
        val shape = RoundedCornerShape(12.dp)
        val base = if (selected) Color.White.copy(alpha = 0.16f) else Color.White.copy(alpha = 0.07f)
        val border = if (selected) Color.White.copy(alpha = 0.42f) else Color.White.copy(alpha = 0.14f)
        // Modifier order matters: the bottom padding lies outside the clip and forms the gap
        // between rows, clickable sits inside the clip so the press effect follows the rounded
        // shape, and the final 10dp is inner padding.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp)
                    .heightIn(min = 50.dp)
                    .clip(shape)
                    .background(base, shape)
                    .border(1.dp, border, shape)
                    .clickable(enabled = enabled, onClick = onClick)
                    .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 38dp tile with a faint background rounded at 8dp holds the 22dp icon.
            Box(
                modifier =
                    Modifier
                        .size(38.dp)
                        .background(Color.White.copy(alpha = 0.1f), RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // The asset takes precedence, so setting both fields shows only the asset.
                // No asset loader exists in this tree, so only the vector branch draws.
                when {
                    icon.vector != null -> Icon(icon.vector, contentDescription = null, tint = Color.White, modifier = Modifier.size(22.dp))
                }
            }
            // Weight 1f lets the label take the width between the tile and the trailing mark, and
            // a long label stays on one line.
            Text(
                text = label,
                modifier = Modifier.weight(1f).padding(horizontal = 10.dp),
                color = Color.White.copy(alpha = if (enabled) 0.92f else 0.42f),
                style = systemStyle(FontWeight.Medium, 15.sp),
                maxLines = 1,
            )
            // A filled check marks a selected row, and an empty ring marks an unselected one.
            Icon(
                imageVector = if (selected) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
                contentDescription = null,
                tint = if (selected) Color.White.copy(alpha = 0.88f) else Color.White.copy(alpha = 0.38f),
                modifier = Modifier.size(22.dp),
            )
        }
    }

    /**
     * multiline gives at least 88dp and three lines and allows wrapping; otherwise the field is a
     * single line at 48dp minimum.
     */
    @Composable
    private fun NoteField(value: String, multiline: Boolean, onChange: (String) -> Unit) {
        AnswerTextField(
            value = value,
            onChange = onChange,
            modifier = Modifier.heightIn(min = if (multiline) 88.dp else 48.dp),
            singleLine = !multiline,
            minLines = if (multiline) 3 else 1,
            fontSize = 15,
        )
    }

    /**
     * Unlike the package-level search field, this one has no placeholder, icon or clear button;
     * the 14dp above and below sit outside its box.
     */
    @Composable
    private fun SearchField(value: String, onChange: (String) -> Unit) {
        AnswerTextField(
            value = value,
            onChange = onChange,
            modifier = Modifier.padding(top = 14.dp, bottom = 14.dp).heightIn(min = 48.dp),
            singleLine = true,
            fontSize = 16,
        )
    }

    /**
     * The caller's modifier comes first, so any padding it carries lands outside the clipped,
     * bordered box; fontSize is in sp, so 15 becomes 15.sp.
     */
    @Composable
    private fun AnswerTextField(
        value: String,
        onChange: (String) -> Unit,
        modifier: Modifier,
        singleLine: Boolean = false,
        minLines: Int = 1,
        fontSize: Int,
    ) {
        val shape = RoundedCornerShape(12.dp)
        Box(
            modifier =
                modifier
                    .fillMaxWidth()
                    .clip(shape)
                    .background(Color.White.copy(alpha = 0.08f), shape)
                    .border(1.dp, Color.White.copy(alpha = 0.22f), shape),
        ) {
            // The color is set through copy, so the input text is white whatever color systemStyle
            // supplies.
            val inputStyle = systemStyle(FontWeight.Normal, fontSize.sp)
            BasicTextField(
                value = value,
                onValueChange = onChange,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 13.dp),
                singleLine = singleLine,
                minLines = minLines,
                textStyle = inputStyle.copy(color = Color.White),
                cursorBrush = SolidColor(Color.White),
            )
        }
    }

    /**
     * No color is set, so both texts take the button's content color; the check mark is a literal
     * and is not localized.
     */
    @Composable
    private fun SubmitLabel(strings: Localizer) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = strings.get("QUESTIONNAIRE.done"), style = systemStyle(FontWeight.SemiBold, 16.sp))
            Text(text = " ✓", style = systemStyle(FontWeight.SemiBold, 16.sp))
        }
    }

    /**
     * Every discovery source maps to the same asset name.
     */
    fun icon(source: DiscoverySource) = AnswerIcon(asset = "QuestionnaireIconSearch")

    /**
     * Covers the five networks with no else, so a new network must be added here before the code
     * compiles.
     */
    fun icon(network: SocialNetwork): AnswerIcon =
        AnswerIcon(
            asset =
                when (network) {
                    SocialNetwork.instagram -> "QuestionnaireIconInstagram"
                    SocialNetwork.tiktok -> "QuestionnaireIconTikTok"
                    SocialNetwork.facebook -> "QuestionnaireIconFacebook"
                    SocialNetwork.x -> "QuestionnaireIconX"
                    SocialNetwork.youtube -> "QuestionnaireIconYouTube"
                },
        )

    /**
     * Eleven sports map to asset names, while swimming, volleyball, other and any unlisted sport
     * get none, and a filled circle vector is used instead. For example, tennis gives asset
     * QuestionnaireIconTennis and no vector, and swimming gives no asset and Icons.Filled.Circle.
     */
    fun icon(sport: Sport): AnswerIcon {
        val asset =
            when (sport) {
                Sport.athletics -> "QuestionnaireIconAthletics"
                Sport.baseball -> "QuestionnaireIconBaseball"
                Sport.basketball -> "QuestionnaireIconBasketball"
                Sport.boxing -> "QuestionnaireIconBoxing"
                Sport.cycling -> "QuestionnaireIconCycling"
                Sport.golf -> "QuestionnaireIconGolf"
                Sport.rugby -> "QuestionnaireIconRugby"
                Sport.skateboarding -> "QuestionnaireIconSkateboarding"
                Sport.skiing -> "QuestionnaireIconSkiing"
                Sport.snowboarding -> "QuestionnaireIconSnowboarding"
                Sport.tennis -> "QuestionnaireIconTennis"
                Sport.swimming,
                Sport.volleyball,
                Sport.other,
                -> null
                else -> null
            }
        return AnswerIcon(asset = asset, vector = if (asset == null) Icons.Filled.Circle else null)
    }
}
