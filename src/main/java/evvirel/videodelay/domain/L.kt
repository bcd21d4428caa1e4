/*
 * Maps domain values to catalogue keys for the UI's localised strings. Most functions ignore their
 * arguments and return one fixed key. Functions over enums and sealed types use exhaustive `when`,
 * so a new case will not compile until it gets a key. Functions that build the key from an enum
 * constant's name tie the catalogue to those names.
 */
package evvirel.videodelay.domain

/**
 * Catalogue keys. Each function returns a key of the string catalogue, not a text; callers pass
 * the same values again as format arguments. The arguments only pick the key where the catalogue
 * has variants.
 */
object L {
    object Console {
        /**
         * `seconds` never reaches the result; every call gets the same key, and the number has to
         * be passed again as a format argument.
         */
        fun badgeRunning(seconds: Long): String = "CONSOLE.badgeRunning"

        fun announceTooHot(name: String): String = "CONSOLE.announceTooHot"

        fun announceCameraUnavailable(name: String): String = "CONSOLE.announceCameraUnavailable"

        fun announceUnsupported(name: String): String = "CONSOLE.announceUnsupported"

        /**
         * Only a count of exactly 1 picks the singular key; 0, 2 and any negative count all give
         * "CONSOLE.connectedMany".
         */
        fun connected(count: Long): String = if (count == 1L) "CONSOLE.connectedOne" else "CONSOLE.connectedMany"

        /**
         * Adding a `ConsoleLayout` case breaks this `when` until it is given a key. `focus` maps
         * to one key whatever it holds, while `oneAndTwo`, `columnsOfTwo` and `rowsOfTwo` split on
         * their fields.
         */
        fun layoutName(layout: ConsoleLayout): String = when (layout) {
            ConsoleLayout.full -> "CONSOLE.layoutFull"
            is ConsoleLayout.focus -> "CONSOLE.layoutFocus"
            ConsoleLayout.sideBySide -> "CONSOLE.layoutSideBySide"
            ConsoleLayout.stacked -> "CONSOLE.layoutStacked"
            ConsoleLayout.grid2x2 -> "CONSOLE.layoutGrid"
            is ConsoleLayout.oneAndTwo -> when (layout.secondaries) {
                SecondaryEdge.trailing -> "CONSOLE.layoutOneAndTwoTrailing"
                SecondaryEdge.bottom -> "CONSOLE.layoutOneAndTwoBottom"
            }
            is ConsoleLayout.columnsOfTwo ->
                if (layout.portraitFirst) "CONSOLE.layoutColumnsPortraitFirst" else "CONSOLE.layoutColumnsLandscapeFirst"
            is ConsoleLayout.rowsOfTwo ->
                if (layout.portraitFirst) "CONSOLE.layoutRowsPortraitFirst" else "CONSOLE.layoutRowsLandscapeFirst"
        }

        fun proposeLayout(count: Long): String = "CONSOLE.proposeLayout"

        fun seconds(seconds: Long): String = "CONSOLE.seconds"

        fun slotsFree(count: Long): String = "CONSOLE.slotsFree"

        /**
         * One key per opacity step; a raw opacity has to go through `GridSpec.Strength.nearest`
         * before it can be named here.
         */
        fun gridStrength(step: GridSpec.Strength): String = when (step) {
            GridSpec.Strength.discreet -> "CONSOLE.gridDiscreet"
            GridSpec.Strength.medium -> "CONSOLE.gridMedium"
            GridSpec.Strength.strong -> "CONSOLE.gridStrong"
            GridSpec.Strength.maximum -> "CONSOLE.gridMaximum"
        }
    }

    object Delay {
        fun spoken(seconds: Long): String = "DELAY.spoken"
    }

    object Gallery {
        fun takeOf(date: String): String = "GALLERY.takeOf"
    }

    object Moment {
        /**
         * The key is built from the constant's name, so `impact` gives "MOMENT.short.impact";
         * renaming a `KeyMomentKind` constant changes the key the catalogue must hold.
         */
        fun shortName(kind: KeyMomentKind): String = "MOMENT.short.${kind.name}"
    }

    object Questionnaire {
        /**
         * Built from the constant's name in the same way: `tableTennis` gives
         * "QUESTIONNAIRE.sport.tableTennis".
         */
        fun sport(sport: Sport): String = "QUESTIONNAIRE.sport.${sport.name}"

        fun social(network: SocialNetwork): String = "QUESTIONNAIRE.social.${network.name}"

        fun source(source: DiscoverySource): String = "QUESTIONNAIRE.source.${source.name}"

        fun step(step: Long, total: Long): String = "QUESTIONNAIRE.step"
    }

    object Record {
        fun saved(seconds: Long): String = "RECORD.saved"

        fun savedShort(seconds: Long, why: String): String = "RECORD.savedShort"
    }

    object Sensor {
        fun sending(console: String): String = "SENSOR.sending"

        fun slot(number: Long): String = "SENSOR.slot"

        /**
         * Each `RefusalCode` has its own key, and a new code will not compile until it is mapped
         * here.
         */
        fun refused(code: RefusalCode): String = when (code) {
            RefusalCode.auth -> "SENSOR.refusedAuth"
            RefusalCode.busy -> "SENSOR.refusedBusy"
            RefusalCode.format -> "SENSOR.refusedFormat"
            RefusalCode.full -> "SENSOR.refusedFull"
            RefusalCode.thermal -> "SENSOR.refusedThermal"
            RefusalCode.version -> "SENSOR.refusedVersion"
        }

        fun freeSlots(count: Long): String = "SENSOR.freeSlots"
    }

    object Speed {
        fun value(kmh: String): String = "SPEED.value"

        fun forgotten(kmh: String): String = "SPEED.forgotten"

        fun atDistance(distance: String): String = "SPEED.atDistance"

        fun cost(slip: String, kmh: String): String = "SPEED.cost"

        /** One key per reason; the figure, when there is one, is a format argument. */
        fun reason(reason: ArrowSoundAbstention, number: String?): String = when (reason) {
            is ArrowSoundAbstention.implausible -> "SPEED.reason.implausible"
            is ArrowSoundAbstention.incoherent -> "SPEED.reason.incoherent"
            // The data objects are matched by equality, while `implausible` and `incoherent` are
            // matched by type, whatever they carry.
            ArrowSoundAbstention.ambiguous -> "SPEED.reason.ambiguous"
            ArrowSoundAbstention.negativeFlight -> "SPEED.reason.negativeFlight"
            ArrowSoundAbstention.noPair -> "SPEED.reason.noPair"
        }
    }

    object Status {
        fun filling(seconds: Long): String = "STATUS.filling"
    }

    object Zoom {
        fun spoken(factor: String): String = "ZOOM.spoken"
    }
}
