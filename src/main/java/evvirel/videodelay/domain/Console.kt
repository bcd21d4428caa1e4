package evvirel.videodelay.domain

/** The console: its emplacements, layout, pairing and delay. */
data class ConsoleState(
    val phase: ConsolePhase,
    val globalDelay: TickSpan,
    val setup: ConsoleSetup,
    val emplacements: Emplacements,
    val layout: ConsoleLayout,
    /** The local cameras the console can show. */
    val cameras: List<LocalCamera> = emptyList(),
    val chosenCameras: Set<LocalCameraId> = emptySet(),
    /** A layout suggested after the number of connected devices changed; null when none is pending. */
    val proposal: ConsoleLayout? = null,
    val isDiscoverable: Boolean,
    val code: PairingCode,
    /** The emplacement leading the one-and-two layout; null leaves the first occupied one there. */
    val featured: EmplacementID? = null,
) {
    /** Occupied emplacements. */
    val connectedCount: Long
        get() = EmplacementID.allCases.count { emplacements[it].link.isOccupied }.toLong()

    /** Emplacements still free for a sensor or a local camera. */
    val freeCount: Long
        get() = EmplacementID.allCases.size - connectedCount

    /** Whether [camera] can be put on the wall: it is known and an emplacement is free. */
    fun canShow(camera: LocalCameraId): Boolean = freeCount > 0L && cameras.any { it.id == camera }

    /** The delay [id] plays at: every emplacement follows the global delay. */
    fun delay(id: EmplacementID): TickSpan = globalDelay
}

/** The session the console runs. */
data class ConsoleSetup(val hasStarted: Boolean = false)

/** A camera of the console's own machine. */
data class LocalCamera(val id: LocalCameraId, val name: String)

@JvmInline
value class LocalCameraId(val rawValue: String)

/** The emplacements by id; every id has one. */
data class Emplacements(val byId: Map<EmplacementID, Emplacement>) {
    /**
     * getValue throws for an id that is not in the map, so byId must hold every EmplacementID.
     */
    operator fun get(id: EmplacementID): Emplacement = byId.getValue(id)
}

enum class ConsolePhase { waiting, ready, running }

/** What the console announces to assistive technologies. */
sealed interface ConsoleAnnouncement {
    data object emplacementsFull : ConsoleAnnouncement
    data object pairingLocked : ConsoleAnnouncement
    data object codeRegenerated : ConsoleAnnouncement
    data class sensorTooHot(val emplacement: EmplacementID) : ConsoleAnnouncement
    data class cameraUnavailable(val emplacement: EmplacementID) : ConsoleAnnouncement
    data class sensorFormatUnsupported(val emplacement: EmplacementID) : ConsoleAnnouncement
}

/** The default weights of the two bands of a two-band layout. */
data class BandShares(val leading: Long, val trailing: Long)

/**
 * How the video wall arranges the occupied emplacements. The `toString` of a layout keys the
 * shares a user resized, so it stays stable.
 */
sealed interface ConsoleLayout {
    /** One picture fills the wall. */
    data object full : ConsoleLayout

    /** [emplacement] large, the others in a strip. */
    data class focus(val emplacement: EmplacementID) : ConsoleLayout

    data object sideBySide : ConsoleLayout

    data object stacked : ConsoleLayout

    data object grid2x2 : ConsoleLayout

    /** One large picture, the two others along the [secondaries] edge. */
    data class oneAndTwo(val secondaries: SecondaryEdge) : ConsoleLayout

    /** Two columns of two; the portrait pair first when [portraitFirst]. */
    data class columnsOfTwo(val portraitFirst: Boolean) : ConsoleLayout

    /** Two rows of two; the portrait pair first when [portraitFirst]. */
    data class rowsOfTwo(val portraitFirst: Boolean) : ConsoleLayout

    /**
     * Which of the [occupied] emplacements appear, and in what order: the focused or featured one
     * first, and for the two-band layouts the portrait pair in the band the layout names.
     */
    fun ordering(occupied: List<EmplacementID>, state: ConsoleState): List<EmplacementID> = when (this) {
        is focus -> if (emplacement in occupied) listOf(emplacement) + (occupied - emplacement) else occupied
        is oneAndTwo -> state.featured?.takeIf { it in occupied }?.let { listOf(it) + (occupied - it) } ?: occupied
        is columnsOfTwo -> occupied.sortedBy { isPortrait(it, state) != portraitFirst }
        is rowsOfTwo -> occupied.sortedBy { isPortrait(it, state) != portraitFirst }
        // These layouts keep the occupied emplacements in id order.
        full, sideBySide, stacked, grid2x2 -> occupied
    }

