/*
 * Starts the fragment's account load and its status refresh as two separate coroutines in this
 * scope.
 */
package com.quavaren.registration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.launchOAuthLoyaltyJobs(fragment: OAuthLoyaltyFragment) {
    launch { fragment.loadAccount() }
    launch { fragment.refreshStatus() }
}
