/*
 * Receives the media scanner's callback for a captured file and turns it into a new media item
 * that is then persisted. A scanned URI gets its MIME type from the content resolver. Without one,
 * the camera file is exposed through the fragment's FileProvider authority and treated as JPEG.
 * The item becomes the fragment's _lastItem and is written by AddItemTask through the fragment's
 * SQL helper, which reports back to onItemAdded.
 */
package com.quavaren.wallaby;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Date;

public final class RecordMediaScanListener implements MediaScannerConnection.OnScanCompletedListener
{
    public final RecordMediaFragment fragment;

    public RecordMediaScanListener(RecordMediaFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Log.d("RecordMediaFragment", "scanFile: " + path + " = " + uri);
        String mimeType;
        if (uri == null) {
            // No scanned URI: fall back to the camera file through the content provider
            try {
                uri = FileProvider.getUriForFile(fragment.requireContext(), fragment._contentAuthority, fragment._cameraFile);
                mimeType = "image/jpeg";
            } catch (IllegalArgumentException e) {
                Log.w("RecordMediaFragment", "Unable to get camera file URI: " + e.getMessage(), e);
                File file = fragment._cameraFile;
                // The file is deleted and the field cleared so the fragment does not keep a path
                // to a capture it cannot use.
                if (file != null) {
                    file.delete();
                    fragment._cameraFile = null;
                }
                // Posting to the list view runs onCaptureFailed on the UI thread, since this
                // callback may arrive on another thread.
                fragment.binding.recordMediaList.post(fragment::onCaptureFailed);
                return;
            }
        } else {
            // getType can return null for an unknown type. Null is then stored on the item
            // unchanged.
            mimeType = fragment.requireContext().getContentResolver().getType(uri);
        }
        fragment._lastItem = new RecordMediaFragment.RecordMediaItem(uri, mimeType, new Date());
        RecordMediaFragment.LocalFileAndUri localFileAndUri = fragment.checkLocalFileAndUri(fragment._lastItem);
        // The content resolver is passed only when checkLocalFileAndUri returned a result.
        // Otherwise the task receives null for both.
        new RecordMediaFragment.AddItemTask(fragment._sqlHelper, localFileAndUri, localFileAndUri != null ? fragment.requireContext().getContentResolver() : null, fragment::onItemAdded).execute(fragment._lastItem);
    }
}
