/**
 * Static table of 2048 Player references; every slot starts out null.
 */
final class Players {
	static Player[] players = new Player[2048];
}
