/*
 * Checks the pure rules behind the console screen: which tiles the video wall shows and in what
 * order, and how a picture fits its tile. It also covers what a tile's expand control does and
 * which facade calls it makes, the sidebar, badge, buttons and announcements, and the layout glyph
 * rectangles. Tests build states through `state` and read texts from a small English Localizer.
 */
package evvirel.videodelay.ui.console

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import evvirel.videodelay.application.ConsoleFacade
import evvirel.videodelay.domain.ConsoleAnnouncement
import evvirel.videodelay.domain.ConsoleLayout
import evvirel.videodelay.domain.ConsolePhase
import evvirel.videodelay.domain.ConsoleSetup
import evvirel.videodelay.domain.ConsoleState
import evvirel.videodelay.domain.DeviceKind
import evvirel.videodelay.domain.Emplacement
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.EmplacementID.four
import evvirel.videodelay.domain.EmplacementID.one
import evvirel.videodelay.domain.EmplacementID.three
import evvirel.videodelay.domain.EmplacementID.two
import evvirel.videodelay.domain.EmplacementLink
import evvirel.videodelay.domain.Emplacements
import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.domain.LinkHealth
import evvirel.videodelay.domain.PairingCode
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.domain.Peer
import evvirel.videodelay.domain.SecondaryEdge
import evvirel.videodelay.domain.TickSpan
import evvirel.videodelay.ui.localization.Localizer
import java.lang.reflect.Proxy
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ConsoleRulesTest {
    /**
     * Default link, so `slot()` is occupied by a live peer.
     */
    private val live = EmplacementLink.live(Peer("Cam", DeviceKind.iphone))
    /**
     * Holds only the keys these rules read; `%d` and `%s` check that the delay and the emplacement
     * label are filled in.
     */
    private val strings = Localizer(
        "en",
        mapOf(
            "CONSOLE.badgeWaiting" to "waiting", "CONSOLE.badgeReadyLive" to "ready", "CONSOLE.badgeRunning" to "running %d s",
            "CONSOLE.emptySlot" to "empty", "CONSOLE.linkLive" to "live", "CONSOLE.linkLost" to "lost",
            "CONSOLE.announceFull" to "full", "CONSOLE.announceTooHot" to "%s hot",
        ),
    )

    private fun slot(link: EmplacementLink = live, name: String = "", bitsPerSecond: Long = 0L) =
        Emplacement(name, link, LinkHealth(bitsPerSecond), 0L, GuideSet(), GridSpec())

    /**
     * Every ID first gets an empty slot; `+ occupied` then replaces the slots of the listed IDs,
     * since a map plus keeps the later value for a key.
     */
    private fun state(
        vararg occupied: Pair<EmplacementID, Emplacement>,
        layout: ConsoleLayout = ConsoleLayout.full,
        phase: ConsolePhase = ConsolePhase.waiting,
        delay: Double = 0.0,
        started: Boolean = false,
    ) = ConsoleState(
        phase, TickSpan.seconds(delay), ConsoleSetup(started),
        Emplacements(EmplacementID.allCases.associateWith { slot(EmplacementLink.empty) } + occupied),
        layout, emptyList(), emptySet(), null, false, PairingCode("1234")!!,
    )

    /**
     * The size check comes first because `zip` stops at the shorter list; edges may differ by 1e-3
     * because Float values such as 38.4 are not exact.
     */
    private fun assertRects(expected: List<Rect>, actual: List<Rect>) {
        assertEquals(expected.size, actual.size)
        expected.zip(actual).forEach { (e, a) ->
            listOf(e.left to a.left, e.top to a.top, e.right to a.right, e.bottom to a.bottom)
                .forEach { (x, y) -> assertEquals(x, y, 1e-3f, "$e vs $a") }
        }
    }

    // VideoWallRules

    @Test
    fun wallShowsOccupiedEmplacementsInLayoutOrder() {
        // The focused emplacement leads and the other occupied ones follow, so focusing three
        // gives [three, one].
        val focused = state(one to slot(), three to slot(), layout = ConsoleLayout.focus(three))
        assertEquals(listOf(three, one), VideoWallRules.shown(focused))
        assertEquals(emptyList(), VideoWallRules.shown(state()))
    }

    @Test
    fun videoRectFitsThePictureCentredInTheTile() {
        assertNull(VideoWallRules.videoRect(IntSize(0, 500), IntSize(1280, 720)))
        // 1280×720 in 1000×1000: scale min(1000/1280, 1000/720) = 0.78125, height 562.5, centred
        // top (1000 − 562.5) / 2 = 218.75.
        val wide = Rect(0f, 218.75f, 1000f, 781.25f)
        assertEquals(wide, VideoWallRules.videoRect(IntSize(1000, 1000), IntSize(1280, 720)))
        // A portrait picture fits by height at scale 1 and is centred across: left (1000 − 500) /
        // 2 = 250.
        assertEquals(Rect(250f, 0f, 750f, 1000f), VideoWallRules.videoRect(IntSize(1000, 1000), IntSize(500, 1000)))
        // No or an empty picture size is drawn as 1280×720.
        assertEquals(wide, VideoWallRules.videoRect(IntSize(1000, 1000), IntSize(0, 720)))
        assertEquals(wide, VideoWallRules.videoRect(IntSize(1000, 1000), null))
    }

    @Test
    fun expansionShrinksOrFocusesByLayoutAndCallsTheFacade() {
        // The full layout offers no expansion.
        assertNull(VideoWallRules.expansion(state(one to slot()), one))
        val focus = state(one to slot(), two to slot(), layout = ConsoleLayout.focus(two))
        // Tapping the focused tile shrinks it with no target; tapping another tile focuses that
        // one.
        assertEquals(TileExpansion(shrinks = true, focus = true, target = null), VideoWallRules.expansion(focus, two))
        assertEquals(TileExpansion(shrinks = false, focus = true, target = one), VideoWallRules.expansion(focus, one))
        // With three occupied in one-and-two, tapping one shrinks it and features two; tapping
        // four features four.
        val three = state(one to slot(), two to slot(), four to slot(), layout = ConsoleLayout.oneAndTwo(SecondaryEdge.bottom))
        assertEquals(TileExpansion(shrinks = true, focus = false, target = two), VideoWallRules.expansion(three, one))
        assertEquals(TileExpansion(shrinks = false, focus = false, target = four), VideoWallRules.expansion(three, four))
        // With only two occupied, this layout focuses the tapped tile instead of featuring it; the
        // 2×2 grid focuses too.
        val pair = state(one to slot(), two to slot(), layout = ConsoleLayout.oneAndTwo(SecondaryEdge.bottom))
        assertEquals(TileExpansion(shrinks = false, focus = true, target = two), VideoWallRules.expansion(pair, two))
        assertEquals(TileExpansion(shrinks = false, focus = true, target = one), VideoWallRules.expansion(three.copy(layout = ConsoleLayout.grid2x2), one))

        // A JDK dynamic proxy implements the facade and records each call as its method name and
        // joined arguments.
        val calls = mutableListOf<String>()
        val console = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ConsoleFacade::class.java)) { _, method, args ->
            calls += "${method.name}(${args?.joinToString()})"
            null
        } as ConsoleFacade
        TileExpansion(shrinks = true, focus = true, target = null).perform(console)
        TileExpansion(shrinks = true, focus = false, target = two).perform(console)
        TileExpansion(shrinks = false, focus = false, target = null).perform(console)
        // Shrinking with focus calls focus(null) and a target without focus calls feature(target).
        // The third expansion, with neither focus nor target, makes no call.
        assertEquals(listOf("focus(null)", "feature(two)"), calls)
    }

    // DeviceSidebarRules

    @Test
    fun sidebarDescribesAndColoursEachLink() {
        assertEquals("empty", DeviceSidebarRules.linkState(slot(EmplacementLink.empty), strings))
        // The rate follows the live text in kb/s, so 250 000 bits/s gives 250; a zero rate is left
        // out.
        assertEquals("live · 250 kb/s", DeviceSidebarRules.linkState(slot(bitsPerSecond = 250_000L), strings))
        assertEquals("live", DeviceSidebarRules.linkState(slot(), strings))
        assertEquals("lost", DeviceSidebarRules.linkState(slot(EmplacementLink.lost(live.peer)), strings))
        // Live, handshaking, silent, lost and empty links take success, accent, warning,
        // onGlassSecondary and hairline in turn.
        val p = Palette.dark
        assertEquals(
            listOf(p.success, p.accent, p.warning, p.onGlassSecondary, p.hairline),
            listOf(live, EmplacementLink.handshaking(live.peer), EmplacementLink.silent(live.peer), EmplacementLink.lost(live.peer), EmplacementLink.empty)
                .map { DeviceSidebarRules.colour(it, p) },
        )
    }

    // ConsoleWindowRules

    @Test
    fun badgeFollowsThePhaseWithTheRoundedDelay() {
        assertEquals("waiting", ConsoleWindowRules.badge(state(), strings))
        assertEquals("ready", ConsoleWindowRules.badge(state(phase = ConsolePhase.ready), strings))
        // 2.5 s shows 3 and 2.4 s shows 2: the delay is rounded to nearest with the half going up,
        // not truncated.
        assertEquals("running 3 s", ConsoleWindowRules.badge(state(phase = ConsolePhase.running, delay = 2.5), strings))
        assertEquals("running 2 s", ConsoleWindowRules.badge(state(phase = ConsolePhase.running, delay = 2.4), strings))
    }

    @Test
    fun startNeedsADeviceAndEndNeedsAStartedSession() {
        // Any occupied emplacement allows a start; ending also needs the session marked started in
        // ConsoleSetup.
        assertFalse(ConsoleWindowRules.canStart(state()))
        assertTrue(ConsoleWindowRules.canStart(state(two to slot())))
        assertFalse(ConsoleWindowRules.showsEndSession(state(two to slot())))
        assertTrue(ConsoleWindowRules.showsEndSession(state(two to slot(), started = true)))
    }

    @Test
    fun announcementsNameTheEmplacementOrItsNumber() {
        val s = state(one to slot(name = "Bow"), two to slot())
        assertEquals("full", ConsoleWindowRules.announcement(ConsoleAnnouncement.emplacementsFull, s, strings))
        // A named emplacement is announced by its name and an unnamed one by its number, so two
        // gives "2".
        assertEquals("Bow hot", ConsoleWindowRules.announcement(ConsoleAnnouncement.sensorTooHot(one), s, strings))
        assertEquals("2 hot", ConsoleWindowRules.announcement(ConsoleAnnouncement.sensorTooHot(two), s, strings))
    }

    // LayoutGlyphGeometry

    @Test
    fun glyphBlocksSplitTheFrameAroundTheGaps() {
        // Full and focus layouts draw one block over the whole frame.
        val frame = listOf(Rect(0f, 0f, 10f, 10f))
        assertRects(frame, LayoutGlyphGeometry.blocks(ConsoleLayout.full, 10f, 10f, 2f))
        assertRects(frame, LayoutGlyphGeometry.blocks(ConsoleLayout.focus(one), 10f, 10f, 2f))
        // 2×2 with gap 2: each cell is (10 − 2) / 2 = 4, and the second row and column start at 6.
        assertRects(
            listOf(Rect(0f, 0f, 4f, 4f), Rect(6f, 0f, 10f, 4f), Rect(0f, 6f, 4f, 10f), Rect(6f, 6f, 10f, 10f)),
            LayoutGlyphGeometry.blocks(ConsoleLayout.grid2x2, 10f, 10f, 2f),
        )
        // The large block is 64 wide; the other two share the column from 66, each (50 − 2) / 2 =
        // 24 high.
        assertRects(
            listOf(Rect(0f, 0f, 64f, 50f), Rect(66f, 0f, 100f, 24f), Rect(66f, 26f, 100f, 50f)),
            LayoutGlyphGeometry.blocks(ConsoleLayout.oneAndTwo(SecondaryEdge.trailing), 100f, 50f, 2f),
        )
        // The large block is 31 high; the two below share the row from 33, each (100 − 2) / 2 = 49
        // wide.
        assertRects(
            listOf(Rect(0f, 0f, 100f, 31f), Rect(0f, 33f, 49f, 50f), Rect(51f, 33f, 100f, 50f)),
            LayoutGlyphGeometry.blocks(ConsoleLayout.oneAndTwo(SecondaryEdge.bottom), 100f, 50f, 2f),
        )
        // The portrait band takes 2 parts to the landscape band's 3.
        assertRects(
            listOf(Rect(0f, 0f, 38.4f, 48f), Rect(0f, 52f, 38.4f, 100f), Rect(42.4f, 0f, 100f, 48f), Rect(42.4f, 52f, 100f, 100f)),
            LayoutGlyphGeometry.blocks(ConsoleLayout.columnsOfTwo(true), 100f, 100f, 4f),
        )
        // The 96 left after the gap, split 3:2, gives a first row of 57.6 with the second from
        // 61.6. The columns above split it 38.4 and 57.6 and are listed column by column.
        assertRects(
            listOf(Rect(0f, 0f, 48f, 57.6f), Rect(52f, 0f, 100f, 57.6f), Rect(0f, 61.6f, 48f, 100f), Rect(52f, 61.6f, 100f, 100f)),
            LayoutGlyphGeometry.blocks(ConsoleLayout.rowsOfTwo(false), 100f, 100f, 4f),
        )
    }
}
