package com.brireria.ascapi.model.response

import api.model.ServiceStatus

data class ResumeBinaryUploadResponse(val resumebinaryupload: ResumeBinaryUpload?): ServiceStatus() {
    /**
     * Identity equality, so the outer equals compares references.
     */
    class ResumeBinaryUpload {
        var status: Int = -1
    }
}