    /**
     * The default weights of the leading and trailing bands for [ids], as the layout's glyph draws
     * them; null when the layout has no two bands for that many ids.
     */
    fun bandShares(ids: List<EmplacementID>, state: ConsoleState): BandShares? = when (this) {
        is oneAndTwo -> if (ids.size >= 3) BandShares(2L, 1L) else null
        is columnsOfTwo -> if (ids.size == 4) shares(portraitFirst) else null
        is rowsOfTwo -> if (ids.size == 4) shares(portraitFirst) else null
        else -> null
    }

    companion object {
        /** The arrangements to offer for the occupied emplacements; empty when there is none. */
        fun catalogue(state: ConsoleState): List<ConsoleLayout> {
            val occupied = occupied(state)
            // Only occupied emplacements are counted. The else branch covers four, the most there
            // can be.
            return when (occupied.size) {
                0 -> emptyList()
                1 -> listOf(full)
                2 -> listOf(sideBySide, stacked)
                3 -> listOf(oneAndTwo(SecondaryEdge.trailing), oneAndTwo(SecondaryEdge.bottom), sideBySide, stacked)
                else -> listOf(grid2x2, oneAndTwo(SecondaryEdge.trailing), oneAndTwo(SecondaryEdge.bottom)) +
                    // Portrait-first or landscape-first bands only mean something for two of each.
                    (if (occupied.count { isPortrait(it, state) } == 2) {
                        // Offered only with exactly two portraits. Three or one portraits do not
                        // split into two pairs.
                        listOf(columnsOfTwo(true), columnsOfTwo(false), rowsOfTwo(true), rowsOfTwo(false))
                    } else emptyList()) +
                    listOf(sideBySide, stacked)
            }
        }

        /** The arrangement the occupied emplacements and their orientations call for. */
        fun wanted(state: ConsoleState): ConsoleLayout {
            val occupied = occupied(state)
            val portraits = occupied.count { isPortrait(it, state) }
            return when (occupied.size) {
                // No occupied emplacement still yields full, never an empty layout.
                0, 1 -> full
                2 -> sideBySide
                // Portraits all stand best in one row.
                3 -> if (portraits == 3) sideBySide else oneAndTwo(SecondaryEdge.trailing)
                else -> when (portraits) {
                    // Two portraits and two landscapes make two bands, with the portrait pair
                    // first.
                    2 -> columnsOfTwo(true)
                    // Four portraits stand side by side in one row, like three do.
                    4 -> sideBySide
                    else -> grid2x2
                }
            }
        }

        /**
         * Kept in EmplacementID order, so every layout starts from the emplacements sorted by id.
         */
        private fun occupied(state: ConsoleState): List<EmplacementID> =
            EmplacementID.allCases.filter { state.emplacements[it].link.isOccupied }

        /** A picture turned a quarter stands in portrait. */
        private fun isPortrait(id: EmplacementID, state: ConsoleState): Boolean =
            state.emplacements[id].rotation % 180L != 0L

        /** The portrait band takes 2 parts to the landscape band's 3. */
        private fun shares(portraitFirst: Boolean): BandShares =
            if (portraitFirst) BandShares(2L, 3L) else BandShares(3L, 2L)
    }
}

/** The edge of a one-and-two layout that holds the two smaller pictures. */
enum class SecondaryEdge { trailing, bottom }

/** One place on the video wall, and the link that feeds it. */
data class Emplacement(
    /** The user's name for the place; empty when unnamed. */
    val name: String = "",
    val link: EmplacementLink = EmplacementLink.empty,
    val health: LinkHealth = LinkHealth(),
    /** Degrees the picture is turned. */
    val rotation: Long = 0L,
    val guides: GuideSet = GuideSet(),
    val grid: GridSpec = GridSpec(),
)

enum class EmplacementID(val rawValue: Long) {
    one(1L), two(2L), three(3L), four(4L);

    companion object {
        /**
         * The entries run one to four, and every walk over the emplacements follows that order.
         */
        val allCases: List<EmplacementID> = entries
    }
}

/** The device behind an emplacement. */
data class Peer(
    val name: String,
    val kind: DeviceKind,
    /** A camera of the console's own machine rather than a sensor. */
    val isLocalCamera: Boolean = false,
)

/** The state of an emplacement's link. */
sealed interface EmplacementLink {
    /**
     * empty is the only free state. A handshaking, silent or lost link still holds its
     * emplacement.
     */
    data object empty : EmplacementLink

    data class handshaking(override val peer: Peer) : EmplacementLink

    /** Video is flowing. */
    data class live(override val peer: Peer) : EmplacementLink

    /** Linked, but no video arrives. */
    data class silent(override val peer: Peer) : EmplacementLink

    /** The link dropped; the place stays held for the peer. */
    data class lost(override val peer: Peer) : EmplacementLink

    /** The device behind the link; null when empty. */
    val peer: Peer?
        get() = null

    /**
     * Every state but empty counts as occupied, so a lost peer keeps its place and still counts
     * against freeCount.
     */
    val isOccupied: Boolean
        get() = this != empty

    /** Whether video is flowing. */
    val isCarrying: Boolean
        get() = this is live
}
