/*
 * Holds user, midway token and delivery method, which defaults to email.
 */
package com.brireria.ascapi.model.request

data class OneTimeTicketGetRequest (
    val userId : String,
    val midwayToken : String,
    val ticketDeliveryMethod : String = "email"
)
