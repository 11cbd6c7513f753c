/*
 * Each endpoint is a suspend function. It serializes an optional body with the shared Gson
 * instance and sends it with a blocking HttpURLConnection on the IO dispatcher. It then decodes
 * the reply into the endpoint's response class, and some methods unwrap an envelope such as
 * AccountResponse to return its inner value. The base URL is normalized once, at construction. A
 * bearer token is attached to every request when one is given, so a client without a token serves
 * only signIn. Every non-2xx status goes through errorFor, which decides between the structured
 * error and a plain IOException.
 */
package space.draredor.vpn.api

import com.google.gson.JsonObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls the service's JSON API. The constructor throws IllegalArgumentException on a bad base
 * URL; a non-2xx answer is thrown as APIErrorEnvelope when its body is one, else as IOException.
 */
class DrareDorAPIClient(baseUrl: String, private val token: String? = null) {
    companion object {
        /** Trims, drops trailing slashes, and refuses a blank or non-http(s) URL. */
        fun normalizeBaseUrl(url: String): String {
            val trimmed = url.trim().trimEnd('/')
            val parsed = runCatching { URL(trimmed) }.getOrNull()
            require(parsed != null && parsed.protocol in setOf("http", "https") && !parsed.host.isNullOrEmpty()) {
                "Server URL must be an http:// or https:// address."
            }
            return trimmed
        }
    }

    private val baseUrl = normalizeBaseUrl(baseUrl)
    private val gson = DrareDorJson.gson

    suspend fun signIn(email: String, password: String, deviceName: String, platform: String): SessionResponse =
        call("POST", "/api/auth/sign-in", mapOf("email" to email, "password" to password, "device_name" to deviceName, "platform" to platform))

    suspend fun signOut() {
        call<JsonObject>("POST", "/api/auth/sign-out")
    }

    suspend fun account(): Account = call<AccountResponse>("GET", "/api/account").account

    suspend fun nodes(): List<ExitNode> = call<NodeListResponse>("GET", "/api/nodes").nodes

    suspend fun devices(): List<CustomerDevice> = call<DeviceListResponse>("GET", "/api/devices").devices

    suspend fun createDevice(name: String, platform: String, publicKey: String): CustomerDevice =
        call<DeviceCreateResponse>("POST", "/api/devices", mapOf("name" to name, "platform" to platform, "public_key" to publicKey)).device

    suspend fun createProfile(deviceId: Int, nodeId: Int): DeviceProfileResponse =
        call("POST", "/api/devices/$deviceId/profiles", mapOf("node_id" to nodeId))

    suspend fun tunnelProfile(profileId: Int): TunnelProfile = call("GET", "/api/profiles/$profileId/tunnel")

    /**
     * Because T is reified, T::class.java reaches Gson. Each caller therefore names a concrete
     * response class rather than a generic type whose element type would be erased. signOut
     * decodes into JsonObject only to discard it.
     */
    private suspend inline fun <reified T> call(method: String, path: String, body: Any? = null): T =
        gson.fromJson(request(method, path, body), T::class.java)

    /**
     * withContext(Dispatchers.IO) keeps the blocking connect, write and read off the caller's
     * thread.
     */
    private suspend fun request(method: String, path: String, body: Any?): String = withContext(Dispatchers.IO) {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.setRequestProperty("Accept", "application/json")
            token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // The body is encoded as UTF-8 JSON. doOutput must be set before outputStream is
                // requested.
                connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
            }
            // Reading responseCode sends the request. errorStream can be null when an error has no
            // body, and orEmpty then turns the text into "".
            val code = connection.responseCode
            val text = (if (code in 200..299) connection.inputStream else connection.errorStream)
                ?.use { it.readBytes().decodeToString() }.orEmpty()
            if (code !in 200..299) throw errorFor(code, text)
            text
        } finally {
            // This runs on both the success path and the throw path, so no connection is left
            // open.
            connection.disconnect()
        }
    }

    private fun errorFor(code: Int, text: String): Exception {
        // Text that is not JSON, such as an HTML 404 page or an empty body, leaves json null. The
        // result is then IOException("HTTP 404").
        val json = runCatching { gson.fromJson(text, JsonObject::class.java) }.getOrNull()
        // Only primitive values are read. A missing, null or nested value yields null, so such an
        // "error" field also falls back to IOException.
        fun field(name: String) = json?.get(name)?.takeIf { it.isJsonPrimitive }?.asString
        val error = field("error") ?: return IOException("HTTP $code")
        // The account is optional and is decoded only when the field is a JSON object.
        val account = json?.get("account")?.takeIf { it.isJsonObject }?.let { gson.fromJson(it, Account::class.java) }
        return APIErrorEnvelope(error, field("status"), field("subscription_status"), account)
    }
}
