/*
 * Connects the Compose UI to AppViewModel. On each recomposition it gathers every StateFlow the
 * view model exposes into one DrareDorUiState, and it passes UI events straight back as view model
 * method references. A connect request first goes through the system VPN consent screen when the
 * platform needs one. The consent result then either starts the connect or sets an error message.
 * onStart and onStop bracket the usage refresh loop, so the loop runs only while the activity is
 * started.
 */
package space.draredor.vpn

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import space.draredor.vpn.ui.DrareDorApp
import space.draredor.vpn.ui.DrareDorUiState

class MainActivity : ComponentActivity() {
    /**
     * This is lazy because `application` is not attached while field initializers run. The first
     * real access happens after onCreate, either in setContent or in the permission callback.
     */
    private val viewModel: AppViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[AppViewModel::class.java]
    }

    /**
     * registerForActivityResult must be called before the activity reaches STARTED, so it runs as
     * a field initializer. Only RESULT_OK connects; a cancel or any other code becomes the error
     * text.
     */
    private val vpnPermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            viewModel.connect()
        } else {
            viewModel.setErrorMessage("VPN permission was not granted.")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val vm = viewModel
            // The arguments are positional, so their order must match DrareDorUiState's
            // parameters: serverUrl, token, account, nodes, devices, selectedNodeId,
            // selectedSection, isLoading, errorMessage, vpnState, vpnActionState. A change to any
            // one flow recomposes the whole tree.
            val state = DrareDorUiState(
                vm.serverUrl.collectAsState().value, vm.token.collectAsState().value, vm.account.collectAsState().value,
                vm.nodes.collectAsState().value, vm.devices.collectAsState().value, vm.selectedNodeId.collectAsState().value,
                vm.selectedSection.collectAsState().value, vm.isLoading.collectAsState().value,
                vm.errorMessage.collectAsState().value, vm.vpnState.collectAsState().value, vm.vpnActionState.collectAsState().value,
            )
            MaterialTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    DrareDorApp(
                        state = state,
                        onServerUrlChange = viewModel::setServerUrl,
                        onSignIn = viewModel::signIn,
                        onSectionSelected = viewModel::setSelectedSection,
                        onNodeSelected = viewModel::setSelectedNodeId,
                        onConnect = ::connect,
                        onDisconnect = viewModel::disconnect,
                        onRefresh = viewModel::refreshData,
                        onSignOut = viewModel::signOut,
                    )
                }
            }
        }
    }

    /**
     * The tunnel state is re-read before anything is drawn, so the screen shows the backend's
     * current state rather than the last state it reported.
     */
    override fun onStart() {
        super.onStart()
        viewModel.refreshVpnStatus()
        viewModel.startUsageRefreshLoop()
    }

    /**
     * The loop is stopped before super.onStop, so no refresh starts once the activity is no longer
     * visible.
     */
    override fun onStop() {
        viewModel.stopUsageRefreshLoop()
        super.onStop()
    }

    /**
     * A null intent means the app may already run a VPN, so it connects at once. Otherwise the
     * consent screen opens, and connect happens in the vpnPermission callback.
     */
    private fun connect() {
        val intent = viewModel.vpnPermissionIntent()
        if (intent != null) vpnPermission.launch(intent) else viewModel.connect()
    }
}
