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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The casts below narrow each shared lambda instance to the Function2 its call site expects, so the
 * unchecked-cast warning is suppressed for the whole object.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$DrareDorAppKt` {
  /**
   * Each value is created once and reused on every recomposition. Passing false marks it
   * untracked, which works only because the body reads no changing state. Every key must stay
   * distinct within this object.
   */
  internal val `lambda$-1820251581`: Function2<Composer, Int, Unit> = composableLambdaInstance(-1820251581,
      false, @Composable {
    Text(text = "Server URL")
  }) as Function2<Composer, Int, Unit>

  internal val `lambda$646667052`: Function2<Composer, Int, Unit> = composableLambdaInstance(646667052,
      false, @Composable {
    Text(text = "Email")
  }) as Function2<Composer, Int, Unit>

  internal val `lambda$-104882101`: Function2<Composer, Int, Unit> = composableLambdaInstance(-104882101,
      false, @Composable {
    Text(text = "Password")
  }) as Function2<Composer, Int, Unit>

  /**
   * The RowScope rows are plain composable values rather than cast instances: a lambda instance
   * reports arity 2 and fails the cast to Function3. The RowScope receiver is unused, and icon,
   * gap and label sit side by side in the row. The icon
   * has no description because the label already names the action, so screen readers don't
   * announce it twice.
   */
  internal val `lambda$2032478516`: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
    // This Refresh row uses a 4.dp gap, narrower than the 8.dp used in the other icon rows.
    Spacer(modifier = Modifier.width(4.dp))
    Text(text = "Refresh")
  }

  internal val `lambda$421142424`: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.PowerSettingsNew, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Connect")
  }

  internal val `lambda$-603907635`: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Disconnect")
  }

  internal val `lambda$-1998955172`: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.CreditCard, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Manage billing")
  }

  /**
   * Same text as the first Server URL label, but a separate instance with its own key.
   */
  internal val `lambda$1092661158`: Function2<Composer, Int, Unit> = composableLambdaInstance(1092661158,
      false, @Composable {
    Text(text = "Server URL")
  }) as Function2<Composer, Int, Unit>

  internal val `lambda$-1283687602`: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Refresh")
  }

  internal val `lambda$-2042934089`: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Email, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Email support")
  }

  internal val `lambda$1577966422`: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Sign Out")
  }

  // Sign-in screen preview with no-op callbacks
  internal val `lambda$90938745`: Function2<Composer, Int, Unit> = composableLambdaInstance(90938745,
      false, @Composable {
    SignInScreen("https://vpn.example", false, null, {}, { _, _ -> })
  }) as Function2<Composer, Int, Unit>

  // App preview with sample state and no-op callbacks
  internal val `lambda$101414751`: Function2<Composer, Int, Unit> = composableLambdaInstance(101414751,
      false, @Composable {
    DrareDorApp(previewState(), {}, { _, _ -> }, {}, {}, {}, {}, {}, {})
  }) as Function2<Composer, Int, Unit>
}
