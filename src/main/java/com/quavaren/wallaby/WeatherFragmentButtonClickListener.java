/*
 * A single click listener shared by four fragment types. classId picks both the action and the
 * concrete class the stored Fragment is cast to, so pairing an id with the wrong fragment fails
 * with a ClassCastException at click time. The actions are turning weather on and announcing it,
 * opening the feature of an empty-feature screen, starting a Facebook post, and starting a Twitter
 * post with a handle chosen directly or through a dialog.
 */
package com.quavaren.wallaby;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.quavaren.wallaby.feature.AppSettingsCommon;
import com.quavaren.wallaby.feature.Feature;
import com.jacobsmedia.view.ListDialogFragment;

public final class WeatherFragmentButtonClickListener implements View.OnClickListener
{
    public final int classId;
    public final Fragment fragment;

    public WeatherFragmentButtonClickListener(int classId, Fragment fragment)
    {
        this.classId = classId;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (classId) {
            case 0:
                WeatherFragment weatherFragment = (WeatherFragment) fragment;
                // The enabled flag is persisted with apply(), which writes asynchronously, before
                // the change is broadcast.
                weatherFragment._sharedPreferences.edit().putBoolean("com.quavaren.wallaby.WEATHER_ENABLED", true).apply();
                // The flag is set before the broadcast goes out, so any handling of that broadcast
                // that checks it already sees it set.
                weatherFragment._broadcastingSettingChange = true;
                AppSettingsCommon.broadcastSettingChange(weatherFragment.getActivity(), AppSettingsCommon.SettingType.WEATHER, true);
                weatherFragment.enableWeather();
                return;
            case 1:
                EmptyFeatureFragment emptyFeatureFragment = (EmptyFeatureFragment) fragment;
                Bundle arguments = emptyFeatureFragment.getArguments();
                // Without arguments or a stored feature, nothing is logged and nothing opens.
                Feature feature = arguments != null ? arguments.getParcelable("com.quavaren.wallaby.FEATURE") : null;
                if (feature != null) {
                    // The click is logged under the feature's name before the feature is selected.
                    emptyFeatureFragment._eventTracker.logEvent(EventTrackerInterface.EventType.BUTTON_CLICK, feature._name);
                    feature.onSelected(emptyFeatureFragment.getActivity(), emptyFeatureFragment._featureSupport);
                }
                return;
            case 2:
                ((FacebookPostListFragment) fragment).onPostButtonClick();
                return;
            default:
                TwitterPostListFragment twitterPostListFragment = (TwitterPostListFragment) fragment;
                // Let the user pick a handle when more than one is configured
                if (twitterPostListFragment._handleChoices.length > 1) {
                    ListDialogFragment dialog = ListDialogFragment.newInstance(com.tylerbroadcasting.komahd.R.string.twitter_choose_handle, twitterPostListFragment._handleChoices);
                    // The chosen handle is delivered through a dispatch listener created with id 5
                    // for this fragment.
                    dialog._listener = new MainCommonActivityDispatchListener(5, twitterPostListFragment);
                    dialog.show(twitterPostListFragment.getChildFragmentManager(), "list");
                } else {
                    // With one choice or none, the first configured handle is posted directly.
                    // This requires _feature._handles to hold at least one entry.
                    twitterPostListFragment.doPost(twitterPostListFragment._feature._handles.get(0));
                }
                return;
        }
    }
}
