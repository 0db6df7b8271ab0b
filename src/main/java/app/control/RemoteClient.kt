/*
 * Sends commands to a display processor over a raw TCP socket, and JSON requests over HTTP to a
 * device API, to a node on port 8788 and to a cloud service for commands, licensing, registration,
 * upgrades and debug logs. The socket path wraps the payload with a sequence number from the
 * shared counter, writes it, and then scans the reply stream for a frame whose sequence byte,
 * checksum and status all match. Every HTTP method follows the same order: build the body, open
 * the connection, write the body, read the status code and body text, throw IllegalStateException
 * on failure, then disconnect in a finally block. Request JSON is built by string templates with
 * jsonEscape, and replies are read with the regex-based extractJsonString and extractJsonObject
 * helpers rather than a JSON parser.
 */
package app.control

import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern

/** Remote transport layer: processor socket, Pi HTTP, cloud command/debug/registration HTTP. */
internal class RemoteClient {
    /**
     * Shared by exchange and sendRawCommand, so concurrent calls on one instance each get a
     * distinct number. readProcessorResponse compares only the low 8 bits, so 0 and 256 count as
     * the same sequence.
     */
    private val seq = AtomicInteger(0)

    /**
     * timeoutMs serves as the connect timeout and also as the socket read timeout, which
     * readProcessorResponse reuses as its overall deadline.
     */
    fun exchange(host: String, port: Int, data: ByteArray, timeoutMs: Int): QueryResult {
        val packetSeq = seq.getAndIncrement()
        val packet = DisplayCommands.withAddress(data, packetSeq)
        return Socket().use { socket ->
            socket.soTimeout = timeoutMs
            socket.connect(InetSocketAddress(host, port), timeoutMs)
            socket.getOutputStream().write(packet)
            socket.getOutputStream().flush()
            // Throws if no matching frame arrives, if the frame reports a non-zero status, or if a
            // single read blocks past soTimeout (SocketTimeoutException).
            val response = readProcessorResponse(socket, packetSeq)
            val payload = if (response.size >= 20) {
                // Bytes 16 and 17 hold the payload length, low byte first. For example, 0x04 and
                // 0x00 give 4, so bytes 18 to 21 are copied when the frame has at least 24 bytes.
                val payloadLen = response[16].toInt() and 0xff or ((response[17].toInt() and 0xff) shl 8)
                // A zero length, or a frame shorter than the declared length plus 20 bytes, yields
                // an empty payload instead of an out-of-range copy.
                if (payloadLen > 0 && response.size >= 20 + payloadLen) response.copyOfRange(18, 18 + payloadLen) else ByteArray(0)
            } else ByteArray(0)
            QueryResult(packet.size, DisplayCommands.toHexString(packet), DisplayCommands.toHexString(response), payload)
        }
    }

    /**
     * Writes the packet and closes the socket without reading any reply, so success only means the
     * bytes were handed to the socket within the fixed 1500 ms connect timeout.
     */
    fun sendRawCommand(host: String, port: Int, payload: ByteArray): SendResult {
        val packetSeq = seq.getAndIncrement()
        val packet = DisplayCommands.withAddress(payload, packetSeq)
        Socket().use { socket ->
            socket.soTimeout = 1500
            socket.connect(InetSocketAddress(host, port), 1500)
            socket.getOutputStream().write(packet)
            socket.getOutputStream().flush()
        }
        return SendResult(packet.size, DisplayCommands.toHexString(packet))
    }

    fun sendNovaStarRequest(host: String, port: Int, request: ApiRequest): SendResult {
        // When the envelope is requested, the original body is nested unchanged under "body", so
        // it must already be valid JSON.
        val body = if (request.useHOpenApiEnvelope) wrapHOpenApiEnvelope(request.body, request.protocolId) else request.body
        val bytes = body.toByteArray(Charsets.UTF_8)
        val url = URL("http", host, port, request.path)
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 2500
            readTimeout = 2500
            requestMethod = request.method
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Device-Key", "$host:$port")
            // The output stream is opened only when there is a body. An empty body therefore sends
            // a request without content.
            doOutput = bytes.isNotEmpty()
        }

