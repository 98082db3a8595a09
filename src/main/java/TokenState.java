/** Type of ActiveToken.cachedTokenState only; nothing in the tree sets it (it is only cleared). */
final class TokenState {
}
