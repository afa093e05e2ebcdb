/*
 * Keeps a list of captured or picked media in a small SQLite table and shows it in a ListView.
 * startCapture sends the camera to write into a FileProvider-backed file in the app's external
 * files directory. onActivityResult then scans that file (code 1944), or stores a picked content
 * URI (code 1943). A picked URI from outside the app's own authority is first copied into a local
 * file by AddItemTask off the main thread. The row is inserted, and onItemAdded appends the item
 * to the adapter.
 */
package com.quavaren.wallaby

import android.app.Activity
import android.content.*
import android.database.sqlite.*
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.*
import android.provider.MediaStore
import android.view.*
import android.widget.ArrayAdapter
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.jacobsmedia.view.AlertDialogFragment
import com.quavaren.wallaby.databinding.FragmentRecordMediaBinding
import com.quavaren.wallaby.feature.*
import com.tylerbroadcasting.komahd.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.*
import java.util.function.Consumer

class RecordMediaFragment : Fragment() {

    /**
     * The list label is the date in FILE_DATE_FORMAT, a space, then the MIME type, or nothing in
     * its place when the type is null.
     */
    class RecordMediaItem(val uri: Uri, val type: String?, val date: Date) {
        override fun toString() = "${FILE_DATE_FORMAT.format(date)} ${type.orEmpty()}"
    }

    class LocalFileAndUri(val file: File, val uri: Uri)

    /**
     * Schema version 1 with a single table; date holds Date.time in epoch milliseconds.
     */
    class SqlHelper(context: Context) : SQLiteOpenHelper(context, "record_media.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE items (uri TEXT, type TEXT, date INTEGER)")

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

