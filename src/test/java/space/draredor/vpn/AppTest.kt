/*
 * Runs MainActivity end to end under Robolectric against a local HTTP test server, seeded with one
 * account and two nodes. The tests check what the screen shows and what is written to the
 * "draredor_prefs" preferences. Each test launches its own activity scenario, and tearDown closes
 * that scenario and the server. Every test must therefore call launch, directly or through
 * signedIn, because tearDown reads the lateinit scenario. VPN consent is simulated through
 * ShadowVpnService, and waits poll the Compose semantics tree for up to 5 seconds.
 */
package space.draredor.vpn

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.activity.compose.setContent
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import space.draredor.vpn.api.DrareDorAPIClient
import space.draredor.vpn.crypto.KeyManager
import space.draredor.vpn.server.StandInServer
import space.draredor.vpn.ui.DrareDorAppPreview
import space.draredor.vpn.ui.SignInScreenPreview

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val email = "ann@vpn.example"
    /**
     * Nodes are added in this order, and the tests rely on Helsinki getting id 1 and Amsterdam id
     * 2.
     */
    private val server = StandInServer().apply {
        addAccount(email, "secret")
        addNode("Helsinki", "eu-north", "fi.vpn.example:51820")
        addNode("Amsterdam", "eu-west", "nl.vpn.example:51820")
    }
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = app.getSharedPreferences("draredor_prefs", 0)
    private lateinit var scenario: ActivityScenario<MainActivity>

    init {
        // By default no consent screen is needed. Tests that want one set an intent after sign-in,
        // and connect then starts an activity that answerVpnConsent replies to.
        ShadowVpnService.setPrepareResult(null) // VPN already allowed
    }

    @After
    fun tearDown() {
        scenario.close()
        server.close()
    }

    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    private fun waitFor(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun answerVpnConsent(result: Int) = scenario.onActivity {
        val request = shadowOf(it).nextStartedActivityForResult
        shadowOf(it).receiveResult(request.intent, result, null)
    }

    /**
     * When a label appears more than once, the last match in tree order is clicked. On the Connect
     * section, for example, that is the Connect button below the Connect tab.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text).onLast().performClick()

    private fun signIn(to: StandInServer = server, password: String = "secret") {
        // The surrounding spaces and the trailing slash check that sign-in stores the normalized
        // URL.
        compose.onNodeWithText("Server URL").performTextReplacement(" ${to.url}/ ")
        compose.onNodeWithText("Email").performTextInput(email)
        compose.onNodeWithText("Password").performTextInput(password)
        click("Sign in")
    }

    /**
     * The LinearProgressIndicator carries ProgressBarRangeInfo, so loading is over once no node in
     * the tree has it.
     */
    private fun waitForLoaded() = compose.waitUntil(5_000) {
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty()
    }

    private fun signedIn(paid: Boolean = false) {
        if (paid) server.markPaid(email)
        launch()
        signIn()
        // The second node's name appearing shows that the node list has loaded.
        waitFor("Amsterdam")
        waitForLoaded()
    }

    @Test
    fun startShowsSignInThenSavedTokenOpensApp() {
        launch()
        compose.onNodeWithText("Sign in").assertExists()
        scenario.close()
        // A token is obtained through a client without a token and written where the app reads it.
        // The next launch must then skip the sign-in screen.
        val token = runBlocking { DrareDorAPIClient(server.url).signIn(email, "secret", "Test", "android").token }
        prefs.edit().putString("server_url", server.url).putString("auth_token", token).commit()
        launch()
        waitFor("Amsterdam")
    }

    @Test
    fun signInSavesTokenAndNormalizedUrl() {
        signedIn()
        assertEquals(server.url, prefs.getString("server_url", null))
        assertEquals(1, server.sessionCount())
    }

    @Test
    fun refusedSignInShowsReadableError() {
        launch()
        signIn(password = "wrong")
        waitFor("Invalid credentials")
        assertNull(prefs.getString("auth_token", null))
    }

    @Test
    fun serverUrlFromSettingsIsUsedByNextCall() {
        signedIn()
        click("Settings")
        compose.onNodeWithText("Server URL").performTextReplacement(server.url + "/v0")
        click("Refresh")
        // The new URL is saved even though the call through it failed.
        waitFor("HTTP 404") // the answer is not JSON
        assertEquals(server.url + "/v0", prefs.getString("server_url", null))
        compose.onNodeWithText("Server URL").performTextReplacement("ftp://vpn.example")
        click("Refresh")
        // This text comes from normalizeBaseUrl's require, so the request is never sent.
        waitFor("Server URL must be an http:// or https:// address.")
    }

    @Test
    fun sectionsSwitch() {
        signedIn()
        click("Account")
        waitFor(email)
        click("Settings")
        waitFor("Sign Out")
        click("Connect")
        waitFor("Disconnected")
    }

    @Test
    fun pickedNodeIsSavedAndKeptOnRefresh() {
        signedIn()
        compose.onNodeWithText("Helsinki").assertIsSelected()
        click("Amsterdam")
        // Amsterdam is id 2.
        assertEquals(2, prefs.getInt("selected_node_id", -1))
        click("Refresh")
        compose.waitForIdle()
        compose.onNodeWithText("Amsterdam").assertIsSelected()
    }

    @Test
    fun connectAndDisconnect() {
        signedIn(paid = true)
        // Consent is required only after sign-in, so this connect goes through the consent
        // activity.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        click("Connect")
        answerVpnConsent(Activity.RESULT_OK)
        waitFor("Connected")
        // A new KeyManager reads back the install's kept key, the one the device was registered with.
        assertEquals(listOf(KeyManager(app).getOrCreateKeyPair().publicKey.toBase64()), server.devicePublicKeys())
        click("Disconnect")
        waitFor("Disconnected")
        // The profile exists now, so the second connect fetches it by id.
        click("Connect")
        answerVpnConsent(Activity.RESULT_OK)
        waitFor("Connected")
    }

    @Test
    fun connectErrors() {
        signedIn()
        click("Connect")
        // Without markPaid, the server refuses the connect and its code is shown in readable form.
        waitFor("Subscription inactive")
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        click("Connect")
        answerVpnConsent(Activity.RESULT_CANCELED)
        waitFor("VPN permission was not granted.")
    }

    @Test
    fun connectWithoutNodesSaysSo() = StandInServer().use { empty ->
        empty.addAccount(email, "secret")
        launch()
        signIn(to = empty)
        waitFor("Disconnected")
        click("Connect")
        waitFor("No exit nodes are available.")
    }

    @Test
    fun afterSignInAgainTheDevicesLastNodeIsSelected() {
        signedIn(paid = true)
        click("Amsterdam")
        click("Connect")
        // The Disconnect button appears only once the tunnel is up. Here consent is still not
        // needed, so no answer is given.
        waitFor("Disconnect")
        click("Settings")
        click("Sign Out")
        waitFor("Sign in")
        signIn()
        waitFor("Sign Out")
        click("Connect")
        waitFor("Disconnected") // sign-out took the tunnel down
        waitFor("Amsterdam")
        waitForLoaded()
        // Sign-out cleared the saved node id, so this selection comes from the device's data on
        // the server after signing in again.
        compose.onNodeWithText("Amsterdam").assertIsSelected()
    }

    @Test
    fun refreshReloadsNodes() {
        signedIn()
        server.addNode("Warsaw", "eu-central", "pl.vpn.example:51820")
        click("Refresh")
        waitFor("Warsaw")
    }

    @Test
    fun usagePollingReloadsAccount() {
        signedIn()
        click("Account")
        waitFor("Status: Inactive")
        server.markPaid(email)
        // Advancing the main looper by 21 seconds lets at least one tick of the usage polling loop
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        waitFor("Status: Active")
    }

    @Test
    fun accountShowsPlanAndOpensBilling() {
        signedIn()
        click("Account")
        // A fresh account has a 50 GB plan, no usage, and an inactive subscription as its block
        // reason.
        listOf("Plan: 50 GB", "Usage: 0.00 of 50.00 GB", "Blocked: Subscription inactive").forEach { waitFor(it) }
        click("Manage billing")
        // The test server's billing URL ends with the account's id, which is 1.
        assertEquals("${server.url}/billing/1", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun emailSupportOpensMail() {
        signedIn()
        click("Settings")
        click("Email support")
        assertEquals("mailto", shadowOf(app).nextStartedActivity.data?.scheme)
    }

    @Test
    fun signOutClearsSession() {
        signedIn()
        click("Settings")
        click("Sign Out")
        waitFor("Sign in")
        assertEquals(0, server.sessionCount())
        assertNull(prefs.getString("auth_token", null))
        // -1 is only the default here, so the assertion shows that the key was removed.
        assertEquals(-1, prefs.getInt("selected_node_id", -1))
    }

    @Test
    fun previewsRender() {
        launch()
        // setContent replaces the activity's content, so each preview is drawn on its own.
        scenario.onActivity { it.setContent { SignInScreenPreview() } }
        waitFor("Password")
        scenario.onActivity { it.setContent { DrareDorAppPreview() } }
        waitFor("Amsterdam")
    }
}
