/*
 * Holds a non-null TicketDelivery with a string target, a millisecond expiry and an Int seconds
 * hint.
 */
package com.brireria.ascapi.model.response

import api.model.ServiceStatus

data class OneTimeTicketGetResponse(
    val ticketDelivery: TicketDelivery,
) : ServiceStatus() {
    data class TicketDelivery(
        val target: String,
        val expiryDttmMillis: Long,
        val reInitHintSeconds: Int
    )
}
