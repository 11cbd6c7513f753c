package space.draredor.vpn.crypto

import android.content.Context
import org.amnezia.awg.crypto.Key
import org.amnezia.awg.crypto.KeyPair

/**
 * Keeps one Curve25519 key pair per install. Only the private key is stored; the public key is
 * derived from it on each load.
 */
class KeyManager(context: Context) {
    companion object {
        private const val PREF_PRIVATE_KEY = "private_key"
    }

    private val prefs = context.getSharedPreferences("draredor_keys", Context.MODE_PRIVATE)

    @Synchronized
    fun getOrCreateKeyPair(): KeyPair {
        val stored = prefs.getString(PREF_PRIVATE_KEY, null)
        if (stored != null) return KeyPair(Key.fromBase64(stored))
        val keyPair = KeyPair()
        prefs.edit().putString(PREF_PRIVATE_KEY, keyPair.privateKey.toBase64()).commit()
        return keyPair
    }
}
