/*
 * Carries two string fields, omnisearch and name, alongside the inherited ServiceStatus.
 */
package com.brireria.ascapi.model.response

import api.model.ServiceStatus

data class SearchServerVersionResponse(
    val omnisearch: String,
    val name: String
) : ServiceStatus()
