/** Base type of the console buffers (ConsoleBuffer). */
abstract class ConsoleBase {
}
