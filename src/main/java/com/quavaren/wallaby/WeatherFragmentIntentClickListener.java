/*
 * One listener class reused by several screens. Each classId fixes how target and argument are
 * cast. Ids 0, 3, 4 and every other value start the Intent held in argument from the fragment in
 * target. An ActivityNotFoundException there is swallowed, so a missing handler app leaves the
 * click without effect. Id 1 forwards a grid cell's position to its click listener. Id 2 opens the
 * recently played list inside the audio player.
 */
package com.quavaren.wallaby;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.quavaren.wallaby.feature.RecentlyPlayed;

/**
 * Shared click handler; {@code classId} selects which target/argument pair is used.
 */
public final class WeatherFragmentIntentClickListener implements View.OnClickListener
{
    public final int classId;
    public final Object target;
    public final Object argument;

    public WeatherFragmentIntentClickListener(Object target, int classId, Object argument)
    {
        this.classId = classId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (classId) {
            case 0:
                // Any failure to find an activity is ignored, with nothing logged or shown.
                try {
                    ((WeatherFragment) target).startActivity((Intent) argument);
                } catch (ActivityNotFoundException unused) {
                }
                return;
            case 1:
                ButtonContainerFragment.GridHolder holder = (ButtonContainerFragment.GridHolder) target;
                ButtonContainerFragment.GridItemClickListener gridItemClickListener = (ButtonContainerFragment.GridItemClickListener) argument;
                // The position is read at click time, so it reflects the holder's current place.
                // It is RecyclerView.NO_POSITION (-1) when the holder is not bound to the adapter.
                gridItemClickListener.onGridItemClick(holder.getBindingAdapterPosition());
                return;
            case 2:
                AudioPlayerFragment audioPlayerFragment = (AudioPlayerFragment) target;
                RecentlyPlayed recentlyPlayed = (RecentlyPlayed) argument;
                // The click is logged under the feature's name before the fragment is built.
                audioPlayerFragment._eventTracker.logEvent(EventTrackerInterface.EventType.BUTTON_CLICK, recentlyPlayed._name);
                Fragment recentlyPlayedFragment = new RecentlyPlayedFragment();
                // Sized for the three entries put below.
                Bundle bundle = new Bundle(3);
                bundle.putParcelable("com.quavaren.wallaby.FEATURE", recentlyPlayed);
                // These flags mark the list as shown inside the player rather than in a scroller.
                bundle.putBoolean("com.quavaren.wallaby.IS_IN_SCROLLER", false);
                bundle.putBoolean("com.quavaren.wallaby.IS_IN_PLAYER", true);
                recentlyPlayedFragment.setArguments(bundle);
                // The feature's detail display type decides how the player presents the new
                // fragment.
                audioPlayerFragment.showFeatureContentFragment(recentlyPlayedFragment, recentlyPlayed._detailDisplayType);
                return;
            case 3:
                // Same pattern as case 0, for the location directory screen.
                try {
                    ((LocationDirectoryFragment) target).startActivity((Intent) argument);
                } catch (ActivityNotFoundException unused) {
                }
                return;
            case 4:
                // Same pattern as case 0, for the audio recording screen.
                try {
                    ((RecordAudioFragment) target).startActivity((Intent) argument);
                } catch (ActivityNotFoundException unused) {
                }
                return;
            // Covers every other classId, so unknown ids are treated as RecordMediaFragment.
            default:
                try {
                    ((RecordMediaFragment) target).startActivity((Intent) argument);
                } catch (ActivityNotFoundException unused) {
                }
                return;
        }
    }
}
