/** Type of LoginHandler.listener only; never set or read. */
final class LoginListener {
}
