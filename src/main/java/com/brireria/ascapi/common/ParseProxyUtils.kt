/*
 * Turns a reflected Method and its call arguments into a flat HashMap that describes a request,
 * keyed by PARM_ names. parseValue drives the process. Method-level annotations set the HTTP verb,
 * the region domain, the base URL and the response type. Then the first annotation on each
 * argument sends its value to the body, the header, the file, a URL suffix or a pending query map.
 * Order matters: a verb annotation must set the URL before URLPARAMETER appends to it, and query
 * pairs are joined onto the URL last, and only for GET.
 */
package com.brireria.ascapi.common

import com.brireria.ascapi.common.annotation.BODY
import com.brireria.ascapi.common.annotation.FILEWRITE
import com.brireria.ascapi.common.annotation.GET
import com.brireria.ascapi.common.annotation.HEADER
import com.brireria.ascapi.common.annotation.PATCH
import com.brireria.ascapi.common.annotation.POST
import com.brireria.ascapi.common.annotation.PUT
import com.brireria.ascapi.common.annotation.QUERY
import com.brireria.ascapi.common.annotation.URLPARAMETER
import com.brireria.ascapi.common.config.AscApiConfig
import java.lang.reflect.Method
import java.net.URLEncoder

/**
 * Parse the proxy URL to a function, return parameters as HashMap
 */
object ParseProxyUtils {
    /**
     * Combine query params to PARM_URL
     */
    private fun combineQueryParam(
        params: HashMap<String, Any?>,
        queryParam: HashMap<String, String>
    ) {
        // Values are URL-encoded as UTF-8 but keys are used raw, so {a: "x y"} turns "/p" into
        // "/p?a=x+y". With an empty map, the URL is stored back unchanged.
        var url: Any? = params["PARM_URL"]
        if (queryParam.isNotEmpty()) {
            val query = queryParam.keys.joinToString("&") { key ->
                "$key=${URLEncoder.encode(queryParam[key], "UTF-8")}"
            }
            url = "$url?$query"
        }
        params["PARM_URL"] = url as String
    }

    /**
     * Map a region code to its host
     */
    private fun parseDomain(region: String): String {
        // An unknown region code gives an empty host, so the URL is then just the annotation path.
        return when (region) {
            "ir" -> AscApiConfig.irHost
            "sg" -> AscApiConfig.sgHost
            "ss" -> AscApiConfig.ssHost
            "mr" -> AscApiConfig.mrHost
            "wr" -> AscApiConfig.wrHost
            else -> ""
        }
    }

    /**
     * Parse Function
     */
    private fun parseFunction(annotation: Annotation, params: HashMap<String, Any?>) {
        // All four verb branches write the same four keys, and annotations of any other type are
        // ignored. If a method carries several verb annotations, the last one in the array
        // overwrites the others.
        when (annotation) {
            is GET -> {
                params["PARM_METHOD"] = "GET"
                params["domain"] = annotation.domain
                val localHost = parseDomain(annotation.domain)
                params["PARM_URL"] = ApiUtils.checkSSL(localHost + annotation.path, annotation.isSSL)
                params["PARM_RESPONSE_TYPE"] = annotation.responseType
            }
            is PATCH -> {
                params["PARM_METHOD"] = "PATCH"
                params["domain"] = annotation.domain
                val localHost = parseDomain(annotation.domain)
                params["PARM_URL"] = ApiUtils.checkSSL(localHost + annotation.path, annotation.isSSL)
                params["PARM_RESPONSE_TYPE"] = annotation.responseType
            }
            is POST -> {
                params["PARM_METHOD"] = "POST"
                params["domain"] = annotation.domain
                val localHost = parseDomain(annotation.domain)
                params["PARM_URL"] = ApiUtils.checkSSL(localHost + annotation.path, annotation.isSSL)
                params["PARM_RESPONSE_TYPE"] = annotation.responseType
            }
            is PUT -> {
                params["PARM_METHOD"] = "PUT"
                params["domain"] = annotation.domain
                val localHost = parseDomain(annotation.domain)
                params["PARM_URL"] = ApiUtils.checkSSL(localHost + annotation.path, annotation.isSSL)
                params["PARM_RESPONSE_TYPE"] = annotation.responseType
            }
        }
    }

    /**
     * Parse Parameter
     */
    private fun parseParameter(
        annotation: Annotation,
        value: Any?,
        params: HashMap<String, Any?>,
        queryParam: HashMap<String, String>
    ) {
        // A value whose annotation is not listed here is not used.
        when (annotation) {
            is BODY -> {
                params["PARM_BODY"] = value
            }
            is HEADER -> {
                params["PARM_HEADER"] = value
            }
            is QUERY -> {
                val queryName = annotation.value
                // QUERY values must be Strings, or the cast throws. A repeated query name keeps
                // only the last value.
                queryParam[queryName] = value as String
            }
            is URLPARAMETER -> {
                // Appends the value's string form with no separator or encoding, so PARM_URL must
                // already be set by parseFunction. A null value appends the text null.
                var url = params["PARM_URL"] as String
                url += value
                params["PARM_URL"] = url
            }
            is FILEWRITE -> {
                params["PARM_FILE"] = value
            }
        }
    }

    /**
     * Parse Proxy and Parameters
     */
    fun parseValue(method: Method, parameters: Array<Any?>): HashMap<String, Any?> {
        val params = HashMap<String, Any?>()
        val queryParam = HashMap<String, String>()
        // Defaults give an empty body and an empty header map when no parameter overrides them.
        params["PARM_BODY"] = ""
        params["PARM_HEADER"] = HashMap<String, Any>()

        // Annotations to function
        val annotations = method.annotations
        for (annotation in annotations) {
            parseFunction(annotation, params)
        }

        // Annotations to parameters
        val parameterAnnotations = method.parameterAnnotations
        for ((index, annotations1) in parameterAnnotations.withIndex()) {
            // Only the first annotation of each parameter is read, so every parameter must carry
            // at least one annotation.
            val annotation = annotations1[0]
            parseParameter(annotation, parameters[index], params, queryParam)
        }

        // Combine Query parameters to url
        if (params["PARM_METHOD"] == "GET") combineQueryParam(params, queryParam)
        return params
    }
}
