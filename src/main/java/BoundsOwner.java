// what a BoundsNode belongs to
interface BoundsOwner {
}
