/*
 * Runs a browser-based OAuth authorization-code login, optionally with PKCE, and stores the tokens
 * in default shared preferences. login builds the authorization URL and opens it, and the app
 * later hands the redirect to handleRedirect, which exchanges the code through Retrofit. refresh
 * trades the stored refresh token for new tokens.
 */
package com.quavaren.registration

import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import android.util.Base64
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.quavaren.wallaby.feature.Registration
import retrofit2.*
import retrofit2.converter.gson.GsonConverterFactory
import java.security.MessageDigest
import java.security.SecureRandom

class OAuthClient(
    private val activity: FragmentActivity,
    private val featureProvider: RegistrationFeatureProvider,
    registration: Registration?,
    showOnLaunch: Boolean,
    baseUrl: String,
    private val authEndpoint: String,
    private val tokenEndpoint: String,
    endSessionEndpoint: String?,
    private val redirectUri: String,
    postLogoutUri: String?,
    private val scope: String,
    private val clientId: String,
    private val clientSecret: String?,
    private val isClientAuthUsed: Boolean,
    private val isPkceUsed: Boolean,
    override val loggedInMessage: String?
) : RegistrationClient {

    private val service = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
        .build().create(OAuthService::class.java)
    @Suppress("DEPRECATION")
    private val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
    /**
     * Held only in memory, so the exchange in handleRedirect must run on the same instance that
     * ran login.
     */
    private var codeVerifier = ""

    /**
     * Logged in means only that an access token is stored; its expiry is not checked.
     */
    override val isLoggedIn get() = preferences.contains(ACCESS_TOKEN)

    override fun login() {
        val uri = Uri.parse(authEndpoint).buildUpon().appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", clientId).appendQueryParameter("redirect_uri", redirectUri)
            .appendQueryParameter("scope", scope)
        if (isPkceUsed) {
            val flags = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
            // 32 random bytes give a 43-character URL-safe verifier with no padding or line
            // breaks.
            codeVerifier = Base64.encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) }, flags)
            // The challenge is the URL-safe Base64 of the verifier's SHA-256 digest, matching the
            // S256 method sent with it.
            val challenge = MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray())
            uri.appendQueryParameter("code_challenge", Base64.encodeToString(challenge, flags))
                .appendQueryParameter("code_challenge_method", "S256")
        }
        // Set before the browser opens so the host can tell a login is in progress; handleRedirect
        // clears it.
        featureProvider._isRegistrationLoginActive = true
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri.build()))
    }

    override suspend fun handleRedirect(uri: Uri): Boolean {
        // A URI for another redirect leaves the login flag set, while a matching URI without a
        // code clears the flag but returns false.
        if (!uri.toString().startsWith(redirectUri)) return false
        featureProvider._isRegistrationLoginActive = false
        val code = uri.getQueryParameter("code") ?: return false
        return save(service.getToken(tokenEndpoint, clientAuth(), clientId, "authorization_code", redirectUri, code, codeVerifier))
    }

    override suspend fun refresh(): Boolean {
        val refreshToken = preferences.getString(REFRESH_TOKEN, null) ?: return false
        return save(service.refreshToken(tokenEndpoint, clientAuth(), clientId, "refresh_token", refreshToken))
    }

    private fun clientAuth() = if (isClientAuthUsed) OAuthService.buildClientAuth(clientId, clientSecret) else ""

    private fun save(response: Response<OAuthService.TokenResponse>): Boolean {
        val tokens = response.body()
        // Fails on a non-success status or a missing access token; the body can be null on error
        // responses.
        if (!response.isSuccessful || tokens?.accessToken == null) {
            Log.w("OAuthClient", "token request failed: ${response.code()} $tokens")
            return false
        }
        preferences.edit().putString(ACCESS_TOKEN, tokens.accessToken)
            .putString(REFRESH_TOKEN, tokens.refreshToken ?: preferences.getString(REFRESH_TOKEN, null)).apply()
        return true
    }

    companion object {
        const val ACCESS_TOKEN = "com.quavaren.registration.ACCESS_TOKEN"
        const val REFRESH_TOKEN = "com.quavaren.registration.REFRESH_TOKEN"
    }
}
