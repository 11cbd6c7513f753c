/*
 * Holds pre-built composable lambdas (plain text labels, icon-plus-text rows and two preview
 * bodies) stored as values in one object. The row lambdas are RowScope extensions, so they only
 * fit content slots that supply a RowScope receiver. Each row puts a decorative icon (null
 * contentDescription), a fixed-width spacer and a text, so the text is what names the action.
 */
package space.draredor.vpn.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Labels, icon rows and preview bodies for DrareDorApp.kt.
 */
internal object ComposableSingletons {
  /**
   * Each value is created once and reused on every recomposition.
   */
  internal val signInServerUrlLabel: @Composable () -> Unit = {
    Text(text = "Server URL")
  }

  /**
   * Takes no receiver, so it fits any slot typed () -> Unit, unlike the RowScope rows below.
   */
  internal val emailLabel: @Composable () -> Unit = {
    Text(text = "Email")
  }

  /**
   * Shares its shape with emailLabel and the Server URL labels; only the text differs.
   */
  internal val passwordLabel: @Composable () -> Unit = {
    Text(text = "Password")
  }

  /**
   * Uses a 4.dp spacer where the other rows use 8.dp, giving this Refresh row a tighter gap than
   * settingsRefreshRow.
   */
  internal val connectRefreshRow: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
    Spacer(modifier = Modifier.width(4.dp))
    Text(text = "Refresh")
  }

  /**
   * Sets the 8.dp icon-to-text gap that every row below repeats.
   */
  internal val connectRow: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.PowerSettingsNew, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Connect")
  }

  /**
   * Uses the same Close icon as signOutRow; only the text tells the two actions apart.
   */
  internal val disconnectRow: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Disconnect")
  }

  /**
   * Its own instance, so changing it leaves the other rows unchanged.
   */
  internal val manageBillingRow: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.CreditCard, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Manage billing")
  }

  /**
   * Same text as signInServerUrlLabel, but a separate instance for Settings.
   */
  internal val settingsServerUrlLabel: @Composable () -> Unit = {
    Text(text = "Server URL")
  }

  /**
   * Differs from connectRefreshRow only by its 8.dp spacer, so editing one leaves the other as it
   * is.
   */
  internal val settingsRefreshRow: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Refresh")
  }

  /**
   * Follows the same icon, 8.dp spacer and text pattern as the other rows.
   */
  internal val emailSupportRow: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Email, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Email support")
  }

  /**
   * Like disconnectRow, it reuses Icons.Default.Close.
   */
  internal val signOutRow: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Sign Out")
  }

  // Sign-in screen preview with no-op callbacks
  internal val signInScreenPreview: @Composable () -> Unit = {
    SignInScreen("https://vpn.example", false, null, {}, { _, _ -> })
  }

  // App preview with sample state and no-op callbacks
  internal val drareDorAppPreview: @Composable () -> Unit = {
    DrareDorApp(previewState(), {}, { _, _ -> }, {}, {}, {}, {}, {}, {})
  }
}
