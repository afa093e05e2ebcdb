/*
 * Shows a single record button. A click passes a record-sound intent to
 * WeatherFragmentIntentClickListener with code 4. The intent's title extra is the current time in
 * RecordMediaFragment.FILE_DATE_FORMAT, and it is fixed when the view is built, not when the
 * button is clicked.
 */
package com.quavaren.wallaby

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.*
import androidx.fragment.app.Fragment
import com.quavaren.wallaby.ext.button
import com.tylerbroadcasting.komahd.R
import java.util.Date

class RecordAudioFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val intent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
            .putExtra(Intent.EXTRA_TITLE, RecordMediaFragment.FILE_DATE_FORMAT.format(Date()))
        return requireContext().button(R.string.record, WeatherFragmentIntentClickListener(this, 4, intent))
    }
}
