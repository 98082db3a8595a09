/** Type of RenderState.program only; nothing in the tree sets or reads one (the field is only cleared). */
final class ProgramNode {
}
