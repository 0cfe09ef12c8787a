/*
 * Models account details on top of ServiceStatus; capacity figures are Long and most other fields
 * are kept as raw strings.
 */
package com.brireria.ascapi.model.response

import api.model.ServiceStatus

data class GetInfoResponse(
    val getinfo: GetInfo
) : ServiceStatus() {

    /**
     * The package field is backtick-quoted because package is a Kotlin keyword, and it may be
     * null.
     */
    data class GetInfo(
        val account: String,
        val email: String,
        val regyear: String,
        val language: String,
        val activateddate: String,
        val credentialstate: String,
        val usedcapacity: Long,
        val freecapacity: Long,
        val packageattrs: String,
        val diskfreespace: Long,
        val `package`: PackageInfo?
    )

    /**
     * Package limits such as capacity, maxfilesize and expire stay strings; only sharegroup is
     * numeric.
     */
    data class PackageInfo(
        val id: String,
        val display: String,
        val capacity: String,
        val maxfilesize: String,
        val expire: String,
        val sharegroup: Int
    )
}
