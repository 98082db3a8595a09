final class ClientConstants2 {
	/** Client language: 0 English; picks the text of each ClientBusyState and is handed to the config loaders. */
	static int language;
	/** Component content type that draws IntBufferHolder.buffer. */
	static int bufferContentType = 1400;
}