        /**
         * Rows come back in ascending date order. toList must run inside use, because the sequence
         * is lazy and the cursor closes when use returns.
         */
        fun items() = readableDatabase.rawQuery("SELECT uri, type, date FROM items ORDER BY date", null).use {
            generateSequence { if (it.moveToNext()) RecordMediaItem(Uri.parse(it.getString(0)), it.getString(1), Date(it.getLong(2))) else null }.toList()
        }
    }

    /**
     * Only items[0] is used. When both local and contentResolver are set, the content is copied
     * into local.file and the item is rewritten to point at local.uri before the insert.
     * onPostExecute then hands the stored item to the callback on the main thread.
     */
    @Suppress("DEPRECATION")
    class AddItemTask(
        private val sqlHelper: SqlHelper, private val local: LocalFileAndUri?,
        private val contentResolver: ContentResolver?, private val callback: Consumer<RecordMediaItem>
    ) : AsyncTask<RecordMediaItem, Void, RecordMediaItem>() {

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg items: RecordMediaItem): RecordMediaItem {
            var item = items[0]
            if (local != null && contentResolver != null) {
                // The !! throws if the resolver returns no stream, so the task fails before any
                // row is inserted.
                contentResolver.openInputStream(item.uri)!!.use { input -> local.file.outputStream().use { input.copyTo(it) } }
                item = RecordMediaItem(local.uri, item.type, item.date)
            }
            sqlHelper.writableDatabase.execSQL(
                "INSERT INTO items (uri, type, date) VALUES (?, ?, ?)", arrayOf(item.uri.toString(), item.type, item.date.time)
            )
            return item
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(item: RecordMediaItem) = callback.accept(item)
    }

    lateinit var binding: FragmentRecordMediaBinding
    lateinit var _feature: RecordMedia
    lateinit var _contentAuthority: String
    lateinit var _sqlHelper: SqlHelper
    /**
     * Set by startCapture and read by the 1944 branch of onActivityResult, so a capture result on
     * an instance where startCapture never ran hits the !! there.
     */
    @JvmField var _cameraFile: File? = null
    @JvmField var _lastItem: RecordMediaItem? = null
    private lateinit var adapter: ArrayAdapter<RecordMediaItem>

    /**
     * The !! throws when the app-specific external directory is unavailable.
     */
    private val mediaDirectory get() = requireContext().getExternalFilesDir(null)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        @Suppress("DEPRECATION")
        _feature = requireArguments().getParcelable<Feature>(Feature.FEATURE) as RecordMedia
        // FileProvider.getUriForFile only accepts an authority that a FileProvider is registered
        // under. checkLocalFileAndUri also compares URIs against this string.
        _contentAuthority = requireContext().packageName + ".fileprovider"
        _sqlHelper = SqlHelper(requireContext())
        binding = FragmentRecordMediaBinding.inflate(inflater, container, false)
        binding.recordMediaExample.setOnClickListener(RecordMediaFragmentClickListener(this, 0))
        binding.recordMediaGallery.setOnClickListener(RecordMediaFragmentClickListener(this, 1))
        binding.recordMediaCapture.setOnClickListener(RecordMediaFragmentClickListener(this, 2))
        // toMutableList gives the adapter a list that onItemAdded can append to.
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, _sqlHelper.items().toMutableList())
        binding.recordMediaList.adapter = adapter
        binding.recordMediaList.setOnItemClickListener { _, view, position, _ ->
            val item = adapter.getItem(position)!!
            val intent = Intent(Intent.ACTION_VIEW).setDataAndType(item.uri, item.type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            WeatherFragmentIntentClickListener(this, 5, intent).onClick(view)
        }
        return binding.root
    }

    fun startCapture() {
        val photo = _feature._savePhotos
        // The file name is the current time in FILE_DATE_FORMAT plus .jpg when _savePhotos is
        // true, otherwise .mp4; the same flag picks the image or video capture action.
        val file = File(mediaDirectory, FILE_DATE_FORMAT.format(Date()) + if (photo) ".jpg" else ".mp4")
        _cameraFile = file
        val intent = Intent(if (photo) MediaStore.ACTION_IMAGE_CAPTURE else MediaStore.ACTION_VIDEO_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(requireContext(), _contentAuthority, file))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // With no camera app to handle the intent, the user gets the capture-failed alert instead
        // of a crash.
        try {
            @Suppress("DEPRECATION")
            startActivityForResult(intent, 1944)
        } catch (e: ActivityNotFoundException) {
            onCaptureFailed()
        }
    }

    fun onCaptureFailed() =
        AlertDialogFragment.newInstance(0, R.string.feature_record_media_capture_failed, false).show(childFragmentManager, "alert")

    fun onItemAdded(item: RecordMediaItem) = adapter.add(item)

    /**
     * Returns null for URIs already under this app's authority, so they are stored as they are.
     * Otherwise it names a local copy from the item's date, an underscore and the URI's last path
     * segment. For example, a last segment of 42 gives the formatted date followed by _42.
     */
    fun checkLocalFileAndUri(item: RecordMediaItem): LocalFileAndUri? {
        if (item.uri.authority == _contentAuthority) return null
        val file = File(mediaDirectory, FILE_DATE_FORMAT.format(item.date) + "_" + item.uri.lastPathSegment)
        return LocalFileAndUri(file, FileProvider.getUriForFile(requireContext(), _contentAuthority, file))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results of either request code are dropped here, before any state
        // changes.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 1944) {
            // The scan result goes to RecordMediaScanListener with this fragment.
            MediaScannerConnection.scanFile(requireContext(), arrayOf(_cameraFile!!.path), null, RecordMediaScanListener(this))
        } else if (requestCode == 1943) {
            // A result without data, or data without a URI, adds nothing.
            val uri = data?.data ?: return
            val resolver = requireContext().contentResolver
            val item = RecordMediaItem(uri, resolver.getType(uri), Date())
            _lastItem = item
            val local = checkLocalFileAndUri(item)
            @Suppress("DEPRECATION")
            AddItemTask(_sqlHelper, local, local?.let { resolver }, ::onItemAdded).execute(item)
        }
    }

    companion object {
        /**
         * The pattern is four-digit year, month, day, an underscore, then 24-hour hours, minutes
         * and seconds. Locale.US keeps the output independent of the device locale, which makes it
         * usable in file names.
         */
        @JvmField
        val FILE_DATE_FORMAT = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
    }
}
