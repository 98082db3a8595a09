// an interface component the scene keeps (SceneStateReset.interfaces)
class SceneComponent {
}
