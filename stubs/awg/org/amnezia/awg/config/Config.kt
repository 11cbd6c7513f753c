// Stand-in for the AmneziaWG tunnel library's config types (org.amnezia.awg.config), not served
// here: the members this project builds, with the checks a tunnel needs before it can come up.
package org.amnezia.awg.config

import org.amnezia.awg.crypto.Key
import org.amnezia.awg.crypto.KeyPair

class Interface(
    val keyPair: KeyPair,
    val addresses: List<String>,
    val dnsServers: List<String>,
    val mtu: Int,
    val amneziaParams: Map<String, Int>,
)

class Peer(
    val publicKey: Key,
    val preSharedKey: Key?,
    val endpoint: String,
    val allowedIps: List<String>,
    val persistentKeepalive: Int,
) {
    init {
        require(endpoint.substringAfterLast(':', "").toIntOrNull() in 1..65535) { "Invalid endpoint $endpoint" }
    }
}

class Config(val interfaze: Interface, val peers: List<Peer>) {
    init {
        require(peers.isNotEmpty()) { "A config needs a peer" }
    }
}
