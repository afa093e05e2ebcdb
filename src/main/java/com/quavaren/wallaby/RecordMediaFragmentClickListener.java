package com.quavaren.wallaby;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.jacobsmedia.activity.VideoPlayerActivity;
import com.jacobsmedia.view.AlertDialogFragment;

import java.text.SimpleDateFormat;

/**
 * Click handler for the record media screen; {@code classId} selects the action:
 * 0 shows the example, 1 opens the gallery picker, anything else starts a capture.
 */
public final class RecordMediaFragmentClickListener implements View.OnClickListener
{
    /**
     * Read only in onClick; values other than 0 and 1 all start a capture.
     */
    public final int classId;
    public final RecordMediaFragment fragment;

    public RecordMediaFragmentClickListener(RecordMediaFragment fragment, int classId)
    {
        this.classId = classId;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (classId) {
            case 0:
                RecordMediaFragment recordMediaFragment = fragment;
                // The video example takes precedence over the photo example. If both are empty,
                // the click does nothing.
                if (!TextUtils.isEmpty(recordMediaFragment._feature._videoExample)) {
                    Intent intent = new Intent(recordMediaFragment.getContext(), VideoPlayerActivity.class);
                    intent.setData(Uri.parse(recordMediaFragment._feature._videoExample));
                    recordMediaFragment.startActivity(intent);
                } else if (!TextUtils.isEmpty(recordMediaFragment._feature._photoExample)) {
                    recordMediaFragment.startActivity(ImageViewerFragment.createFullscreenIntent(recordMediaFragment.getContext(), Uri.parse(recordMediaFragment._feature._photoExample)));
                }
                return;
            case 1:
                RecordMediaFragment recordMediaFragment2 = fragment;
                SimpleDateFormat simpleDateFormat2 = RecordMediaFragment.FILE_DATE_FORMAT;
                // Without a context the click is ignored, and no alert is shown either.
                if (recordMediaFragment2.getContext() != null) {
                    Intent intent2 = new Intent("android.intent.action.PICK");
                    if (recordMediaFragment2._feature._savePhotos) {
                        intent2.setType("image/*");
                        if (recordMediaFragment2._feature._saveVideos) {
                            intent2.putExtra("android.intent.extra.MIME_TYPES", new String[]{"image/*", "video/*"});
                        }
                    } else {
                        intent2.setType("video/*");
                    }
                    try {
                        // The picked item comes back to the fragment's onActivityResult under
                        // request code 1943.
                        recordMediaFragment2.startActivityForResult(intent2, 1943);
                    } catch (ActivityNotFoundException unused) {
                        // When no app can handle PICK, an alert is shown instead of letting the
                        // exception crash the click.
                        AlertDialogFragment.newInstance(0, com.tylerbroadcasting.komahd.R.string.feature_record_media_gallery_unavailable, false).show(recordMediaFragment2.getChildFragmentManager(), "alert");
                    }
                }
                return;
            default:
                RecordMediaFragment recordMediaFragment3 = fragment;
                SimpleDateFormat simpleDateFormat = RecordMediaFragment.FILE_DATE_FORMAT;
                recordMediaFragment3.startCapture();
                return;
        }
    }
}
