/*
 * Wraps a user ID and token pair under one getrefreshticket property.
 */
package com.brireria.ascapi.model.request

//Request RefreshTicket
data class GetReFreshTicketRequest(
    val getrefreshticket: GetrefreshticketModel
){
    data class GetrefreshticketModel (
        val userid : String,
        val token : String
    )
}
