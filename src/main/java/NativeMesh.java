/** A native mesh handle (Model.Z hands one through; nothing creates one yet). */
class NativeMesh {
}
