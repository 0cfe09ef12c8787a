/*
 * Performs one HTTPS request and reports the outcome in a map rather than by throwing: HTTP_STATUS
 * is always set, and the body goes under HTTP_RESPONSE on 200 and under HTTP_MESSAGE otherwise.
 * The connection comes from ServiceHosts.open and must be an HttpsURLConnection. sendRequest keeps
 * the needed order of fixed-length mode, connect, file, body and read. It turns any exception in
 * those steps into status 999 carrying the exception text.
 */
package api.client

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import javax.net.ssl.HttpsURLConnection
import net.obmevia.aws.api.ServiceHosts

object HttpRequester {
    @Throws(IOException::class)
    fun request(
        url: String,
        method: String,
        body: String?,
        header: HashMap<String, String>,
        file: File?
    ): HashMap<String, Any> {
        logRequest(url, method, body, header)
        val resultMap = HashMap<String, Any>()
        // Opening the connection is outside sendRequest's catch, so an IOException here reaches
        // the caller instead of becoming status 999.
        val connection = openConnection(url, method, header)
        sendRequest(connection, body, resultMap, file)
        logResponse(resultMap)
        return resultMap
    }

    @Throws(IOException::class)
    private fun openConnection(
        url: String,
        method: String,
        header: HashMap<String, String>
    ): HttpsURLConnection {
        val connection = ServiceHosts.open(url) as HttpsURLConnection
        connection.readTimeout = 60000
        connection.connectTimeout = 60000
        connection.requestMethod = method
        // Only these three methods enable output and turn caching off.
        if (method == "POST" || method == "PUT" || method == "PATCH") {
            connection.doInput = true
            connection.doOutput = true
            connection.useCaches = false
        }
        for ((key, value) in header) {
            connection.setRequestProperty(key, value)
        }
        return connection
    }

    private fun sendRequest(
        connection: HttpsURLConnection,
        body: String?,
        resultMap: HashMap<String, Any>,
        file: File?
    ) {
        try {
            if (file != null){
                // Streaming mode must be set before connect; fixing it to the file length lets the
                // file go out in chunks instead of being buffered whole.
                connection.setFixedLengthStreamingMode(file.length());
            }
            connection.connect()
            if (file !=null){
                writeFile(connection,file)
            }
            if (body != null && body.length > 0) {
                writeBody(connection, body)
            }
            readResponse(connection, resultMap)
        } catch (e: Exception) {
            // 999 marks a failure raised here rather than a server reply, and the exception text
            // becomes the message.
            resultMap["HTTP_STATUS"] = 999
            resultMap["HTTP_MESSAGE"] = e.toString()
        } finally {
            connection.disconnect()
        }
    }

    private fun logRequest(
        url: String,
        method: String,
        body: String?,
        header: HashMap<String, String>
    ) {
    }

    private fun logResponse(resultMap: HashMap<String, Any>) {
    }

    @Throws(IOException::class)
    private fun writeBody(connection: HttpsURLConnection, body: String) {
        val wr = DataOutputStream(connection.outputStream)
        val bytes = body.toByteArray()
        wr.write(bytes)
        wr.flush()
        wr.close()
    }

    @Throws(IOException::class)
    private fun readResponse(
        connection: HttpsURLConnection,
        resultMap: HashMap<String, Any>
    ) {
        val sb = StringBuilder()
        val statusCode = connection.responseCode
        resultMap["HTTP_STATUS"] = statusCode
        var input: InputStream
        var key = "HTTP_MESSAGE"
        // Only exactly 200 reads the normal stream; every other code reads the error stream and
        // stores it as HTTP_MESSAGE.
        if (statusCode == 200) {
            input = connection.inputStream
            key = "HTTP_RESPONSE"
        } else {
            input = connection.errorStream
        }

        // useLines closes the reader when done, and lines are appended with no separator, so line
        // breaks in the response are dropped.
        input.bufferedReader().useLines {
            it.forEach { line ->
                sb.append(line)
            }
        }

        val data = sb.toString()
        resultMap[key] = data
    }

    @Throws(IOException::class)
    private fun writeFile(connection: HttpsURLConnection, file: File) {
        val fileInputStream = FileInputStream(file);
        val dos = DataOutputStream(BufferedOutputStream(connection.outputStream))
        val dss = DataInputStream(BufferedInputStream(fileInputStream))
        val bufferSize = 1024

        var buffer = ByteArray(bufferSize)
        var length = 0
        // Copies in 1024-byte chunks; read returns -1 at end of file and otherwise the count of
        // bytes to write.
        while (dss.read(buffer).also { length = it } != -1) {
            dos.write(buffer, 0, length);
        }
        dss.close()
        dos.flush()
        dos.close()
        fileInputStream.close()
    }
}
