package com.brireria.ascapi.model.request

//Request GetInfo
data class GetInfoRequest(
    val userid : String,
    val token : String,
    val time : String
)
