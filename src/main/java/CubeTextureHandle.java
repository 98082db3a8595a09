/**
 * A cube map texture of either hardware toolkit.
 */
interface CubeTextureHandle extends TextureHandle {
}
