/** Type of RenderState.program only; none is made (the field is only cleared). */
final class ProgramNode {
}
