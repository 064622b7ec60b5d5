// The start on the host: MainActivity under Robolectric on a Wi-Fi LAN, with the device stand-ins on loopback.
// Not a *Test, so the normal test run skips it; it writes target/start.png.
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.solrelin.tpcontrol.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], shadows = [ShadowBoundNetwork::class], qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        val decoder = Decoder().start()
        val roku = Roku().start()
        System.setProperty("tpcontrol.scan.subnets", "127.0.0")
        try {
            Lan.wifi(ApplicationProvider.getApplicationContext())
            Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
                // Main-looper time and real time both pass, for frames and for the probes on IO threads.
                repeat(40) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    Thread.sleep(50)
                }
                val view = controller.get().window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val png = File("target/start.png").absoluteFile
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("start: $png")
            }
            println("decoder ${decoder.host} keys: ${decoder.keys}")
            println("roku ${roku.host} keys: ${roku.keys}, launches: ${roku.launches}")
        } finally {
            decoder.stop()
            roku.stop()
            System.clearProperty("tpcontrol.scan.subnets")
        }
    }
}
