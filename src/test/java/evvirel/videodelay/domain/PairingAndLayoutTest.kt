/*
 * Checks how pairing codes and pairing payloads are parsed. It also checks how ConsoleLayout
 * offers, picks, orders and proportions arrangements for a ConsoleState. The private state helper
 * makes the first emplacements live with the given rotations and leaves the rest empty, so each
 * case varies only the live count and the orientation. The layout tests call catalogue, wanted,
 * ordering and bandShares directly on that state.
 */
package evvirel.videodelay.domain

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class PairingAndLayoutTest {

    @Test
    fun pairingCodeTakesExactlyFourAsciiDigits() {
        // Leading zeros survive because the code is kept as text.
        assertEquals("0042", PairingCode("0042")?.text)
        // The rejected inputs include whitespace and Arabic-Indic digits, which count as digits to
        // Char.isDigit but are not ASCII. The second argument names the failing input.
        for (rejected in listOf("", "123", "12345", "12a4", " 1234", "١٢٣٤")) assertNull(PairingCode(rejected), rejected)
    }

    @Test
    fun pairingPayloadRoundTripsAndRejectsOtherText() {
        val payload = PairingPayload(PairingCode("0815")!!, "Range & Co console", "fe80::1", 50123)
        // Serialising and parsing again gives an equal payload, even with an ampersand and spaces
        // in the service name. Surrounding whitespace is trimmed.
        assertEquals(payload, PairingPayload(payload.text))
        assertEquals(payload, PairingPayload("  ${payload.text}\n"))
        // This is the smallest accepted form. Each rejected variant breaks one part: the scheme,
        // the code length, a zero port, a missing port, an empty service or a missing host.
        val good = "videodelay://pair?code=1234&service=A&host=h&port=9"
        assertNotNull(PairingPayload(good))
        for (rejected in listOf(
            "hello", "https://example.org/?code=1234", good.replace("1234", "12"), good.replace("port=9", "port=0"),
            good.replace("&port=9", ""), good.replace("service=A", "service="), good.replace("host=h&", ""),
        )) assertNull(PairingPayload(rejected), rejected)
    }

    @Test
    fun catalogueOffersArrangementsForTheOccupiedCount() {
        // No live emplacement gives an empty catalogue, one gives only full, and two give the two
        // halves.
        assertEquals(emptyList(), ConsoleLayout.catalogue(state()))
        assertEquals(listOf(ConsoleLayout.full), ConsoleLayout.catalogue(state(0L)))
        assertEquals(listOf(ConsoleLayout.sideBySide, ConsoleLayout.stacked), ConsoleLayout.catalogue(state(0L, 0L)))
        // Portrait-first bands only with two portraits among four.
        assertTrue(ConsoleLayout.catalogue(state(90L, 0L, 270L, 0L)).contains(ConsoleLayout.columnsOfTwo(true)))
        // Four unturned feeds never get the row bands.
        assertTrue(ConsoleLayout.catalogue(state(0L, 0L, 0L, 0L)).none { it is ConsoleLayout.rowsOfTwo })
    }

    @Test
    fun wantedFollowsCountAndOrientationAndIsOffered() {
        // 90 and 270 are quarter turns. Three turned feeds still get side by side, two turned
        // feeds among four get columns, and one gets the grid.
        val cases = mapOf(
            state(0L) to ConsoleLayout.full,
            state(0L, 90L) to ConsoleLayout.sideBySide,
            state(0L, 0L, 0L) to ConsoleLayout.oneAndTwo(SecondaryEdge.trailing),
            state(90L, 90L, 90L) to ConsoleLayout.sideBySide,
            state(0L, 90L, 0L, 90L) to ConsoleLayout.columnsOfTwo(true),
            state(0L, 0L, 0L, 90L) to ConsoleLayout.grid2x2,
        )
        for ((state, layout) in cases) {
            assertEquals(layout, ConsoleLayout.wanted(state))
            // Whatever wanted picks must also be offered by the catalogue.
            assertTrue(layout in ConsoleLayout.catalogue(state))
        }
    }

    @Test
    fun orderingPutsTheChosenEmplacementsFirst() {
        val all = EmplacementID.allCases
        val s = state(0L, 90L, 0L, 90L)
        // Focus moves the chosen emplacement to the front and leaves the others in order.
        assertEquals(listOf(EmplacementID.three, EmplacementID.one, EmplacementID.two, EmplacementID.four),
            ConsoleLayout.focus(EmplacementID.three).ordering(all, s))
        // Focusing an emplacement that is not in the list leaves the list unchanged.
        assertEquals(all.take(3), ConsoleLayout.focus(EmplacementID.four).ordering(all.take(3), s))
        assertEquals(EmplacementID.two,
            ConsoleLayout.oneAndTwo(SecondaryEdge.bottom).ordering(all, s.copy(featured = EmplacementID.two)).first())
        // The column bands put the quarter-turned two and four first. The row bands put the
        // unturned one and three first.
        assertEquals(listOf(EmplacementID.two, EmplacementID.four, EmplacementID.one, EmplacementID.three),
            ConsoleLayout.columnsOfTwo(true).ordering(all, s))
        assertEquals(listOf(EmplacementID.one, EmplacementID.three, EmplacementID.two, EmplacementID.four),
            ConsoleLayout.rowsOfTwo(false).ordering(all, s))
    }

    @Test
    fun bandSharesOnlyForTwoBandLayouts() {
        val all = EmplacementID.allCases
        val s = state(0L, 90L, 0L, 90L)
        // Shares exist only when the count fits the shape: three for oneAndTwo, four for the
        // paired bands. The grid never has shares.
        assertEquals(BandShares(2L, 1L), ConsoleLayout.oneAndTwo(SecondaryEdge.trailing).bandShares(all.take(3), s))
        assertEquals(BandShares(2L, 3L), ConsoleLayout.columnsOfTwo(true).bandShares(all, s))
        assertEquals(BandShares(3L, 2L), ConsoleLayout.rowsOfTwo(false).bandShares(all, s))
        assertNull(ConsoleLayout.oneAndTwo(SecondaryEdge.trailing).bandShares(all.take(2), s))
        assertNull(ConsoleLayout.columnsOfTwo(true).bandShares(all.take(3), s))
        assertNull(ConsoleLayout.grid2x2.bandShares(all, s))
    }

    /** A console whose first emplacements are live, turned by [rotations]; the rest are empty. */
    private fun state(vararg rotations: Long): ConsoleState {
        // Every live emplacement shares this one link.
        val live = EmplacementLink.live(Peer("phone", DeviceKind.iphone))
        // The i-th rotation goes to the i-th id in allCases. Ids past the rotations get an empty
        // Emplacement.
        val emplacements = EmplacementID.allCases.mapIndexed { index, id ->
            id to (rotations.getOrNull(index)?.let { Emplacement(link = live, rotation = it) } ?: Emplacement())
        }.toMap()
        return ConsoleState(ConsolePhase.ready, TickSpan(0L), ConsoleSetup(), Emplacements(emplacements),
            ConsoleLayout.full, isDiscoverable = true, code = PairingCode("1234")!!)
    }
}
