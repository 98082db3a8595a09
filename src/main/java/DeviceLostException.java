/**
 * The Direct3D device was lost and could not be reset.
 */
final class DeviceLostException extends ToolkitException {
}
