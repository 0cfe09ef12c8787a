/*
 * Data response that carries an omnistore string and a name as a ServiceStatus.
 */
package com.brireria.ascapi.model.response

import api.model.ServiceStatus

@Suppress("PropertyName")
data class WebRelayVersionResponse(
    val omnistore: String,
    val name: String
):ServiceStatus()
