/*
 * Holds the file id of a finished binary upload; finishbinaryupload is nullable, so callers must
 * handle its absence.
 */
package com.brireria.ascapi.model.response

import api.model.ServiceStatus

data class FinishBinaryUploadResponse(
    val finishbinaryupload: FinishBinaryUpload?
) : ServiceStatus() {

    class FinishBinaryUpload(
        val fileid: Long,
        var status: Int = -1
    )
}
