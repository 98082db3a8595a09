// base of the static client modules (NameModule)
abstract class ClientModule {
}
