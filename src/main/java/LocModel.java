// what LocDefinition.buildModel gives: the loc's model and its ground fragment (or null)
final class LocModel {
	Model model;
	ConsoleBuffer fragment;
}
