/*
 * Carries the parameters for a paged browse of one parent; pageNo is the only field that can
 * change after construction.
 */
package com.brireria.ascapi.model.request

data class RestBrowseRequest(
    val parent: Long,
    val requiredColumns: ArrayList<String>,
    val isShared: Int = 0,
    val orderBy: String? = null,
    val isDescending: Int = 0,
    var pageNo: Int = 1,
    val pageSize: Int = 200
)
