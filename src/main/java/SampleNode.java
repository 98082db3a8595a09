/** A pending scene effect in Node.sampleList. */
final class SampleNode extends LinkedNode {
	SceneEffect scene;
}
