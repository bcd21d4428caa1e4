/*
 * Closed set of two console button kinds: bordered and prominent.
 */
package evvirel.videodelay.ui.console

enum class ConsoleButtonKind { bordered, prominent }
