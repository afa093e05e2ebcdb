/*
 * Reads OAuth settings from the API's JSON config when it is constructed, and getClient passes
 * them to a new OAuthClient. A missing auth endpoint, token endpoint, redirect uri, scope or
 * client id throws IllegalArgumentException, so a bad config fails while the OAuth object is built
 * rather than at login. The properties initialise in declaration order, so the first missing
 * required setting decides which message is thrown.
 */
package com.quavaren.wallaby.api

import androidx.fragment.app.FragmentActivity

import com.google.gson.JsonObject
import com.quavaren.registration.OAuthClient
import com.quavaren.registration.RegistrationClient
import com.quavaren.registration.RegistrationFeatureProvider
import com.quavaren.wallaby.feature.Registration

/**
 * OAuth API
 */
class OAuth(jsonObject: JsonObject) : Api(ApiType.OAUTH, jsonObject),
    RegistrationApi {

    override val showOnLaunch: Boolean = getSettingsBoolean("show_on_launch", true)
    val baseUrl = getSettingString("base_url") ?: "https://config.example/"
    val authEndpoint = getSettingString("auth_endpoint")
        ?: throw IllegalArgumentException("missing auth endpoint")
    val tokenEndpoint = getSettingString("token_endpoint")
        ?: throw IllegalArgumentException("missing token endpoint")
    /**
     * Treats an empty string the same as a missing setting and stores null.
     */
    val endSessionEndpoint = getSettingString("end_session_endpoint")
        .takeUnless { it.isNullOrEmpty() }
    val redirectUri = getSettingString("redirect_uri")
        ?: throw IllegalArgumentException("missing redirect uri")
    val postLogoutUri = getSettingString("post_logout_uri")
        .takeUnless { it.isNullOrEmpty() }
    val scope = getSettingString("scope")
        ?: throw IllegalArgumentException("missing auth scope")
    val clientId = getSettingString("client_id")
        ?: throw IllegalArgumentException("missing client id")
    val clientSecret = getSettingString("client_secret")
    /**
     * This must stay below clientSecret, because its default reads that value. A non-empty secret
     * turns client auth on unless use_client_auth says otherwise; a null or "" secret turns it
     * off.
     */
    val isClientAuthUsed =
        getSettingsBoolean("use_client_auth", !clientSecret.isNullOrEmpty())
    /**
     * PKCE stays off unless the config sets use_pkce to true.
     */
    val isPkceUsed = getSettingsBoolean("use_pkce", false)
    val loggedInMessage = getSettingString("logged_in_message")

    override fun getClient(
        activity: FragmentActivity,
        featureProvider: RegistrationFeatureProvider,
        registration: Registration?
    ): RegistrationClient {
        // The arguments are passed by position, so their order here must match the parameter order
        // of the OAuthClient constructor.
        return OAuthClient(
            activity,
            featureProvider,
            registration,
            showOnLaunch,
            baseUrl,
            authEndpoint,
            tokenEndpoint,
            endSessionEndpoint,
            redirectUri,
            postLogoutUri,
            scope,
            clientId,
            clientSecret,
            isClientAuthUsed,
            isPkceUsed,
            loggedInMessage
        )
    }
}
