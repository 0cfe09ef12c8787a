/*
 * Implements CloudApi as a JDK dynamic proxy: each call is parsed by ParseProxyUtils into a
 * request map and sent through HttpRequester. On a 200 reply the response text is decoded by Gson
 * into the method's generic return type, with XML converted to JSON first. A failed request is not
 * thrown; it is turned into a JSON error object and decoded into the same return type, so callers
 * always get a value. Between failed attempts the server for the request's domain is advanced
 * through ApiUtils.
 */
package api.client

import app.cloud.api.client.CloudApi
import com.brireria.ascapi.common.ApiUtils
import com.brireria.ascapi.common.ConvertUtils
import com.brireria.ascapi.common.ParseProxyUtils
import com.google.gson.Gson
import util.json.JsonBuilder
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * Every CloudApi call is routed through invoke, which turns the method and its arguments into
 * URL, method, body, headers and optional file.
 */
object ApiProxyHandler : InvocationHandler {
    /**
     * Holds the proxy built by create; the init block fills it, so it is ready once the object is
     * first touched, and any later create call replaces it.
     */
    lateinit var apiInterface: CloudApi

    init {
        create(CloudApi::class.java)
    }

    @Throws(IOException::class)
    override fun invoke(proxy: Any, method: Method, args: Array<Any?>): Any? {
        var returnValue: Any
        // The loop stops once status is 200 or retry drops below zero; starting at 3 it runs with
        // retry 3, 2, 1 and 0, so one call makes at most four requests.
        var retry = 3

        val gson = Gson()
        var status: Any?
        do {
            // Built on each attempt, so that a retry goes to the server that the switch below picked.
            val proxyMap = ParseProxyUtils.parseValue(method, args)
            val apiUrl = proxyMap["PARM_URL"] as String
            val paramMethod = proxyMap["PARM_METHOD"] as String
            val paramBody = proxyMap["PARM_BODY"] as String
            val paramHeader = proxyMap["PARM_HEADER"] as HashMap<String, String>
            var file:File? = null
            if(proxyMap.containsKey("PARM_FILE")){
                 file = proxyMap["PARM_FILE"] as File
            }
            val requestResult: HashMap<String, Any> =
                HttpRequester.request(apiUrl, paramMethod, paramBody, paramHeader, file)
            status = requestResult["HTTP_STATUS"]
            val responseType = proxyMap["PARM_RESPONSE_TYPE"] as String
            if (status == 200) {
                var responseStr = requestResult["HTTP_RESPONSE"] as String
                val isXml = responseType == "TYPE_XML"
                if (isXml) {
                    responseStr = ConvertUtils.xmlStrToJsonStr(responseStr)
                }
                val type = method.genericReturnType
                returnValue = gson.fromJson<Any>(responseStr, type)
            } else {
                // Any non-200 outcome, including HttpRequester's own 999 for an exception, is
                // wrapped with status 999 plus the HTTP status and message so the return type
                // still deserializes.
                val jsBuilder = JsonBuilder()
                val message = requestResult["HTTP_MESSAGE"]
                jsBuilder.putValue("httpStatus", status)
                jsBuilder.putValue("httpMessage", message)
                jsBuilder.putInt("status", 999)

                val result = jsBuilder.toString()
                val type = method.genericReturnType
                returnValue = gson.fromJson<Any>(result, type)
            }
            if (status != 200) {
                // Switch the failing domain to its next server before retrying
                val domain: String = proxyMap["domain"] as String
                // Domains other than these four leave the server unchanged, so the retry goes to
                // the same place.
                when (domain) {
                    "sg" -> {
                        ApiUtils.nextSg()
                    }

                    "ir" -> {
                        ApiUtils.nextIr()
                    }

                    "wr" -> {
                        ApiUtils.nextWr()
                    }

                    "mr" -> {
                        ApiUtils.nextMr()
                    }
                }
            }
            retry -= 1
        } while (retry >= 0 && status != 200)
        // Returns the value from the last attempt, which is the error object if all four failed.
        return returnValue
    }

    @JvmStatic
    fun create(apiInterface: Class<CloudApi>): CloudApi {
        val instance = Proxy.newProxyInstance(
            apiInterface.classLoader,
            arrayOf<Class<*>>(apiInterface),
            this
        ) as CloudApi
        this.apiInterface = instance
        return this.apiInterface
    }
}
