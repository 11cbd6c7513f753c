// Stand-in for the AmneziaWG tunnel library's backend (org.amnezia.awg.backend.GoBackend), which
// drives the phone's VPN device and is not served here. It plays the device: it records each
// tunnel's state and reports state changes to the tunnel. Nothing leaves the machine.
package org.amnezia.awg.backend

import android.content.Context
import org.amnezia.awg.config.Config

class GoBackend(@Suppress("UNUSED_PARAMETER") context: Context) {
    private val states = mutableMapOf<String, Tunnel.State>()

    fun getState(tunnel: Tunnel): Tunnel.State = states[tunnel.getName()] ?: Tunnel.State.DOWN

    fun setState(tunnel: Tunnel, state: Tunnel.State, config: Config?): Tunnel.State {
        check(state == Tunnel.State.DOWN || config != null) { "No configuration for tunnel ${tunnel.getName()}" }
        if (getState(tunnel) != state) {
            states[tunnel.getName()] = state
            tunnel.onStateChange(state)
        }
        return state
    }
}
