/*
 * Holds a refresh ticket with its status and lifetime in days, nested under getrefreshticket on a
 * ServiceStatus base.
 */
package com.brireria.ascapi.model.response

import api.model.ServiceStatus

data class GetReFreshTicketResponse(
    val getrefreshticket: GetReFreshTicketModel
) : ServiceStatus() {
    data class GetReFreshTicketModel(
        val status: Int,
        val refreshticket: String,
        val timetoliveindays: Int
    )
}
