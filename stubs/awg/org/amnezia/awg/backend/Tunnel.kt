// Stand-in for the AmneziaWG tunnel library's Tunnel (org.amnezia.awg.backend), which no registry
// here serves: only the members this project calls.
package org.amnezia.awg.backend

interface Tunnel {
    fun getName(): String

    fun onStateChange(newState: State)

    enum class State {
        UP,
        DOWN,
        TOGGLE,
    }
}
