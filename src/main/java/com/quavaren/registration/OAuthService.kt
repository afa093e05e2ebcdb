/*
 * Declares a Retrofit interface that POSTs form-encoded OAuth token requests to an endpoint URL
 * given on each call. One method exchanges an authorization code and code verifier, and the other
 * exchanges a refresh token. Both return a TokenResponse whose fields are all nullable with
 * defaults, so success bodies and error bodies both fit it. The Authorization header value can be
 * built with buildClientAuth.
 */
package com.quavaren.registration

import android.util.Base64

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

internal interface OAuthService {
    @FormUrlEncoded
    @POST
    suspend fun getToken(
        @Url
        tokenEndpoint: String,
        @Header(value = "Authorization")
        authorization: String,
        @Field(value = "client_id")
        clientId: String,
        @Field(value = "grant_type")
        grantType: String,
        @Field(value = "redirect_uri")
        redirectUri: String,
        @Field(value = "code")
        code: String,
        @Field(value = "code_verifier")
        codeVerifier: String
    ): Response<TokenResponse>

    /**
     * Takes the same endpoint and header as getToken, but sends the refresh_token field in place
     * of redirect_uri, code and code_verifier.
     */
    @FormUrlEncoded
    @POST
    suspend fun refreshToken(
        @Url
        tokenEndpoint: String,
        @Header(value = "Authorization")
        authorization: String,
        @Field(value = "client_id")
        clientId: String,
        @Field(value = "grant_type")
        grantType: String,
        @Field(value = "refresh_token")
        refreshToken: String
    ): Response<TokenResponse>

    @Keep
    data class TokenResponse(
        @SerializedName("access_token") val accessToken: String? = null,
        @SerializedName("refresh_token") val refreshToken: String? = null,
        @SerializedName("id_token") val idToken: String? = null,
        @SerializedName("token_type") val tokenType: String? = null,
        val scope: String? = null,
        val error: String? = null,
        @SerializedName("error_description") val errorDescription: String? = null
    ) {
        // Token values are masked so they don't end up in logs
        override fun toString(): String =
            "TokenResponse(accessToken=${accessToken?.let { "HIDDEN(${it.length})" }}" +
                ", refresh_token=${refreshToken?.let { "HIDDEN(${it.length})" }}" +
                ", id_token=${idToken?.let { "HIDDEN(${it.length})" }}" +
                ", token_type=$tokenType, scope=$scope, error=$error" +
                ", errorDescription=$errorDescription)"
    }

    companion object {
        /**
         * A null secret becomes empty, so the colon always stays. For example, clientId "app" with
         * a null secret encodes "app:" to "Basic YXBwOg==". NO_WRAP keeps the value on one line
         * with no trailing newline, as a header value needs.
         */
        fun buildClientAuth(clientId: String, secret: String?): String {
            return "Basic " + Base64.encodeToString(
                "$clientId:${secret ?: ""}".toByteArray(),
                Base64.NO_WRAP
            )
        }
    }
}
