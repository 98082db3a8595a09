final class TickCounter {

}
