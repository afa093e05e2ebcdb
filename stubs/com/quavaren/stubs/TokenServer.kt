/*
 * Stand-in for the OAuth token server, which can't be had here: a JDK HTTP server on this machine
 * that checks the Basic client auth and answers the authorization_code and refresh_token grants
 * with tokens it makes.
 */
package com.quavaren.stubs

import com.sun.net.httpserver.HttpServer
import java.net.*
import java.util.*

class TokenServer(port: Int, path: String, private val clientId: String, clientSecret: String) : AutoCloseable {

    private val clientAuth = "Basic " + Base64.getEncoder().encodeToString("$clientId:$clientSecret".toByteArray())
    private val refreshTokens = mutableSetOf<String>()

    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
        createContext(path) { exchange ->
            val form = exchange.requestBody.reader().readText().split("&").associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            val grant = form["grant_type"]
            val (status, body) = when {
                exchange.requestHeaders.getFirst("Authorization") != clientAuth || form["client_id"] != clientId ->
                    401 to """{"error":"invalid_client"}"""
                // Any non-empty code is accepted and redirect_uri and code_verifier go unchecked
                // in this stub, whereas RFC 6749 requires a code issued to this client and used
                // once.
                grant == "authorization_code" && !form["code"].isNullOrEmpty() -> 200 to issueTokens()
                grant == "refresh_token" && refreshTokens.remove(form["refresh_token"]) -> 200 to issueTokens()
                else -> 400 to """{"error":"invalid_grant"}"""
            }
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    private fun issueTokens(): String {
        val refreshToken = UUID.randomUUID().toString()
        refreshTokens += refreshToken
        return """{"access_token":"${UUID.randomUUID()}","refresh_token":"$refreshToken","token_type":"Bearer"}"""
    }

    override fun close() = server.stop(0)
}
