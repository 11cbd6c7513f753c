package space.draredor.vpn.api

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** JSON 字段名为 snake_case，解析时需配置命名策略. */
object DrareDorJson {
    /**
     * Maps camelCase fields to snake_case keys, e.g. lastHandshakeAt to last_handshake_at.
     */
    val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()
}
