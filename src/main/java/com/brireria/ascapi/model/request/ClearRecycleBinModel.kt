/*
 * Gson payload of user ID, token and folder ID, serialized as folderid.
 */
package com.brireria.ascapi.model.request

import com.google.gson.annotations.SerializedName

data class ClearRecycleBinModel (
    val userId : String,
    val token : String,
    @SerializedName("folderid")
    val folderID : String
)
