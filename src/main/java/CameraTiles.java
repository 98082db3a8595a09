/** Tile x of the camera in the scene; the visible tile grid is centred on it. */
final class CameraTiles {
	static int friendCheckCode;
}
