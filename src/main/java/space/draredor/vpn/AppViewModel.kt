/*
 * Holds the app's UI state as StateFlows and drives sign-in, data refresh, exit-node choice and
 * the VPN tunnel. The server URL, auth token and chosen node id are kept in shared preferences so
 * they survive restarts. Every user action goes through runLoading, which runs it in
 * viewModelScope, sets the loading flag and turns any exception into errorMessage. Network calls
 * use apiClient, which is rebuilt whenever the URL or token changes and must carry a token before
 * refresh can succeed. Tunnel state from VPNController is collected and mapped to the connect
 * button's action state.
 */
package space.draredor.vpn

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.amnezia.awg.backend.Tunnel
import space.draredor.vpn.api.APIErrorEnvelope
import space.draredor.vpn.api.Account
import space.draredor.vpn.api.CustomerDevice
import space.draredor.vpn.api.ExitNode
import space.draredor.vpn.api.DrareDorAPIClient
import space.draredor.vpn.crypto.KeyManager
import space.draredor.vpn.tunnel.VPNController

class AppViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        const val DEFAULT_SERVER_URL = "https://vpn.example"

        private const val PREF_SERVER_URL = "server_url"
        private const val PREF_AUTH_TOKEN = "auth_token"
        private const val PREF_SELECTED_NODE_ID = "selected_node_id"
        private const val PLATFORM_ANDROID = "android"
        /**
         * Twenty seconds between background account refreshes while signed in.
         */
        private const val USAGE_REFRESH_INTERVAL_MS = 20_000L
    }

    private val context = application.applicationContext
    private val prefs = context.getSharedPreferences("draredor_prefs", Context.MODE_PRIVATE)
    private var usageRefreshJob: Job? = null

    /**
     * getString returns a nullable value, so the default is applied a second time to keep the flow
     * non-null.
     */
    private val _serverUrl = MutableStateFlow(prefs.getString(PREF_SERVER_URL, DEFAULT_SERVER_URL) ?: DEFAULT_SERVER_URL)
    val serverUrl: StateFlow<String> = _serverUrl.asStateFlow()

    /**
     * A null token means signed out; isSignedIn and the refresh-loop guard both read it.
     */
    private val _token = MutableStateFlow(prefs.getString(PREF_AUTH_TOKEN, null))
    val token: StateFlow<String?> = _token.asStateFlow()

    private val _account = MutableStateFlow<Account?>(null)
    val account: StateFlow<Account?> = _account.asStateFlow()

    private val _nodes = MutableStateFlow<List<ExitNode>>(emptyList())
    val nodes: StateFlow<List<ExitNode>> = _nodes.asStateFlow()

    private val _devices = MutableStateFlow<List<CustomerDevice>>(emptyList())
    val devices: StateFlow<List<CustomerDevice>> = _devices.asStateFlow()

    /**
     * Shared preferences cannot store null ints, so -1 marks "nothing saved"; a node whose id is
     * -1 would read back as no selection.
     */
    private val savedNodeId = prefs.getInt(PREF_SELECTED_NODE_ID, -1).takeIf { it != -1 }
    private val _selectedNodeId = MutableStateFlow<Int?>(savedNodeId)
    val selectedNodeId: StateFlow<Int?> = _selectedNodeId.asStateFlow()

    private val _selectedSection = MutableStateFlow(AppSection.Connect)
    val selectedSection: StateFlow<AppSection> = _selectedSection.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _vpnActionState = MutableStateFlow<VPNActionState>(VPNActionState.CanConnect)
    val vpnActionState: StateFlow<VPNActionState> = _vpnActionState.asStateFlow()

    private val vpnController = VPNController(context)
    private val keyManager = KeyManager(context)
    /**
     * Must stay below the _serverUrl and _token declarations, because initializers run in order
     * and this call reads _serverUrl.value; a bad URL leaves apiClient null until requireApiClient
     * retries.
     */
    private var apiClient: DrareDorAPIClient? = createApiClientOrNull(_token.value)

    val vpnState: StateFlow<Tunnel.State> = vpnController.status

    val isSignedIn: Boolean
        get() = _token.value != null

    /**
     * Falls back to the first node when the saved id is absent; for example, selected id 7 with
     * nodes [3, 5] yields node 3, and an empty list yields null.
     */
    val selectedNode: ExitNode?
        get() {
            val selectedId = _selectedNodeId.value
            return if (selectedId != null) {
                _nodes.value.firstOrNull { it.id == selectedId } ?: _nodes.value.firstOrNull()
            } else {
                _nodes.value.firstOrNull()
            }
        }

    /**
     * Every tunnel state change re-derives the button state; a stored token triggers an immediate
     * load and starts the periodic account refresh.
     */
    init {
        viewModelScope.launch {
            vpnState.collect {
                syncVpnActionState()
            }
        }

        if (isSignedIn) {
            refreshData()
            startUsageRefreshLoop()
        }
    }

    override fun onCleared() {
        stopUsageRefreshLoop()
        super.onCleared()
    }

    /**
     * Rebuilds the client with the current token so later requests go to the new server; the
     * stored URL is not normalized here, only after sign-in.
     */
    fun setServerUrl(url: String) {
        _serverUrl.value = url
        prefs.edit().putString(PREF_SERVER_URL, url).apply()
        apiClient = createApiClientOrNull(_token.value)
    }

    fun setSelectedSection(section: AppSection) {
        _selectedSection.value = section
    }

    fun setSelectedNodeId(id: Int) {
        _selectedNodeId.value = id
        prefs.edit().putInt(PREF_SELECTED_NODE_ID, id).apply()
    }

    fun setErrorMessage(message: String?) {
        _errorMessage.value = message
    }

    fun vpnPermissionIntent(): Intent? = vpnController.getVpnPermissionIntent()

    fun refreshVpnStatus() {
        vpnController.refreshStatus()
        syncVpnActionState()
    }

    fun signIn(email: String, password: String) {
        runLoading {
            // A token-less client for the sign-in call; building it inside runLoading turns a
            // malformed URL into an error message.
            val validatedClient = DrareDorAPIClient(_serverUrl.value)
            val deviceName = defaultDeviceName()
            val response = validatedClient.signIn(
                email = email,
                password = password,
                deviceName = deviceName,
                platform = PLATFORM_ANDROID
            )
            _token.value = response.token
            _account.value = response.account
            // refresh below relies on this authenticated client already being in place.
            apiClient = DrareDorAPIClient(_serverUrl.value, response.token)
            // The normalized URL is what gets saved and shown, so the next launch starts from the
            // same form the client used.
            prefs.edit()
                .putString(PREF_SERVER_URL, DrareDorAPIClient.normalizeBaseUrl(_serverUrl.value))
                .putString(PREF_AUTH_TOKEN, response.token)
                .apply()
            _serverUrl.value = DrareDorAPIClient.normalizeBaseUrl(_serverUrl.value)
            refresh()
            startUsageRefreshLoop()
        }
    }

    /**
     * Server sign-out and tunnel teardown failures are swallowed so local credentials and lists
     * are always cleared.
     */
    fun signOut() {
        runLoading {
            stopUsageRefreshLoop()
            try {
                requireApiClient().signOut()
            } catch (_: Exception) {
            }
            try {
                vpnController.disconnect()
            } catch (_: Exception) {
            }
            _token.value = null
            _account.value = null
            _nodes.value = emptyList()
            _devices.value = emptyList()
            _selectedNodeId.value = null
            // Rebuilt without a token so a later sign-in or request cannot reuse the old session.
            apiClient = createApiClientOrNull(null)
            prefs.edit()
                .remove(PREF_AUTH_TOKEN)
                .remove(PREF_SELECTED_NODE_ID)
                .apply()
        }
    }

    fun refreshData() {
        runLoading {
            refresh()
            vpnController.refreshStatus()
            syncVpnActionState()
        }
    }

    fun startUsageRefreshLoop() {
        // Stops a second loop from starting and never runs one while signed out.
        if (usageRefreshJob != null || !isSignedIn) return
        usageRefreshJob = viewModelScope.launch {
            // The delay comes first, so the first refresh happens one interval after start; a
            // failed request is ignored and the loop keeps going.
            while (true) {
                delay(USAGE_REFRESH_INTERVAL_MS)
                try {
                    refreshAccount()
                } catch (_: Exception) {
                }
            }
        }
    }

    fun stopUsageRefreshLoop() {
        usageRefreshJob?.cancel()
        usageRefreshJob = null
    }

    /**
     * Order matters: pick a node, make sure this key has a device, create a profile, then bring
     * the tunnel up with the local private key.
     */
    fun connect() {
        runLoading {
            _vpnActionState.value = VPNActionState.Connecting
            try {
                val node = selectedNode ?: throw IOException("No exit nodes are available.")
                val device = preferredDevice()
                val response = requireApiClient().createProfile(deviceId = device.id, nodeId = node.id)
                // When the create response has no embedded tunnel profile, it is fetched
                // separately by profile id.
                val profile = response.tunnelProfile ?: requireApiClient().tunnelProfile(response.profile.id)
                val keyPair = keyManager.getOrCreateKeyPair()
                vpnController.connect(profile, keyPair.privateKey.toBase64())
                refresh()
                // Stores and persists the node id the server reports for the new profile.
                setSelectedNodeId(response.profile.nodeId)
            } finally {
                // Runs even when a step throws, so the button never stays in Connecting and always
                // reflects the real tunnel state.
                syncVpnActionState()
            }
        }
    }

    fun disconnect() {
        runLoading {
            _vpnActionState.value = VPNActionState.Disconnecting
            try {
                vpnController.disconnect()
                refresh()
            } finally {
                syncVpnActionState()
            }
        }
    }

    /**
     * The three calls run one after another; if one fails, the values already assigned stay
     * updated and the node selection step is skipped.
     */
    private suspend fun refresh() {
        val client = requireApiClient()
        _account.value = client.account()
        _nodes.value = client.nodes()
        _devices.value = client.devices()

        // Prefer explicit user selection, then the node last chosen on this device, then first node.
        val selected = _selectedNodeId.value
        if (selected != null && _nodes.value.any { it.id == selected }) {
            return
        }
        // Finds this install's device by comparing each device's public key with the local key.
        val device = _devices.value.firstOrNull { it.publicKey == keyManager.getOrCreateKeyPair().publicKey.toBase64() }
        val rememberedByDevice = device?.lastSelectedNodeId?.takeIf { id -> _nodes.value.any { it.id == id } }
        val next = rememberedByDevice ?: _nodes.value.firstOrNull()?.id
        _selectedNodeId.value = next
        // next is null only when there are no nodes; the previously saved preference is then left
        // untouched.
        if (next != null) {
            prefs.edit().putInt(PREF_SELECTED_NODE_ID, next).apply()
        }
    }

    private suspend fun refreshAccount() {
        _account.value = requireApiClient().account()
    }

    /**
     * Reuses the device already registered for this key pair; otherwise registers a new one and
     * puts it at the front of the cached list.
     */
    private suspend fun preferredDevice(): CustomerDevice {
        val keyPair = keyManager.getOrCreateKeyPair()
        val publicKey = keyPair.publicKey.toBase64()
        val existing = DeviceSelector.matchingPublicKey(_devices.value, publicKey)
        if (existing != null) return existing

        val newDevice = requireApiClient().createDevice(
            name = defaultDeviceName(),
            platform = PLATFORM_ANDROID,
            publicKey = publicKey
        )
        _devices.value = listOf(newDevice) + _devices.value
        return newDevice
    }

    private fun requireApiClient(): DrareDorAPIClient {
        // Builds and caches a client on demand; if the constructor throws, the exception reaches
        // runLoading and becomes the error message.
        return apiClient ?: DrareDorAPIClient(_serverUrl.value, _token.value).also { apiClient = it }
    }

    private fun createApiClientOrNull(token: String?): DrareDorAPIClient? {
        return try {
            DrareDorAPIClient(_serverUrl.value, token)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * The when covers all three tunnel states without an else branch.
     */
    private fun syncVpnActionState() {
        // TOGGLE is a request rather than a settled state, so it is shown like DOWN.
        _vpnActionState.value = when (vpnController.status.value) {
            Tunnel.State.UP -> VPNActionState.CanDisconnect
            Tunnel.State.DOWN, Tunnel.State.TOGGLE -> VPNActionState.CanConnect
        }
    }

    /**
     * Each call launches its own coroutine, so overlapping actions can run together and the first
     * one to finish clears isLoading. The previous error is cleared when a new action starts.
     */
    private fun runLoading(block: suspend () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            try {
                block()
            } catch (e: APIErrorEnvelope) {
                _errorMessage.value = readableStatus(e.error)
            } catch (e: Exception) {
                _errorMessage.value = e.localizedMessage ?: e.toString()
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Blank parts are dropped before joining; for example, manufacturer "Acme" with an empty model
     * gives "Acme", and both empty give "Android device".
     */
    private fun defaultDeviceName(): String {
        val model = listOf(Build.MANUFACTURER.trim(), Build.MODEL.trim())
            .filter { it.isNotEmpty() }
            .joinToString(" ")
        return model.ifBlank { "Android device" }
    }
}
