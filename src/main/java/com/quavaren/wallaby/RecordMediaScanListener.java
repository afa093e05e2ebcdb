package com.quavaren.wallaby;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives the media scanner's result for a captured file, stores it as _lastItem and saves it
 * with AddItemTask.
 */
public final class RecordMediaScanListener implements MediaScannerConnection.OnScanCompletedListener
{
    public final RecordMediaFragment fragment;

    public RecordMediaScanListener(RecordMediaFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onScanCompleted(String str, Uri uri) {
        RecordMediaFragment recordMediaFragment = this.fragment;
        SimpleDateFormat simpleDateFormat = RecordMediaFragment.FILE_DATE_FORMAT;
        recordMediaFragment.getClass();
        // Logs the scanned path and the URI, or "null" when the scan produced none.
        Log.d("RecordMediaFragment", new StringBuilder("scanFile: ").append(str).append(" = ").append(uri == null ? "null" : uri.toString()).toString());
        String str2 = null;
        if (uri == null) {
            // No scanned URI: fall back to the camera file through the content provider
            try {
                uri = FileProvider.getUriForFile(recordMediaFragment.requireContext(), recordMediaFragment._contentAuthority, recordMediaFragment._cameraFile);
                // The fallback assumes the camera file is a JPEG and does not ask the resolver for
                // its type.
                str2 = "image/jpeg";
            } catch (IllegalArgumentException e) {
                // The provider rejected the file, so it is deleted and _cameraFile is cleared so
                // it is not reused. No item is created.
                Log.w("RecordMediaFragment", "Unable to get camera file URI: " + e.getMessage(), e);
                File file = recordMediaFragment._cameraFile;
                if (file != null) {
                    file.delete();
                    recordMediaFragment._cameraFile = null;
                }
                // Posted to the list view so the follow-up runs on the UI thread.
                recordMediaFragment.binding.recordMediaList.post(recordMediaFragment::onCaptureFailed);
                return;
            }
        } else {
            // The resolver may return null here; the item is created anyway.
            str2 = recordMediaFragment.requireContext().getContentResolver().getType(uri);
        }
        recordMediaFragment._lastItem = new RecordMediaFragment.RecordMediaItem(uri, str2, new Date());
        RecordMediaFragment.LocalFileAndUri checkLocalFileAndUri = recordMediaFragment.checkLocalFileAndUri(recordMediaFragment._lastItem);
        // A content resolver is passed only when a local file and URI pair was found; otherwise
        // null.
        new RecordMediaFragment.AddItemTask(recordMediaFragment._sqlHelper, checkLocalFileAndUri, checkLocalFileAndUri != null ? recordMediaFragment.requireContext().getContentResolver() : null, recordMediaFragment::onItemAdded).execute(recordMediaFragment._lastItem);
    }
}
