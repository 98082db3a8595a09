/**
 * Holds one shared int key, which is zero until something assigns it.
 */
final class KeyedOperation {
	static int settingKey;
}
