/**
 * A 3D texture of either hardware toolkit.
 */
interface VolumeTextureHandle extends TextureHandle {
}
