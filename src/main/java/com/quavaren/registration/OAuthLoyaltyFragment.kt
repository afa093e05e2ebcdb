/*
 * Shows two text lines: the login state of the host activity's registration client, and a loyalty
 * status set by whether a token refresh succeeds. This fragment is handed to
 * launchOAuthLoyaltyJobs on the view lifecycle scope.
 */
package com.quavaren.registration

import android.os.Bundle
import android.view.*
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.quavaren.wallaby.ext.column
import com.tylerbroadcasting.komahd.R

class OAuthLoyaltyFragment : Fragment() {

    private lateinit var account: TextView
    private lateinit var status: TextView
    /**
     * Read from the activity on every access, so the fragment must be attached; a null client
     * shows logged out and inactive.
     */
    private val client get() = (requireActivity() as RegistrationFeatureProvider)._registrationClient

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        account = TextView(requireContext())
        status = TextView(requireContext())
        return requireContext().column(account, status)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launchOAuthLoyaltyJobs(this)
    }

    suspend fun loadAccount() {
        val client = client
        account.text = if (client?.isLoggedIn == true) client.loggedInMessage else getString(R.string.registration_logged_out)
    }

    suspend fun refreshStatus() {
        status.setText(if (client?.refresh() == true) R.string.loyalty_status_active else R.string.loyalty_status_inactive)
    }
}
