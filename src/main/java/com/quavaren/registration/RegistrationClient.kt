/*
 * Contract for a login client that starts login, handles its redirect and refreshes credentials.
 */
package com.quavaren.registration

import android.net.Uri

interface RegistrationClient {
    val isLoggedIn: Boolean
    val loggedInMessage: String?

    fun login()

    suspend fun handleRedirect(uri: Uri): Boolean

    suspend fun refresh(): Boolean
}
