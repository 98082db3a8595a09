final class ClientTimers {

}
