package evvirel.videodelay.application

/** The system's question whether the app may use the camera. */
fun interface PermissionPrompt {
    /** Asks the user; [onAnswer] gets true when the camera is allowed, on any thread. */
    fun ask(onAnswer: (allowed: Boolean) -> Unit)
}
