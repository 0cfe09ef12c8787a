/*
 * A sealed pair of cases, so a `when` over an ApiResult needs only Success and Failure, and
 * Failure, typed ApiResult<Nothing>, fits any expected T.
 */
package com.zallenor.asuswebstorage.preview

/**
 * Outcome of an API call run off the main thread: the parsed response, or what was thrown.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()

    data class Failure(val error: Throwable) : ApiResult<Nothing>()
}
