/*
 * Shows a one-row settings list whose only entry toggles push notifications, shown as on or off
 * from the in-memory settings map. The map is seeded from the saved push preference when the
 * fragment attaches. Tapping the row either turns push off at once, or turns it on and asks for
 * the notification permission, with the result sent to MainCommonActivityDispatchListener.
 */
package com.quavaren.wallaby

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.*
import android.widget.*
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.quavaren.wallaby.feature.AppSettingsCommon.SettingType
import com.quavaren.wallaby.feature.FeatureSupportInterface

class AppSettingsCommonFragment : Fragment() {

    /**
     * A present key means on, and an absent key renders as off.
     */
    val _settingValues = mutableMapOf<SettingType, String>()
    lateinit var _featureSupport: FeatureSupportInterface
    lateinit var _adapter: ArrayAdapter<SettingType>

    @Suppress("UNCHECKED_CAST")
    private val pushPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission(), MainCommonActivityDispatchListener(1, this) as ActivityResultCallback<Boolean>
    )

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement FeatureSupportInterface, or this cast throws.
        _featureSupport = context as FeatureSupportInterface
        @Suppress("DEPRECATION")
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.quavaren.wallaby.PUSH_MESSAGING_ENABLED", false)) {
            _settingValues[SettingType.PUSH_NOTIFICATIONS] = "on"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _adapter = object : ArrayAdapter<SettingType>(requireContext(), android.R.layout.simple_list_item_1, listOf(SettingType.PUSH_NOTIFICATIONS)) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
                super.getView(position, convertView, parent).apply {
                    (this as TextView).text = "${getItem(position)}: ${_settingValues[getItem(position)] ?: "off"}"
                }
        }
        return ListView(requireContext()).apply {
            adapter = _adapter
            setOnItemClickListener { _, _, _, _ -> togglePush() }
        }
    }

    private fun togglePush() {
        // Disabling updates the preference, the map and the visible row together.
        if (_settingValues.containsKey(SettingType.PUSH_NOTIFICATIONS)) {
            _featureSupport.setPushMessagingEnabled(false)
            _settingValues.remove(SettingType.PUSH_NOTIFICATIONS)
            _adapter.notifyDataSetChanged()
        } else {
            // Enabling saves the preference before the permission prompt; the map is not changed
            // on this path.
            _featureSupport.setPushMessagingEnabled(true)
            pushPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
