/*
 * Turns a click on the record media screen into one of three actions on the owning fragment:
 * showing the feature's example, opening a system picker for existing media limited by the
 * feature's photo and video flags, or handing off to the fragment's own capture. The listener
 * keeps only its constructor arguments and reads the fragment's feature each time it is clicked,
 * so the choices follow the feature's current values.
 */
package com.quavaren.wallaby;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.jacobsmedia.activity.VideoPlayerActivity;
import com.jacobsmedia.view.AlertDialogFragment;

/**
 * Click handler for the record media screen; {@code classId} selects the action:
 * 0 shows the example, 1 opens the gallery picker, anything else starts a capture.
 */
public final class RecordMediaFragmentClickListener implements View.OnClickListener
{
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
                // A video example takes precedence over a photo example, and when both are empty
                // the click does nothing.
                if (!TextUtils.isEmpty(fragment._feature._videoExample)) {
                    Intent intent = new Intent(fragment.getContext(), VideoPlayerActivity.class);
                    intent.setData(Uri.parse(fragment._feature._videoExample));
                    fragment.startActivity(intent);
                } else if (!TextUtils.isEmpty(fragment._feature._photoExample)) {
                    fragment.startActivity(ImageViewerFragment.createFullscreenIntent(fragment.getContext(), Uri.parse(fragment._feature._photoExample)));
                }
                return;
            case 1:
                // A null context means the fragment is not attached, and the click is then
                // ignored.
                if (fragment.getContext() != null) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    if (fragment._feature._savePhotos) {
                        intent.setType("image/*");
                        if (fragment._feature._saveVideos) {
                            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                        }
                    } else {
                        intent.setType("video/*");
                    }
                    try {
                        // The pick result comes back to the fragment under request code 1943, so
                        // its result handling must use the same code.
                        fragment.startActivityForResult(intent, 1943);
                    } catch (ActivityNotFoundException unused) {
                        // When no app can handle ACTION_PICK, a child dialog tagged "alert"
                        // reports that the gallery is unavailable.
                        AlertDialogFragment.newInstance(0, com.tylerbroadcasting.komahd.R.string.feature_record_media_gallery_unavailable, false).show(fragment.getChildFragmentManager(), "alert");
                    }
                }
                return;
            default:
                // Reached for any classId other than 0 or 1.
                fragment.startCapture();
                return;
        }
    }
}