        return try {
            if (bytes.isNotEmpty()) {
                connection.outputStream.use { it.write(bytes) }
            }
            val code = connection.responseCode
            val responseText = connection.bodyText(code)
            if (code !in 200..299) {
                throw IllegalStateException("NovaStar API HTTP $code ${responseText.take(120)}".trim())
            }
            // A 2xx reply can still fail: the first "status" number anywhere in the text must be
            // 0. A missing or non-numeric status is accepted.
            val status = Regex("\"status\"\\s*:\\s*(-?\\d+)").find(responseText)?.groupValues?.getOrNull(1)?.toIntOrNull()
            if (status != null && status != 0) {
                // The message is the raw captured text between the quotes, not unescaped, and it
                // is empty when there is no "msg" string.
                val msg = Regex("\"msg\"\\s*:\\s*\"([^\"]*)\"").find(responseText)?.groupValues?.getOrNull(1).orEmpty()
                throw IllegalStateException("NovaStar API status $status $msg".trim())
            }
            SendResult(bytes.size, "${request.method} ${request.path} -> HTTP $code")
        } finally {
            connection.disconnect()
        }
    }

    fun sendCloudCommand(baseUrl: String, token: String, agentId: String, type: String, payload: Map<String, String>): SendResult {
        val base = baseUrl.trim().trimEnd('/')
        val url = URL("$base/api/commands")
        // Each payload entry becomes a string through JsonEntryFormatter in mode 0. The results
        // are joined with commas and placed inside the payload braces of the body below.
        val payloadJson = payload.entries.joinToString(",") { JsonEntryFormatter(this, 0).invoke(it) as String }
        val body = "{\"agentId\":\"${agentId.jsonEscape()}\",\"type\":\"${type.jsonEscape()}\",\"payload\":{$payloadJson}}"
        val bytes = body.toByteArray(Charsets.UTF_8)
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 3500
            readTimeout = 3500
            requestMethod = "POST"
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "application/json")
            // The cloud endpoints that need authorization send the token in this header.
            // Registration sends no token, and the upgrade request sends it only when it is not
            // blank.
            setRequestProperty("X-Guard-Token", token)
            doOutput = true
        }
        return try {
            connection.outputStream.use { it.write(bytes) }
            val code = connection.responseCode
            val responseText = connection.bodyText(code)
            if (code !in 200..299) throw IllegalStateException("Cloud HTTP $code ${responseText.take(120)}".trim())
            SendResult(bytes.size, "CLOUD $type -> HTTP $code")
        } finally {
            connection.disconnect()
        }
    }

    fun validateLicense(baseUrl: String, token: String): LicenseValidation {
        val base = baseUrl.trim().trimEnd('/')
        val connection = (URL("$base/api/license/validate").openConnection() as HttpURLConnection).apply {
            connectTimeout = 3500
            readTimeout = 3500
            requestMethod = "GET"
            setRequestProperty("Accept", "application/json")
            setRequestProperty("X-Guard-Token", token)
        }
        return try {
            val code = connection.responseCode
            val responseText = connection.bodyText(code)
            if (code !in 200..299) throw IllegalStateException("License HTTP $code ${responseText.take(120)}".trim())
            // The mode comes from the top-level text, but name, licenseType and commandLevel are
            // read only inside the "license" object, and the organization name only inside
            // "organization". If an object is missing, its fields become empty strings.
            val mode = ControlModeParser.parseMode(extractJsonString(responseText, "mode"))
            val licenseJson = extractJsonObject(responseText, "license")
            val orgJson = extractJsonObject(responseText, "organization")
            val featuresJson = extractJsonObject(licenseJson, "features")
            LicenseValidation(
                mode,
                extractJsonString(licenseJson, "name").ifBlank { "CalvoTia" },
                extractJsonString(licenseJson, "licenseType"),
                extractJsonString(orgJson, "name"),
                extractJsonString(featuresJson, "commandLevel").ifBlank { mode.typeName() },
                responseText
            )
        } finally {
            connection.disconnect()
        }
    }

    fun registerLite(baseUrl: String, organization: String, name: String, email: String, password: String): LiteRegistrationResult {
        val base = baseUrl.trim().trimEnd('/')
        // Every field is escaped and sent as a JSON string. Empty values are sent as empty strings
        // rather than left out.
        val body = "{\"organization\":\"${organization.jsonEscape()}\",\"name\":\"${name.jsonEscape()}\",\"email\":\"${email.jsonEscape()}\",\"password\":\"${password.jsonEscape()}\"}".trim()
        val connection = (URL("$base/api/app/register-lite").openConnection() as HttpURLConnection).apply {
            connectTimeout = 5000
            readTimeout = 5000
            requestMethod = "POST"
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "application/json")
            doOutput = true
        }
        return try {
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            val responseText = connection.bodyText(code)
            if (code !in 200..299) {
                // The server's "error" string is preferred. Without one, the first 120 characters
                // of the raw body are used.
                val serverError = extractJsonString(responseText, "error").ifBlank { responseText.take(120) }
                throw IllegalStateException("Registration HTTP $code $serverError".trim())
            }
            val token = extractJsonString(responseText, "token")
            // A 2xx reply without a non-blank token counts as failure, because the caller needs
            // the token for later cloud calls.
            if (token.isBlank()) throw IllegalStateException("Registration did not return a token")
            val mode = ControlModeParser.parseMode(extractJsonString(responseText, "mode"))
            val licenseJson = extractJsonObject(responseText, "license")
            val orgJson = extractJsonObject(responseText, "organization")
            val featuresJson = extractJsonObject(licenseJson, "features")
            LiteRegistrationResult(
                token,
                LicenseValidation(
                    mode,
                    extractJsonString(licenseJson, "name").ifBlank { "CalvoTia Lite" },
                    extractJsonString(licenseJson, "licenseType"),
                    extractJsonString(orgJson, "name"),
                    extractJsonString(featuresJson, "commandLevel").ifBlank { mode.typeName() },
                    responseText
                )
            )
        } finally {
            connection.disconnect()
        }
    }

    fun requestUpgrade(
        baseUrl: String,
        token: String,
        targetLicenseType: String,
        contactName: String,
        contactEmail: String,
        note: String,
        deviceModel: String,
        appMode: String
    ): UpgradeRequestResult {
        val base = baseUrl.trim().trimEnd('/')
        val body = "{\"targetLicenseType\":\"${targetLicenseType.jsonEscape()}\",\"contactName\":\"${contactName.jsonEscape()}\",\"contactEmail\":\"${contactEmail.jsonEscape()}\",\"note\":\"${note.jsonEscape()}\",\"deviceModel\":\"${deviceModel.jsonEscape()}\",\"appMode\":\"${appMode.jsonEscape()}\"}".trim()
        val connection = (URL("$base/api/app/request-upgrade").openConnection() as HttpURLConnection).apply {
            connectTimeout = 5000
            readTimeout = 5000
            requestMethod = "POST"
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "application/json")
            if (token.isNotBlank()) setRequestProperty("X-Guard-Token", token)
            doOutput = true
        }
        return try {
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            val responseText = connection.bodyText(code)
            if (code !in 200..299) {
                val serverError = extractJsonString(responseText, "error").ifBlank { responseText.take(120) }
                throw IllegalStateException("Upgrade HTTP $code $serverError".trim())
            }
            // requestId becomes an empty string when the server omits it. The message falls back
            // to a fixed confirmation.
            UpgradeRequestResult(
                extractJsonString(responseText, "requestId"),
                extractJsonString(responseText, "message").ifBlank { "Upgrade request sent" }
            )
        } finally {
            connection.disconnect()
        }
    }

    fun sendDebugLog(baseUrl: String, token: String, values: LinkedHashMap<String, String>) {
        val base = baseUrl.trim().trimEnd('/')
        val url = URL("$base/api/debug-log")
        // Entries are formatted by JsonEntryFormatter in mode 1 and wrapped in braces, keeping the
        // insertion order of the LinkedHashMap.
        val body = values.entries.joinToString(",", "{", "}") { JsonEntryFormatter(this, 1).invoke(it) as String }.toByteArray(Charsets.UTF_8)
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 2500
            readTimeout = 2500
            requestMethod = "POST"
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("X-Guard-Token", token)
            doOutput = true
        }
        try {
            connection.outputStream.use { it.write(body) }
            val code = connection.responseCode
            // The response body is never read. Only the status code decides success, and failure
            // carries no server text.
            if (code !in 200..299) throw IllegalStateException("Debug log HTTP $code")
        } finally {
            connection.disconnect()
        }
    }

    fun configureServiceGrid(
        nodeHost: String,
        enabled: Boolean,
        processorHost: String,
        sourceIndex: Int,
        sourceLabel: String,
        clusterColumns: Int,
        clusterRows: Int,
        configScreen: ConfigScreenReadback?,
        selectedScreenId: Int?
    ): SendResult {
        // Optional fields are added with a leading comma only when non-null, so the closing brace
        // in body stays valid JSON whether none, one or both are present.
        val screenJson = configScreen?.let { ",\"configScreen\":${it.toJson()}" }.orEmpty()
        // The selected screen id is sent under the key returnSourceIndex, as a quoted string.
        val returnScreenJson = selectedScreenId?.let { ",\"returnSourceIndex\":\"${it.toString().jsonEscape()}\"" }.orEmpty()
        // Numbers are sent as quoted strings, and output size and scale mode are fixed to 1920 by
        // 1080 and "pixel" regardless of input.
        val body = "{\"enabled\":$enabled,\"processorHost\":\"${processorHost.jsonEscape()}\",\"sourceIndex\":\"${sourceIndex.toString().jsonEscape()}\",\"sourceLabel\":\"${sourceLabel.jsonEscape()}\",\"clusterColumns\":\"${clusterColumns.toString().jsonEscape()}\",\"clusterRows\":\"${clusterRows.toString().jsonEscape()}\",\"outputWidth\":\"1920\",\"outputHeight\":\"1080\",\"scaleMode\":\"pixel\"$returnScreenJson$screenJson}"
        return sendPiRequest(nodeHost, "/api/service-grid", body, timeoutMs = 6000)
    }

    fun prepareServiceGrid(
        nodeHost: String,
        processorHost: String,
        sourceIndex: Int,
        sourceLabel: String,
        clusterColumns: Int,
        clusterRows: Int,
        configScreen: ConfigScreenReadback
    ): SendResult {
        // Builds the same fields as configureServiceGrid, minus enabled and returnSourceIndex,
        // with configScreen required, and posts them to the prepare path.
        val body = "{\"processorHost\":\"${processorHost.jsonEscape()}\",\"sourceIndex\":\"${sourceIndex.toString().jsonEscape()}\",\"sourceLabel\":\"${sourceLabel.jsonEscape()}\",\"clusterColumns\":\"${clusterColumns.toString().jsonEscape()}\",\"clusterRows\":\"${clusterRows.toString().jsonEscape()}\",\"outputWidth\":\"1920\",\"outputHeight\":\"1080\",\"scaleMode\":\"pixel\",\"configScreen\":${configScreen.toJson()}}"
        return sendPiRequest(nodeHost, "/api/service-grid/prepare", body, timeoutMs = 6000)
    }

    private fun sendPiRequest(host: String, path: String, body: String, timeoutMs: Int): SendResult {
        val bytes = body.toByteArray(Charsets.UTF_8)
        // The node address takes only a host. The port is always 8788 and the scheme plain http.
        val url = URL("http", host, 8788, path)
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = timeoutMs
            readTimeout = timeoutMs
            requestMethod = "POST"
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "application/json")
            doOutput = true
        }
        return try {
            connection.outputStream.use { it.write(bytes) }
            val code = connection.responseCode
            val responseText = connection.bodyText(code)
            // Failure is detected in two ways: a non-2xx status, or a body containing the exact
            // text "ok": false with one space after the colon. Any other spacing of that field
            // passes.
            if (code !in 200..299 || responseText.contains("\"ok\": false")) {
                val reason = extractJsonString(responseText, "error").ifBlank { responseText.take(160) }
                throw IllegalStateException("Pi HTTP $code $reason".trim())
            }
            SendResult(
                bytes.size,
                extractJsonString(responseText, "message").ifBlank { "Pi request OK" }
            )
        } finally {
            connection.disconnect()
        }
    }

    private fun readProcessorResponse(socket: Socket, expectedSeq: Int): ByteArray {
        val input = socket.getInputStream()
        val buffer = ArrayList<Byte>()
        // The overall deadline is one soTimeout from the start, but each blocking read can itself
        // throw after soTimeout, so the loop condition only matters while bytes keep arriving.
        val deadline = System.currentTimeMillis() + socket.soTimeout
        while (System.currentTimeMillis() < deadline) {
            val value = input.read()
            // The stream ended (the processor closed the connection), so scanning stops and the
            // method falls through to error.
            if (value < 0) break
            buffer.add(value.toByte())
            // Drops leading bytes until the buffer begins with 0xAA 0x55, so noise or a partial
            // frame before the header is skipped one byte at a time.
            while (buffer.size >= 2 && ((buffer[0].toInt() and 0xff) != 0xaa || (buffer[1].toInt() and 0xff) != 0x55)) buffer.removeAt(0)
            if (buffer.size < 18) continue
            // The frame holds 18 header bytes, then dataLen bytes (length stored low byte first at
            // 16 and 17), then a 2-byte checksum. A dataLen of 5 therefore needs 25 bytes.
            val dataLen = (buffer[16].toInt() and 0xff) or ((buffer[17].toInt() and 0xff) shl 8)
            val frameLen = 20 + dataLen
            if (buffer.size < frameLen) continue
            val frame = ByteArray(frameLen) { buffer[it] }
            // Only the frame whose byte 3 matches the low byte of the request sequence is
            // accepted. Frames for other sequences are discarded at the bottom of the loop.
            if ((frame[3].toInt() and 0xff) == (expectedSeq and 0xff)) {
                // The checksum covers the header and data, that is everything except the last two
                // bytes, and is compared byte by byte with the frame's trailing pair.
                val checksum = DisplayCommands.checksum(frame.copyOf(18 + dataLen))
                if (frame[18 + dataLen] != checksum[0] || frame[19 + dataLen] != checksum[1]) {
                    // A frame that fails the checksum is removed whole, and scanning goes on for a
                    // later valid copy rather than failing.
                    buffer.subList(0, frameLen).clear()
                    continue
                }
                val status = frame[2].toInt() and 0xff
                // A valid frame for this sequence with a non-zero status byte is an error reported
                // with the full frame in hex, not a result.
                if (status != 0) throw IllegalStateException("Processor returned status %02X response=%s".format(status, DisplayCommands.toHexString(frame)))
                return frame
            }
            buffer.subList(0, frameLen).clear()
        }
        error("No valid response from processor")
    }

    private fun wrapHOpenApiEnvelope(body: String, pId: String?): String {
        val timeStamp = System.currentTimeMillis().toString()
        val protId = pId
        // The signature is the MD5 of the timestamp followed by the pId, written as 32 uppercase
        // hex characters and then Base64-encoded to 44 characters. The receiver can recompute it
        // from the timeStamp and pId fields in the envelope.
        val md5 = MessageDigest.getInstance("MD5")
            .digest((timeStamp + protId).toByteArray(Charsets.UTF_8))
        val textKey = md5.joinToString("") { "%02X".format(it) }
        val signature = Base64.getEncoder().encodeToString(textKey.toByteArray(Charsets.UTF_8))
        return "{\"body\":$body,\"sign\":\"$signature\",\"pId\":\"$protId\",\"timeStamp\":\"$timeStamp\"}"
    }

    private fun HttpURLConnection.bodyText(code: Int): String = try {
        (if (code in 200..299) inputStream else errorStream)?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
    } catch (_: Throwable) {
        ""
    }

    private fun ConfigScreenReadback.toJson(): String =
        "{\"status\":\"${status.jsonEscape()}\",\"port\":\"${port.jsonEscape()}\",\"x\":${jsonNumber(windowX)},\"y\":${jsonNumber(windowY)}" +
            ",\"width\":${jsonNumber(windowWidth)},\"height\":${jsonNumber(windowHeight)},\"right\":${jsonNumber(windowRight)},\"bottom\":" +
            "${jsonNumber(windowBottom)}}"

    private fun jsonNumber(value: Int?): String = value?.toString() ?: "null"

    /**
     * Escapes only tab, newline, carriage return, quote and backslash. Every other character,
     * including other control characters, is copied as-is.
     */
    fun String.jsonEscape(): String {
        val builder = StringBuilder()
        for (ch in this) {
            when (ch) {
                '\t' -> builder.append("\\t")
                '\n' -> builder.append("\\n")
                '\r' -> builder.append("\\r")
                '"' -> builder.append("\\\"")
                '\\' -> builder.append("\\\\")
                else -> builder.append(ch)
            }
        }
        return builder.toString()
    }

    // Returns the balanced {...} value of the given key, skipping braces inside string literals.
    private fun extractJsonObject(json: String, key: String): String {
        // Takes the first occurrence of the key anywhere in the text, nested or not, then the
        // first opening brace after it.
        val match = Regex("\"${Pattern.quote(key)}\"\\s*:").find(json) ?: return ""
        val start = json.indexOf('{', match.range.last + 1)
        if (start < 0) return ""
        var escaped = false
        var inString = false
        var depth = 0
        for (i in start until json.length) {
            val ch = json[i]
            if (escaped) {
                escaped = false
            } else if (ch == '\\' && inString) {
                escaped = true
            } else if (ch == '"') {
                inString = !inString
            } else if (!inString) {
                // Braces are counted only outside strings, and the substring is returned when
                // depth goes back to zero. If the text ends first, the result is empty.
                if (ch == '{') depth++
                if (ch == '}' && --depth == 0) {
                    return json.substring(start, i + 1)
                }
            }
        }
        return ""
    }

    private fun extractJsonString(json: String, key: String): String {
        // The value pattern accepts any escaped pair or any non-quote character, so escaped quotes
        // inside the value do not end the match. Like extractJsonObject, it takes the first
        // occurrence of the key at any nesting level, and a missing key or a non-string value
        // gives null.
        val value = Regex("\"${Pattern.quote(key)}\"\\s*:\\s*\"((?:\\\\.|[^\"])*)\"").find(json)?.groupValues?.getOrNull(1)
        // One pass from left to right, so an escaped backslash before n, r or t stays a backslash.
        return Regex("\\\\([\"\\\\nrt])").replace(value ?: "") {
            when (val ch = it.groupValues[1]) { "n" -> "\n"; "r" -> "\r"; "t" -> "\t"; else -> ch }
        }
    }

}
