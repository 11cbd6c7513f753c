package space.draredor.vpn

/**
 * Turns a server status or error code such as "past_due" into readable text, "Past due".
 */
fun readableStatus(status: String): String =
    status.replace('_', ' ').trim().replaceFirstChar { it.uppercaseChar() }
