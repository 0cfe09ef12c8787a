/*
 * Holds mutable host state that any caller can read or overwrite: each domain's current host and,
 * for four domains, the list of hosts it rotates over. A set*HostList call always replaces the
 * whole list and resets that domain's current host to the list's first entry, so rotation starts
 * over after each update. ssHost has no list and is only ever assigned directly.
 */
package com.brireria.ascapi.common.config

/**
 * Hosts of the annotation client (ParseProxyUtils): the current host of each domain and, for the
 * domains that rotate on failure (ApiUtils.next*), the list it rotates over. The set*HostList
 * functions take the "@@"-joined string that ApiConfig and the token reply hold, and select the
 * first entry; null clears the list.
 */
object AscApiConfig {
    var irHost: String = ""
    var sgHost: String = ""
    @JvmStatic
    var ssHost: String = ""
    var mrHost: String = ""
    var wrHost: String = ""

    var irHostList: List<String> = emptyList()
        private set
    var sgHostList: List<String> = emptyList()
        private set
    var mrHostList: List<String> = emptyList()
        private set
    var wrHostList: List<String> = emptyList()
        private set

    private fun split(hosts: String?): List<String> =
        hosts?.split("@@")?.filter { it.isNotEmpty() } ?: emptyList()

    @JvmStatic
    fun setIrHostList(hosts: String?) {
        irHostList = split(hosts)
        irHost = irHostList.firstOrNull() ?: ""
    }

    @JvmStatic
    fun setSgHostList(hosts: String?) {
        sgHostList = split(hosts)
        sgHost = sgHostList.firstOrNull() ?: ""
    }

    @JvmStatic
    fun setMrHostList(hosts: String?) {
        mrHostList = split(hosts)
        mrHost = mrHostList.firstOrNull() ?: ""
    }

    @JvmStatic
    fun setWrHostList(hosts: String?) {
        wrHostList = split(hosts)
        wrHost = wrHostList.firstOrNull() ?: ""
    }
}
