// Command-line start of the device stand-ins (a decoder and a Roku on loopback); runs until killed.
package stubs

fun main() {
    val decoder = Decoder().start()
    val roku = Roku().start()
    println("decoder ${decoder.host}:${decoder.port} (MAC ${decoder.mac})")
    println("roku ${roku.host}:${roku.port} (${roku.name}, ${roku.serial})")
    Thread.currentThread().join()
}
