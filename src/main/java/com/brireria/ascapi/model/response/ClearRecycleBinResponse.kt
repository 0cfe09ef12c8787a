/*
 * Reports the result of clearing the recycle bin on top of ServiceStatus; status defaults to -1
 * when no value is given.
 */
package com.brireria.ascapi.model.response

import api.model.ServiceStatus

data class ClearRecycleBinResponse(
    val clearRecycleBin: ClearRecycleBin
) : ServiceStatus() {
    class ClearRecycleBin(
        val scrip: Long,
        var status: Int = -1
    )
}
