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
 * The casts below narrow each shared lambda instance to the function arity its call site expects,
 * so the unchecked-cast warning is suppressed for the whole object.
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
   * The RowScope receiver is unused, and icon, gap and label sit side by side in the row. The icon
   * has no description because the label already names the action, so screen readers don't
   * announce it twice.
   */
  internal val `lambda$2032478516`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(2032478516,
      false, @Composable { _: RowScope ->
    Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
    // This Refresh row uses a 4.dp gap, narrower than the 8.dp used in the other icon rows.
    Spacer(modifier = Modifier.width(4.dp))
    Text(text = "Refresh")
  }) as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$421142424`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(421142424,
      false, @Composable { _: RowScope ->
    Icon(imageVector = Icons.Default.PowerSettingsNew, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Connect")
  }) as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$-603907635`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-603907635,
      false, @Composable { _: RowScope ->
    Icon(imageVector = Icons.Default.Close, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Disconnect")
  }) as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$-1998955172`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1998955172,
      false, @Composable { _: RowScope ->
    Icon(imageVector = Icons.Default.CreditCard, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Manage billing")
  }) as Function3<RowScope, Composer, Int, Unit>

  /**
   * Same text as the first Server URL label, but a separate instance with its own key.
   */
  internal val `lambda$1092661158`: Function2<Composer, Int, Unit> = composableLambdaInstance(1092661158,
      false, @Composable {
    Text(text = "Server URL")
  }) as Function2<Composer, Int, Unit>

  internal val `lambda$-1283687602`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1283687602,
      false, @Composable { _: RowScope ->
    Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Refresh")
  }) as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$-2042934089`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-2042934089,
      false, @Composable { _: RowScope ->
    Icon(imageVector = Icons.Default.Email, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Email support")
  }) as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$1577966422`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1577966422,
      false, @Composable { _: RowScope ->
    Icon(imageVector = Icons.Default.Close, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Sign Out")
  }) as Function3<RowScope, Composer, Int, Unit>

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
