/*
 * Holds the user ID, the midway token and the one-time ticket value.
 */
package com.brireria.ascapi.model.request

data class OneTimeTicketValidateRequest (
    val userId : String,
    val midwayToken : String,
    val onetimeTicket : String
)
