/** Type of ActiveToken.cachedTokenState only; never set (it is only cleared). */
final class TokenState {
}
