/*
 * Checks that VPNController.toConfig copies every profile field into the config's interface and
 * single peer. It also checks that the interface key pair is built from the given private key, and
 * that a malformed peer key is refused. All keys are generated fresh with KeyPair(), so no fixed
 * key material is needed. The interface public key must equal the one derived when the local pair
 * was generated.
 */
package space.draredor.vpn.tunnel

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.amnezia.awg.crypto.KeyFormatException
import org.amnezia.awg.crypto.KeyPair
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import space.draredor.vpn.api.TunnelInterface
import space.draredor.vpn.api.TunnelNode
import space.draredor.vpn.api.TunnelPeer
import space.draredor.vpn.api.TunnelProfile

@RunWith(RobolectricTestRunner::class)
class VPNControllerTest {
    private val app = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun configCarriesTheProfileAndTheLocalKey() {
        val local = KeyPair()
        val server = KeyPair().publicKey.toBase64()
        // A fresh private key serves as a preshared key of the right length and format.
        val preshared = KeyPair().privateKey.toBase64()
        val profile = TunnelProfile(
            7, "amneziawg", TunnelInterface(listOf("10.8.0.2/32"), listOf("10.8.0.1"), 1280, null),
            TunnelPeer(server, preshared, "fi.vpn.example:51820", listOf("0.0.0.0/0"), 25),
            mapOf("jc" to 4, "h1" to 123456), TunnelNode(1, "Helsinki", "eu-north", "online", "amneziawg"),
        )
        val config = VPNController(app).toConfig(profile, local.privateKey.toBase64())
        with(config.interfaze) {
            // Expected and actual fields are compared as two lists, so one failure message shows
            // every mismatch at once.
            assertEquals(listOf(local.publicKey.toBase64(), listOf("10.8.0.2/32"), listOf("10.8.0.1"), 1280, mapOf("jc" to 4, "h1" to 123456)),
                listOf(keyPair.publicKey.toBase64(), addresses, dnsServers, mtu, amneziaParams))
        }
        with(config.peers.single()) {
            assertEquals(listOf(server, preshared, "fi.vpn.example:51820", listOf("0.0.0.0/0"), 25),
                listOf(publicKey.toBase64(), preSharedKey?.toBase64(), endpoint, allowedIps, persistentKeepalive))
        }
        assertThrows(KeyFormatException::class.java) {
            // Only the peer key is replaced, with a value that is not a valid key. This shows that
            // the check runs while the config is built.
            VPNController(app).toConfig(profile.copy(peer = profile.peer.copy(publicKey = "c2hvcnQ=")), local.privateKey.toBase64())
        }
    }
}
