/*
 * Carries two string fields, omnistore and name, alongside the inherited ServiceStatus.
 */
package com.brireria.ascapi.model.response

import api.model.ServiceStatus

data class InfoRelayVersionResponse(
    val omnistore: String,
    val name: String
) : ServiceStatus()
