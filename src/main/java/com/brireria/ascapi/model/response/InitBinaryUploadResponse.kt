/*
 * Wraps a nullable InitBinaryUpload whose status defaults to -1 when no value is given.
 */
package com.brireria.ascapi.model.response

import api.model.ServiceStatus

data class InitBinaryUploadResponse(val initbinaryupload: InitBinaryUpload?): ServiceStatus() {
    data class InitBinaryUpload(
        val transid: String?,
        val offSet: Long,
        val latestchecksum: String?,
        val fileid: Long?,
        val status: Int = -1
    )
}
