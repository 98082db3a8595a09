/** The console's state (ConsoleBuffer.consoleState; nothing creates one yet). */
class ConsoleState {
}
