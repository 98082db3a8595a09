/** Type of LoginHandler.listener only; nothing in the tree sets or reads it. */
final class LoginListener {
}
