package evvirel.videodelay.ui.console

import evvirel.videodelay.domain.ConsoleAnnouncement
import evvirel.videodelay.domain.ConsolePhase
import evvirel.videodelay.domain.ConsoleState
import evvirel.videodelay.domain.Emplacement
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.L
import evvirel.videodelay.ui.localization.Localizer

import kotlin.math.roundToLong

/** Window reducers plus the live-region announcement copy. */
@Suppress("MagicNumber")
object ConsoleWindowRules {

  /** Status-pill text from the publisher phase (+ the global delay in whole seconds when running). */
  fun badge(state: ConsoleState, strings: Localizer): String = when (state.phase) {
    ConsolePhase.waiting -> strings.get("CONSOLE.badgeWaiting")
    ConsolePhase.ready -> strings.get("CONSOLE.badgeReadyLive")
    ConsolePhase.running -> {
      // Rounded to the nearest whole second, e.g. 2.5s shows as 3 and 2.4s as 2.
      val seconds = state.globalDelay.seconds.roundToLong()
      // The delay goes both into choosing the localized key, which may vary by count, and into the
      // format argument.
      strings.format(L.Console.badgeRunning(seconds), seconds)
    }
  }

  /** Start is available once at least one sensor is connected. */
  fun canStart(state: ConsoleState): Boolean = state.connectedCount > 0L

  /** The end affordance, once a run has started. */
  fun showsEndSession(state: ConsoleState): Boolean = state.setup.hasStarted

  /** The live-region announcement copy, resolved here through the app localizer. */
  fun announcement(announcement: ConsoleAnnouncement, state: ConsoleState, strings: Localizer): String =
    when (announcement) {
      // Fixed copy that names no emplacement, unlike the sensor and camera cases below.
      ConsoleAnnouncement.emplacementsFull -> strings.get("CONSOLE.announceFull")
      is ConsoleAnnouncement.pairingLocked -> strings.get("CONSOLE.announceLocked")
      // Needs no state; only the per-emplacement announcements below read the emplacement names.
      ConsoleAnnouncement.codeRegenerated -> strings.get("CONSOLE.announceRegenerated")
      is ConsoleAnnouncement.sensorTooHot ->
        { val name = name(announcement.emplacement, state); strings.format(L.Console.announceTooHot(name), name) }
      is ConsoleAnnouncement.cameraUnavailable ->
        { val name = name(announcement.emplacement, state); strings.format(L.Console.announceCameraUnavailable(name), name) }
      is ConsoleAnnouncement.sensorFormatUnsupported ->
        { val name = name(announcement.emplacement, state); strings.format(L.Console.announceUnsupported(name), name) }
    }

  /** The emplacement's name, or its raw id when the name is empty. */
  fun name(id: EmplacementID, state: ConsoleState): String {
    // Throws if the id has no entry in state.emplacements, so announcements must only name
    // emplacements present in the same state.
    val slot: Emplacement = state.emplacements[id]
    val name = slot.name
    // An empty name falls back to the numeric id, so the announcement never reads a blank name.
    return name.ifEmpty { id.rawValue.toString() }
  }
}
