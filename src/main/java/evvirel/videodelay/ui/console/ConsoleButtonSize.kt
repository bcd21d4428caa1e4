/*
 * Four console button sizes, declared in ascending order from small to extraLarge.
 */
package evvirel.videodelay.ui.console

enum class ConsoleButtonSize { small, regular, large, extraLarge }
