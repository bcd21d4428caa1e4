package evvirel.videodelay.ui

/**
 * Machine d'état pure d'un glisser commit-au-relâchement.
 *
 * La mutation [commit] s'exécute exactement UNE fois au relâchement, puis l'état est remis à zéro.
 *
 * - [start] : marque le glisser actif.
 * - [finish] : commit unique puis reset ([abandon] partage l'implémentation). Sans effet hors
 *   glisser, donc pas de second commit accidentel.
 */
class DragCommit(private val commit: () -> Unit) {

    var isDragging = false
        private set

    fun start() {
        isDragging = true
    }

    fun finish() {
        // A finish or abandon outside a drag returns here, so a release after an abandon never
        // commits a second time.
        if (!isDragging) return
        // The flag is cleared before the commit runs, so a finish triggered from inside the commit
        // is a no-op.
        isDragging = false
        commit()
    }

    /** Annulation du geste : emprunte le même chemin que [finish] — commit unique, puis reset. */
    fun abandon() = finish()
}
