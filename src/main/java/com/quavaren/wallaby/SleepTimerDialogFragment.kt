/*
 * Offers the sleep timer choices in a dialog. Tapping one saves the chosen minutes to default
 * shared preferences, passes them to the host MainCommonActivity's audioManager.setSleepTimer, and
 * then notifies the optional close listener.
 */
package com.quavaren.wallaby

import android.app.Dialog
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.tylerbroadcasting.komahd.R

class SleepTimerDialogFragment : DialogFragment() {

    interface SleepTimerDialogCloseListener {
        fun onSleepTimerDialogClose()
    }

    var _closeListener: SleepTimerDialogCloseListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setTitle(R.string.sleep_timer)
            .setItems(R.array.sleep_timer_choices) { _, which ->
                val minutes = MINUTES[which]
                @Suppress("DEPRECATION")
                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                    .putInt("com.quavaren.wallaby.SLEEP_TIMER_SETTING", minutes).apply()
                (requireActivity() as MainCommonActivity).audioManager.setSleepTimer(minutes)
                // The listener is called only after a choice is made, and only when one was set.
                _closeListener?.onSleepTimerDialogClose()
            }.create()

    companion object {
        // The choice index picks from this array, so index 2 gives 30 minutes.
        // R.array.sleep_timer_choices must have no more than four entries, or MINUTES[which] goes
        // out of bounds.
        private val MINUTES = intArrayOf(0, 15, 30, 60)
    }
}
