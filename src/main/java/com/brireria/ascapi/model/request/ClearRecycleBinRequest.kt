package com.brireria.ascapi.model.request

import com.google.gson.annotations.SerializedName

//Request ClearRecycleBin
data class ClearRecycleBinRequest (
    @SerializedName("clearrecyclebin") val model : ClearRecycleBinModel
)
