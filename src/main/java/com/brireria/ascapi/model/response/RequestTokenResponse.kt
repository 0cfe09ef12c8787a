/*
 * Describes a token-request reply as nested immutable data classes with no logic beyond the
 * generated equals, hashCode, toString and copy. Callers reach the whole payload through aaa,
 * whose model holds the package, account and service-state records.
 */
package com.brireria.ascapi.model.response

import api.model.ServiceStatus

/**
 * Extends ServiceStatus, so whatever that base class declares comes with the reply alongside aaa.
 */
data class RequestTokenResponse(
        val aaa: RequestTokenModel
) : ServiceStatus() {
    /**
     * The package field is backquoted because package is a Kotlin keyword; it is the only nullable
     * member here, so callers must handle its absence.
     */
    data class RequestTokenModel(
            val status: Int,
            val userid: String,
            val token: String,
            val timetolive: String,
            val webrelay: String,
            val wopi: String,
            val viewer: String,
            val filerelay: String,
            val searchserver: String,
            val SPS: String,
            val LQS: String,
            val omnisearch: String,
            val inforelay: String,
            val DPM: String,
            val starton: String,
            val navigate: String,
            val mailrelay: String,
            val time: String,
            val iscontentprovider: Int,
            val `package`: PackageModel?,
            val accountinfo: AccountinfoModel,
            val servicestate: ServicestateModel
    )

    /**
     * Text fields may be null, while every counter is a non-null Int.
     */
    data class PackageModel(
            val id: String?,
            val display: String?,
            val capacity: String?,
            val uploadbandwidth: Int,
            val downloadbandwidth: Int,
            val upload: Int,
            val download: Int,
            val concurrentsession: Int,
            val maxfilesize: String?,
            val sharegroup: Int,
            val hasencryption: Int,
            val expire: String?,
            val maxbackuppc: Int,
            val packageattrs: String?
    )

    /**
     * Unlike PackageModel, no field here is nullable.
     */
    data class AccountinfoModel(
            val account: Int,
            val email: String,
            val regyear: Int,
            val language: String,
            val activateddate: String,
            val credentialstate: Int,
            val usedbackuppc: Int,
            val usedcapacity: Int,
            val freecapacity: Int,
            val isemailconfirmed: Int
    )

    /**
     * Both fields are non-null Ints.
     */
    data class ServicestateModel(
            val serviceid: Int,
            val userstate: Int
    )
}
