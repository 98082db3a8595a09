/** Receives what a ProgressLoader loads. */
final class DataHolder {
}
