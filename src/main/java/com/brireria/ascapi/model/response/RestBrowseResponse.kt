/*
 * Describes one page of entries with its page number and size, where hasNextPage is an Int rather
 * than a Boolean.
 */
package com.brireria.ascapi.model.response

import api.model.ServiceStatus

/**
 * Entries is a mutable ArrayList, so anyone holding this response can change its contents after
 * construction.
 */
data class RestBrowseResponse(
    val pageNo: Int,
    val pageSize: Int,
    val hasNextPage: Int,
    val entries: ArrayList<Entries>
) : ServiceStatus() {
    /**
     * isFolder, hasChildren and isOrigDeleted are Ints too. filesize is a Long, like
     * incrementalFolderSize.
     */
    data class Entries(
        val entryId: Long,
        val entryName: String,
        val isFolder: Int,
        val hasChildren: Int,
        val treesize: Int,
        val filesize: Long,
        val rawFolderName: String,
        val createdTimestampMillis: Long,
        val isOrigDeleted: Int,
        val contributor: String,
        val contributorNickname: String,
        val incrementalSid: String,
        val incrementalFolderSize: Long
    )
}
