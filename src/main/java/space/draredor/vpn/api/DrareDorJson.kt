package space.draredor.vpn.api

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** JSON field names are snake_case, so parsing needs a naming policy. */
object DrareDorJson {
    /**
     * Maps camelCase fields to snake_case keys, e.g. lastHandshakeAt to last_handshake_at.
     */
    val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()
}
