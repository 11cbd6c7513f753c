/*
 * Draws the whole UI from one DrareDorUiState and reports user actions only through callbacks. The
 * only local state is the sign-in form's email and password. DrareDorApp shows either the sign-in
 * screen or the tabbed signed-in screen. On the tabbed screen, the tab row follows AppSection
 * order, and the selected section picks the body drawn under a shared progress bar and error line.
 * Byte counts are shown as units of 1024³ bytes with two decimals, and server codes pass through
 * readableStatus. previewState feeds fixed sample data to the previews.
 */
package space.draredor.vpn.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import java.util.Locale
import org.amnezia.awg.backend.Tunnel
import space.draredor.vpn.AppSection
import space.draredor.vpn.R
import space.draredor.vpn.VPNActionState
import space.draredor.vpn.api.Account
import space.draredor.vpn.api.ExitNode
import space.draredor.vpn.readableStatus

// Labels, icon rows and preview bodies come from ComposableSingletons.

private const val SUPPORT_EMAIL = "support@draredor.space"
/**
 * This is 2^30, so a "GB" on screen is 1024³ bytes. For example, 53,687,091,200 bytes show as
 * "50.00".
 */
private const val BYTES_PER_GB = 1024.0 * 1024.0 * 1024.0

@Composable
fun SignInScreen(
    serverUrl: String,
    isLoading: Boolean,
    errorMessage: String?,
    onServerUrlChange: (String) -> Unit,
    onSignIn: (String, String) -> Unit,
) {
    // rememberSaveable keeps typed values across configuration changes. The server URL is not held
    // here because it belongs to the view model.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
        LabeledField(serverUrl, onServerUrlChange, ComposableSingletons.signInServerUrlLabel)
        LabeledField(email, { email = it }, ComposableSingletons.emailLabel)
        LabeledField(password, { password = it }, ComposableSingletons.passwordLabel, hidden = true)
        // The email is trimmed but the password is sent exactly as typed. The button is disabled
        // while a load runs, so a second tap cannot submit twice.
        Button(onClick = { onSignIn(email.trim(), password) }, enabled = !isLoading, modifier = Modifier.fillMaxWidth()) {
            Text(if (isLoading) "Signing in…" else "Sign in")
        }
        errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

@Composable
fun DrareDorApp(
    state: DrareDorUiState,
    onServerUrlChange: (String) -> Unit,
    onSignIn: (String, String) -> Unit,
    onSectionSelected: (AppSection) -> Unit,
    onNodeSelected: (Int) -> Unit,
    onConnect: () -> Unit,
    onDisconnect: () -> Unit,
    onRefresh: () -> Unit,
    onSignOut: () -> Unit,
) {
    // While signed out, only the sign-in screen is composed and the function returns early.
    if (!state.isSignedIn) {
        SignInScreen(state.serverUrl, state.isLoading, state.errorMessage, onServerUrlChange, onSignIn)
        return
    }
    Column(modifier = Modifier.fillMaxSize()) {
        // The selected index uses the enum ordinal, and the tabs are drawn from entries. Both
        // follow declaration order, so each index matches its tab.
        TabRow(selectedTabIndex = state.selectedSection.ordinal) {
            AppSection.entries.forEach { section ->
                Tab(
                    selected = section == state.selectedSection,
                    onClick = { onSectionSelected(section) },
                    text = { Text(section.name) },
                )
            }
        }
        // This bar appears for any load. AppTest's waitForLoaded treats its absence as "done".
        if (state.isLoading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // One error line sits above whichever section is showing.
            state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            when (state.selectedSection) {
                AppSection.Connect -> ConnectSection(state, onNodeSelected, onConnect, onDisconnect, onRefresh)
                AppSection.Account -> AccountSection(state.account)
                AppSection.Settings -> SettingsSection(state.serverUrl, onServerUrlChange, onRefresh, onSignOut)
            }
        }
    }
}

@Composable
private fun ConnectSection(
    state: DrareDorUiState,
    onNodeSelected: (Int) -> Unit,
    onConnect: () -> Unit,
    onDisconnect: () -> Unit,
    onRefresh: () -> Unit,
) {
    Text(state.vpnStatusLabel, style = MaterialTheme.typography.headlineSmall)
    // When no node is selected, selectedId is null and no radio button is checked.
    val selectedId = state.selectedNode?.id
    state.nodes.forEach { node ->
        Row(
            modifier = Modifier.fillMaxWidth().selectable(node.id == selectedId) { onNodeSelected(node.id) },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RadioButton(selected = node.id == selectedId, onClick = { onNodeSelected(node.id) })
            Column {
                Text(node.name)
                // A node in region "eu" with status "online" reads "eu · Online".
                Text("${node.region} · ${readableStatus(node.status)}", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
    when (state.vpnActionState) {
        VPNActionState.CanConnect ->
            Button(onClick = onConnect, content = ComposableSingletons.connectRow)
        VPNActionState.CanDisconnect ->
            Button(onClick = onDisconnect, content = ComposableSingletons.disconnectRow)
        // While the tunnel changes, no button is drawn, so a second tap cannot start another
        // change.
        VPNActionState.Connecting, VPNActionState.Disconnecting -> Unit
    }
    OutlinedButton(onClick = onRefresh, content = ComposableSingletons.connectRefreshRow)
}

@Composable
private fun AccountSection(account: Account?) {
    // Text returns Unit, so this draws a placeholder and leaves the function while the account is
    // still null.
    account ?: return Text("Loading account…")
    val uriHandler = LocalUriHandler.current
    Text(account.email, style = MaterialTheme.typography.headlineSmall)
    Text("Plan: ${account.planGb} GB")
    // A new 50 GB account with nothing used reads "Usage: 0.00 of 50.00 GB".
    Text("Usage: ${formatGb(account.usedBytes)} of ${formatGb(account.quotaBytes)} GB")
    Text("Status: ${readableStatus(account.status)}")
    Text("Subscription: ${readableStatus(account.subscriptionStatus)}")
    // This line appears only when a block reason exists.
    account.serviceBlockReason?.let {
        Text("Blocked: ${readableStatus(it)}", color = MaterialTheme.colorScheme.error)
    }
    Button(
        onClick = { uriHandler.openUri(account.billingPortalUrl) },
        content = ComposableSingletons.manageBillingRow,
    )
}

@Composable
private fun SettingsSection(
    serverUrl: String,
    onServerUrlChange: (String) -> Unit,
    onRefresh: () -> Unit,
    onSignOut: () -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    // This uses the same setter as the sign-in field, so each keystroke goes straight to the view
    // model.
    LabeledField(serverUrl, onServerUrlChange, ComposableSingletons.settingsServerUrlLabel)
    OutlinedButton(onClick = onRefresh, content = ComposableSingletons.settingsRefreshRow)
    OutlinedButton(
        onClick = { uriHandler.openUri("mailto:$SUPPORT_EMAIL") },
        content = ComposableSingletons.emailSupportRow,
    )
    Button(onClick = onSignOut, content = ComposableSingletons.signOutRow)
}

@Composable
private fun LabeledField(value: String, onValueChange: (String) -> Unit, label: @Composable () -> Unit, hidden: Boolean = false) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = label,
        visualTransformation = if (hidden) PasswordVisualTransformation() else VisualTransformation.None,
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Locale.US fixes the decimal separator as a dot, whatever the device locale.
 */
private fun formatGb(bytes: Long): String = String.format(Locale.US, "%.2f", bytes / BYTES_PER_GB)

/**
 * The sample nodes get ids 1 and 2 from i + 1, while their host names use the zero-based index.
 */
internal fun previewState(): DrareDorUiState = DrareDorUiState(
    serverUrl = "https://vpn.example",
    token = "preview",
    account = null,
    nodes = listOf("Helsinki", "Amsterdam").mapIndexed { i, name ->
        ExitNode(i + 1, name, "sample", "eu", "online", "amneziawg", "node$i.vpn.example:51820", true, true)
    },
    devices = emptyList(),
    selectedNodeId = 1,
    selectedSection = AppSection.Connect,
    isLoading = false,
    errorMessage = null,
    vpnState = Tunnel.State.DOWN,
    vpnActionState = VPNActionState.CanConnect,
)

@Preview(showBackground = true)
@Composable
fun SignInScreenPreview() {
    // The preview body is built outside this file.
    ComposableSingletons.signInScreenPreview()
}

@Preview(showBackground = true)
@Composable
fun DrareDorAppPreview() {
    ComposableSingletons.drareDorAppPreview()
}
