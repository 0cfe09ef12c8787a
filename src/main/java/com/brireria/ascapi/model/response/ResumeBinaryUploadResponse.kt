package com.brireria.ascapi.model.response

import api.model.ServiceStatus

data class ResumeBinaryUploadResponse(val resumebinaryupload: ResumeBinaryUpload): ServiceStatus() {
    /**
     * This class has no fields, so it uses identity equality and the outer equals compares
     * references.
     */
    class ResumeBinaryUpload
}
