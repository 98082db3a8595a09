// base of the scene module (SceneModule)
abstract class SceneModuleBase {
}
