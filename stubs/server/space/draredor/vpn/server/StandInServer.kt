// Stand-in for the VPN service's server, which can't be had here: an HTTP server on loopback that
// keeps accounts, sessions, nodes, devices and profiles in memory and computes each answer from
// them. Billing answers unpaid: an account is inactive until test code calls markPaid.
package space.draredor.vpn.server

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import space.draredor.vpn.api.*

class StandInServer : AutoCloseable {
    private class User(val id: Int, val email: String, val password: String, var paid: Boolean = false)
    private class Node(val node: ExitNode, val publicKey: String, val amneziawg: Map<String, Int>)
    private class Device(val id: Int, val userId: Int, val name: String, val platform: String, val publicKey: String, var lastNodeId: Int? = null)
    private class Profile(val id: Int, val deviceId: Int, val nodeId: Int, val presharedKey: String)
    private class Failure(val code: Int, val body: Any) : Exception()

    private val gson = DrareDorJson.gson
    private val random = SecureRandom()
    private val users = mutableListOf<User>()
    private val sessions = mutableMapOf<String, Int>()
    private val nodes = mutableListOf<Node>()
    private val devices = mutableListOf<Device>()
    private val profiles = mutableListOf<Profile>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url = "http://127.0.0.1:${http.address.port}"

    init {
        http.createContext("/") { synchronized(this) { handle(it) } }
        http.start()
    }

    override fun close() = http.stop(0)

    @Synchronized
    fun addAccount(email: String, password: String) {
        users += User(users.size + 1, email, password)
    }

    @Synchronized
    fun addNode(name: String, region: String, endpoint: String) {
        val amneziawg = listOf("jc", "jmin", "jmax", "s1", "s2", "h1", "h2", "h3", "h4").associateWith { 5 + random.nextInt(1000) }
        nodes += Node(ExitNode(nodes.size + 1, name, "stand-in", region, "online", "amneziawg", endpoint, true, true), randomKey(), amneziawg)
    }

    /** Billing's answer for a paid subscription; only test code calls it. */
    @Synchronized
    fun markPaid(email: String) {
        users.first { it.email == email }.paid = true
    }

    @Synchronized fun sessionCount() = sessions.size

    @Synchronized fun devicePublicKeys() = devices.map { it.publicKey }

    private fun handle(exchange: HttpExchange) {
        val (code, body) = try { 200 to route(exchange) } catch (failure: Failure) { failure.code to failure.body }
        val bytes = (body as? String ?: gson.toJson(body)).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (body is String) "text/plain" else "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): Any {
        val call = exchange.requestMethod + " " + exchange.requestURI.path
        val input = gson.fromJson(exchange.requestBody.readBytes().decodeToString(), JsonObject::class.java) ?: JsonObject()
        fun field(name: String) = input.get(name)?.asString
        if (call == "POST /api/auth/sign-in") {
            val user = users.firstOrNull { it.email == field("email") && it.password == field("password") }
                ?: throw Failure(401, mapOf("error" to "invalid_credentials"))
            val token = UUID.randomUUID().toString()
            sessions[token] = user.id
            return mapOf("token" to token, "account" to account(user))
        }
        if (!call.contains(" /api/")) throw Failure(404, "Not found")
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val user = users.firstOrNull { it.id == sessions[token] } ?: throw Failure(401, mapOf("error" to "unauthorized"))
        val id = call.split('/').getOrNull(3)?.toIntOrNull()
        return when {
            call == "POST /api/auth/sign-out" -> JsonObject().also { sessions.remove(token) }
            call == "GET /api/account" -> mapOf("account" to account(user))
            call == "GET /api/nodes" -> mapOf("nodes" to nodes.map { it.node })
            call == "GET /api/devices" -> mapOf("devices" to devices.filter { it.userId == user.id }.map { device(it) })
            call == "POST /api/devices" -> {
                val device = Device(devices.size + 1, user.id, field("name")!!, field("platform")!!, field("public_key")!!)
                devices += device
                mapOf("device" to device(device))
            }
            call == "POST /api/devices/$id/profiles" -> createProfile(user, id, input.get("node_id").asInt)
            call == "GET /api/profiles/$id/tunnel" ->
                tunnelProfile(profiles.firstOrNull { it.id == id && ownDevice(user, it.deviceId) != null }
                    ?: throw Failure(404, mapOf("error" to "profile_not_found")))
            else -> throw Failure(404, "Not found")
        }
    }

    private fun createProfile(user: User, deviceId: Int?, nodeId: Int): Any {
        val device = ownDevice(user, deviceId) ?: throw Failure(404, mapOf("error" to "device_not_found"))
        if (nodes.none { it.node.id == nodeId }) throw Failure(404, mapOf("error" to "node_not_found"))
        val account = account(user)
        if (!user.paid) throw Failure(402, mapOf("error" to "subscription_inactive", "status" to account.status,
            "subscription_status" to account.subscriptionStatus, "account" to account))
        device.lastNodeId = nodeId
        val existing = profiles.firstOrNull { it.deviceId == device.id && it.nodeId == nodeId }
        val profile = existing ?: Profile(profiles.size + 1, device.id, nodeId, randomKey()).also { profiles += it }
        val answer = mapOf("profile" to profile(profile), "created" to (existing == null))
        return if (existing == null) answer + ("tunnel_profile" to tunnelProfile(profile)) else answer
    }

    private fun ownDevice(user: User, deviceId: Int?) = devices.firstOrNull { it.id == deviceId && it.userId == user.id }

    private fun account(user: User): Account {
        val status = if (user.paid) "active" else "inactive"
        return Account(user.id, user.email, "customer", status, status, user.paid, 50, 50L shl 30,
            0, monthlyPriceCents = 500, billingProvider = "stand-in", billingPortalUrl = "$url/billing/${user.id}",
            serviceBlockReason = if (user.paid) null else "subscription_inactive")
    }

    private fun device(device: Device) = CustomerDevice(device.id, device.name, device.platform, true, device.publicKey,
        device.lastNodeId, profiles.filter { it.deviceId == device.id }.map { profile(it) })

    private fun profile(profile: Profile): DeviceProfile {
        val node = nodes.first { it.node.id == profile.nodeId }.node
        return DeviceProfile(profile.id, node.id, node.name, node.region, "amneziawg", "10.8.0.${profile.id + 1}",
            "fd08::${profile.id + 1}", true, null, 0, 0)
    }

    private fun tunnelProfile(profile: Profile): TunnelProfile {
        val node = nodes.first { it.node.id == profile.nodeId }
        val assigned = profile(profile)
        return TunnelProfile(profile.id, "amneziawg",
            TunnelInterface(listOf("${assigned.assignedIp}/32", "${assigned.assignedIpv6}/128"), listOf("10.8.0.1"), 1280, null),
            TunnelPeer(node.publicKey, profile.presharedKey, node.node.endpoint, listOf("0.0.0.0/0", "::/0"), 25),
            node.amneziawg, TunnelNode(node.node.id, node.node.name, node.node.region, node.node.status, node.node.runtime))
    }

    private fun randomKey() = Base64.getEncoder().encodeToString(ByteArray(32).also { random.nextBytes(it) })
}
