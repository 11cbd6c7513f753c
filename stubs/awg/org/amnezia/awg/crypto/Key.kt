// Stand-in for the AmneziaWG tunnel library's key types (org.amnezia.awg.crypto), not served here:
// 32-byte Curve25519 keys in base64, with the public key computed by the JDK's X25519.
package org.amnezia.awg.crypto

import java.math.BigInteger
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.NamedParameterSpec
import java.security.spec.XECPrivateKeySpec
import java.security.spec.XECPublicKeySpec
import java.util.Base64
import javax.crypto.KeyAgreement

class KeyFormatException(message: String) : Exception(message)

class Key private constructor(private val bytes: ByteArray) {
    fun toBase64(): String = Base64.getEncoder().encodeToString(bytes)

    companion object {
        fun fromBase64(base64: String): Key {
            val bytes = runCatching { Base64.getDecoder().decode(base64) }.getOrNull()
            if (bytes?.size != 32) throw KeyFormatException("Not a 32-byte base64 key")
            return Key(bytes)
        }

        fun generatePrivateKey(): Key {
            val bytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
            bytes[0] = (bytes[0].toInt() and 248).toByte()
            bytes[31] = (bytes[31].toInt() and 127 or 64).toByte()
            return Key(bytes)
        }

        /** The X25519 product of the private key and the base point 9. */
        fun generatePublicKey(privateKey: Key): Key {
            val factory = KeyFactory.getInstance("XDH", "SunEC")
            val agreement = KeyAgreement.getInstance("XDH", "SunEC")
            agreement.init(factory.generatePrivate(XECPrivateKeySpec(NamedParameterSpec.X25519, privateKey.bytes)))
            agreement.doPhase(factory.generatePublic(XECPublicKeySpec(NamedParameterSpec.X25519, BigInteger.valueOf(9))), true)
            return Key(agreement.generateSecret())
        }
    }
}

class KeyPair(val privateKey: Key) {
    constructor() : this(Key.generatePrivateKey())

    val publicKey: Key = Key.generatePublicKey(privateKey)
}
