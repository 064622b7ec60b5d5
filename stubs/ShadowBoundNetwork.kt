// Host stand-in: android.net.Network.openConnection under Robolectric (the real one needs Android's libcore).
package stubs

import android.net.Network
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetwork

@Implements(Network::class)
class ShadowBoundNetwork : ShadowNetwork() {
    @Implementation
    fun openConnection(url: URL, proxy: Proxy): URLConnection = url.openConnection(proxy)
}
