package evvirel.videodelay.ui

import evvirel.videodelay.domain.FrameRate
import evvirel.videodelay.domain.VideoQuality

/** Règles de cycle pures : format de sortie et cadence. */
object FormatCycle {

    /** Qualité suivante dans `qualities`, bouclée. Liste vide → `current` inchangé ;
     *  `current` hors liste → premier élément. */
    fun next(current: VideoQuality, qualities: List<VideoQuality>): VideoQuality {
        if (qualities.isEmpty()) return current
        // indexOf gives -1 when current is absent, so the next line wraps to index 0, the first
        // quality.
        val idx = qualities.indexOf(current)
        return qualities[(idx + 1) % qualities.size]
    }

    /** Cadence suivante dans `choices` (la cadence filmée est le point de départ, 30 i/s si
     *  inconnue), bouclée. `null` si `choices` est vide. */
    fun nextRate(choices: List<FrameRate>, filmedFramesPerSecond: Long): FrameRate? {
        if (choices.isEmpty()) return null
        val filmed = FrameRate.fromRaw(filmedFramesPerSecond) ?: FrameRate.fps30
        // An absent rate also gives -1, which lands on the first choice. Example: choices [24, 30,
        // 60], filmed 60 → index 2 → (2+1)%3 = 0 → 24.
        val idx = choices.indexOf(filmed)
        return choices[(idx + 1) % choices.size]
    }
}
