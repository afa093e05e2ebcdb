/*
 * Drives MainCommonActivity under Robolectric, one test per job, by clicking its views and
 * asserting on what Robolectric's shadows record: started activities and services, dialogs,
 * broadcasts and EventTracker log lines. JUnit makes a new JobsTest for each test, so the lazy `a`
 * gives every test its own activity, created on first touch, with `b` as its binding. Actions are
 * mostly followed by idle(), since posted fragment transactions and callbacks run only when the
 * main looper is drained. Location tests steer the shared PlayServicesDevice object through
 * device().
 */
package com.quavaren.wallaby

import android.Manifest.permission.*
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.location.Location
import android.net.Uri
import android.os.SystemClock
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.provider.Settings
import android.view.Gravity.START
import android.view.*
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.*
import androidx.recyclerview.widget.RecyclerView
import com.facebook.*
import com.google.gson.JsonParser
import com.quavaren.media.companion.MediaCompanionService
import com.quavaren.media.service.MediaService
import com.quavaren.stubs.*
import com.quavaren.wallaby.api.*
import com.quavaren.wallaby.feature.*
import com.quavaren.wallaby.feature.AppSettingsCommon.SettingType.PUSH_NOTIFICATIONS
import com.tylerbroadcasting.komahd.R
import com.urbanairship.UAirship
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.Duration
import java.util.Random

/** One test a job, from the start; `start` is the README's start command. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val a by lazy { Robolectric.setupActivity(MainCommonActivity::class.java) }
    private val b by lazy { a.binding }

    /**
     * Runs what is queued on the main looper, such as fragment commits, before the next assertion.
     */
    private fun idle() = ShadowLooper.idleMainLooper()
    /**
     * Checks up to 200 times with a 10 ms sleep after each false check, about 2 s at most; it
     * never fails by itself, so the caller's next assertion reports a timeout.
     */
    private fun until(done: () -> Boolean) = repeat(200) { if (!done()) { idle(); Thread.sleep(10) } }
    private fun main() = a.supportFragmentManager.findFragmentById(R.id.mainContent)!!
    /**
     * Pops one recorded startActivity intent per call, so successive calls see successive
     * launches; null when none is left.
     */
    private fun next() = shadowOf(a).nextStartedActivity
    /**
     * last() throws when nothing has been logged under EventTracker.
     */
    private fun event() = ShadowLog.getLogsForTag("EventTracker").last().msg
    private fun Fragment.child(index: Int) = (requireView() as ViewGroup).getChildAt(index)
    private fun open(name: String): Fragment {
        // The drawer position is the feature's index in a.features; an unknown name gives -1.
        b.drawerList.performItemClick(null, a.features.indexOfFirst { it.name == name }, 0)
        idle()
        return main()
    }
    private fun json(text: String) = JsonParser.parseString(text).asJsonObject
    private fun show(text: String) = Feature.create(json(text)).onSelected(a, a).also { idle() }
    /**
     * PlayServicesDevice is one object for the whole process, so this sets its settings status and
     * clears any location and callbacks left from before.
     */
    private fun device(status: Int) = PlayServicesDevice.run { settingsStatus = status; location = null; callbacks.clear() }

    @Test
    fun start() {
        val menu = (0 until b.drawerList.count).map { b.drawerList.getItemAtPosition(it).toString() }
        println("menu: $menu\nnow playing: ${b.nowPlayingTitle.text} | ${b.nowPlayingSleepTimer.text}")
        assertEquals(a.config.getAsJsonArray("features").map { it.asJsonObject["name"].asString }, menu)
        assertEquals("Listen to KOMA HD", b.nowPlayingTitle.text.toString())
    }

    @Test
    fun menuItem() {
        var told = 0
        // Each of the two switches below is expected to notify once.
        a._menuChangeListeners += MainCommonActivity.MenuChangeListener { told++ }
        assertTrue(open("Shows") is TabContainerFragment)
        assertEquals("MENU_CLICK Shows", event())
        assertTrue(open("Home") is ListFeatureFragment)
        assertEquals(0, a.supportFragmentManager.backStackEntryCount)
        assertEquals(2, told)
    }

    @Test
    fun drawerNeverOpensDuringLogin() {
        val drawer = b.drawerLayout
        // Each click is followed by 30 rounds of idle, computeScroll and a 20 ms clock step, 600
        // ms in all, so the drawer's slide ends before isDrawerOpen is checked.
        fun click(view: View) = view.performClick().also {
            repeat(30) { idle(); drawer.computeScroll(); ShadowSystemClock.advanceBy(Duration.ofMillis(20)) }
        }
        a._isRegistrationLoginActive = true
        click(b.menuButton)
        assertFalse(drawer.isDrawerOpen(START))
        a._isRegistrationLoginActive = false
        click(b.menuButton)
        assertTrue(drawer.isDrawerOpen(START))
        click(b.drawerClose)
        assertFalse(drawer.isDrawerOpen(START))
    }

    @Test
    fun playback() {
        b.nowPlayingPlay.performClick()
        b.drawerPlay.performClick()
        // nextStartedService pops in order, so the first click must have started play and the
        // second stop.
        assertEquals(MediaService.ACTION_PLAY, shadowOf(a).nextStartedService.action)
        assertEquals(MediaService.ACTION_STOP, shadowOf(a).nextStartedService.action)
        b.drawerTitle.performClick(); idle()
        assertTrue(main() is AudioPlayerFragment)
    }

    @Test
    fun sleepTimer() {
        // Item 2 is expected to turn the timer on and item 0 off; on runs first so the off case
        // starts from a running timer.
        for ((choice, label) in listOf(2 to "on", 0 to "off")) {
            b.nowPlayingSleepTimer.performClick(); idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, choice, 0); idle()
            assertEquals("Sleep timer: $label", b.nowPlayingSleepTimer.text.toString())
        }
    }

    @Test
    fun examplePhrase() {
        val format = MainCommonActivityTitleFormatter(a, "KOMA HD", intArrayOf(R.string.action_example_on_format), Random())
        // The double space collapses and words are capitalised; an empty title still gets the
        // suffix with its leading space.
        assertEquals("Morning Show on KOMA HD", format.apply("morning  show"))
        assertEquals(" on KOMA HD", format.apply(""))
    }

    @Test
    fun tabs() {
        val tabs = open("Shows")
        val (one, two, three) = listOf(R.id.tabContainerButton1, R.id.tabContainerButton2, R.id.tabContainerButton3)
            .map { tabs.requireView().requireViewById<View>(it) }
        fun content() = tabs.childFragmentManager.findFragmentById(R.id.tabContainerContent)
        assertTrue(one.isSelected && three.visibility == View.GONE && content() is RecordAudioFragment)
        two.performClick(); idle()
        val settings = content()
        // Clicking the tab already chosen must keep the same fragment instance, hence the ===
        // check below.
        two.performClick(); idle()
        assertTrue(settings is AppSettingsCommonFragment && settings === content())
    }

    @Test
    fun listRowAndGridCell() {
        val list = main().requireView() as ListView
        list.adapter.getView(0, null, list).performClick(); idle()
        assertTrue(main() is RecordAudioFragment)
        val grid = open("Explore").requireView() as RecyclerView
        // A RecyclerView has no children before layout, so a 200 by 200 layout is forced to create
        // the first cell.
        grid.layout(0, 0, 200, 200)
        grid.getChildAt(0).performClick(); idle()
        assertTrue(main() is RecentlyPlayedFragment)
    }

    @Test
    fun emptyFeature() {
        a.showFeatureFragment(EmptyFeatureFragment()); idle()
        val none = main()
        none.requireView().performClick(); idle()
        assertSame(none, main())
        // Type "unknown" still shows a fragment, whose click is expected to log BUTTON_CLICK with
        // the feature's name.
        show("""{"type":"unknown","name":"Empty"}""")
        main().requireView().performClick(); idle()
        assertEquals("BUTTON_CLICK Empty", event())
        assertEquals(3, a.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun weatherUsesAFixUnderAnHour() {
        device(0)
        val weather = a._weatherFragment!!
        // Expected from this tap: the stored preference, a setting-change broadcast and one
        // location callback registered with PlayServicesDevice.
        weather.child(1).performClick(); idle()
        assertTrue(a._sharedPreferences.getBoolean("com.quavaren.wallaby.WEATHER_ENABLED", false))
        assertEquals(AppSettingsCommon.ACTION_SETTING_CHANGE, shadowOf(a.application).broadcastIntents[0].action)
        assertEquals(listOf(weather.locationCallback), PlayServicesDevice.callbacks)
        // Stamped with the current elapsed realtime, so the fix is fresh; moveTo also hands it to
        // the registered callback.
        PlayServicesDevice.moveTo(Location("gps").apply { elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
        weather.enableWeather(); idle()
        assertEquals(0, PlayServicesDevice.callbacks.size)
        // Two hours on, that fix is over an hour old, so enabling again is expected to register
        // one callback.
        ShadowSystemClock.advanceBy(Duration.ofHours(2))
        weather.enableWeather(); idle()
        assertEquals(1, PlayServicesDevice.callbacks.size)
    }

    @Test
    fun weatherSettingsFailure() {
        val weather = a._weatherFragment!!
        // Status 6 is expected to start the location settings screen for result and hide the
        // second child; status 8502 to show it again.
        device(6)
        weather.enableWeather(); idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).nextStartedActivityForResult.intent.action)
        assertEquals(View.GONE, weather.child(1).visibility)
        device(8502)
        weather.enableWeather(); idle()
        assertEquals(View.VISIBLE, weather.child(1).visibility)
    }

    @Test
    fun weatherIntent() {
        a._weatherFragment!!.child(2).performClick()
        assertEquals("http://localhost:8089/forecast", next().dataString)
        // With activity checking on, Robolectric throws for intents no activity resolves; none is
        // registered for the forecast URL, so the second click must launch nothing.
        shadowOf(a.application).checkActivities(true)
        a._weatherFragment!!.child(2).performClick()
        assertNull(next())
    }

    @Test
    fun playerLocationPermission() {
        b.nowPlayingTitle.performClick(); idle()
        val player = main() as AudioPlayerFragment
        player.child(1).performClick(); idle()
        // IntArray(2) holds two zeros, each equal to PERMISSION_GRANTED, so both requested
        // permissions are granted.
        shadowOf(a).lastRequestedPermission.let { a.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(2)) }
        idle()
        assertTrue(a.audioManager.isPlaying && !player.wasPermissionDenied)
        a.audioManager.stop()
        // A denied fine-location result fed straight to a dispatch listener; playback is still
        // expected, with the denial recorded on the player.
        MainCommonActivityDispatchListener(2, player).onActivityResult(mapOf(ACCESS_FINE_LOCATION to false))
        assertTrue(a.audioManager.isPlaying && player.wasPermissionDenied)
    }

    @Test
    fun locationDirectory() {
        device(0)
        val directory = open("Near Me") as LocationDirectoryFragment
        assertEquals(listOf(directory.locationCallback), PlayServicesDevice.callbacks)
        assertEquals(View.VISIBLE, directory._progress.visibility)
        device(6)
        // Under status 6 the new fragment is expected to ask for the settings screen and show its
        // second child, whose first child searches a map.
        val resolving = open("Near Me") as LocationDirectoryFragment
        val nearMe = resolving.child(1) as ViewGroup
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).nextStartedActivityForResult.intent.action)
        nearMe.getChildAt(0).performClick()
        assertEquals("geo:0,0?q=Studio", next().dataString)
        assertEquals(View.VISIBLE, nearMe.visibility)
        device(0)
        @Suppress("DEPRECATION")
        resolving.onActivityResult(20148, Activity.RESULT_OK, null); idle()
        assertEquals(listOf(resolving.locationCallback), PlayServicesDevice.callbacks)
    }

    private fun post() = FacebookPostFragment().also {
        it.arguments = bundleOf("post" to """{"id":"1_2","permalink_url":"/komahd/posts/2"}""")
        a.showFeatureFragment(it); idle()
    }

    @Test
    fun facebookPostAndShare() {
        open("Facebook").child(0).performClick()
        assertEquals("https://www.facebook.com/komahd", next().dataString)
        shadowOf(a.application).grantPermissions(INTERNET)
        post().child(1).performClick(); idle()
        // keySet() unparcels the Bundle so toString lists its entries; the shared link is expected
        // to be the permalink made absolute.
        assertTrue(next().extras!!.apply { keySet() }.toString().contains("link=https://www.facebook.com/komahd/posts/2"))
    }

    @Test
    fun facebookCommentDelete() {
        val post = post()
        val callback = FacebookPostCommentDeleteCallback(FacebookPostCommentDeleteClickListener(post.comments, "1_3"))
        callback.onCompleted(GraphResponse(GraphRequest(), null, FacebookRequestError(400, "OAuthException", "failed"))); idle()
        assertNotNull(post.childFragmentManager.findFragmentByTag("alert"))
        // After the error response's alert, one comment is added so the success response has
        // something to remove.
        post.comments.add(JSONObject())
        callback.onCompleted(GraphResponse(GraphRequest(), null, "{}", JSONObject()))
        assertTrue(post.comments.isEmpty)
    }

    @Test
    fun twitterPost() {
        val twitter = open("Twitter")
        twitter.requireView().performClick(); idle()
        ((twitter.childFragmentManager.findFragmentByTag("list") as DialogFragment).dialog as AlertDialog).listView.performItemClick(null, 1, 0)
        assertEquals("@komanews ", next().data!!.getQueryParameter("text"))
        // With one handle in the JSON, a click is expected to start the tweet intent at once,
        // without a chooser.
        show("""{"type":"twitter","name":"T","handles":["kdj"],"post_url":"http://localhost/"}""")
        main().requireView().performClick()
        assertEquals("@kdj ", next().data!!.getQueryParameter("text"))
    }

    @Test
    fun recentlyPlayed() {
        b.nowPlayingTitle.performClick(); idle()
        val player = main()
        player.child(2).performClick(); idle()
        assertEquals("BUTTON_CLICK Recently Played", event())
        assertTrue(player.childFragmentManager.findFragmentById(R.id.playerContent) is RecentlyPlayedFragment)
    }

    @Test
    fun recordAudio() {
        open("Record Audio").requireView().performClick()
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, next().action)
    }

    @Test
    fun recordMedia() {
        val media = open("Send Us Media") as RecordMediaFragment
        media.binding.recordMediaExample.performClick()
        assertEquals("http://localhost:8089/example.jpg", next().dataString)
        media.binding.recordMediaGallery.performClick()
        assertEquals(Intent.ACTION_PICK, shadowOf(a).nextStartedActivityForResult.intent.action)
        // With activity checking on, the gallery pick cannot resolve and is expected to show an
        // alert instead.
        shadowOf(a.application).checkActivities(true)
        media.binding.recordMediaGallery.performClick(); idle()
        assertNotNull(media.childFragmentManager.findFragmentByTag("alert"))
        shadowOf(a.application).checkActivities(false)
        media.binding.recordMediaCapture.performClick()
        // The new row is not there right after the scan callback, so until() polls; the SQL helper
        // must then hold the same single item.
        RecordMediaScanListener(media).onScanCompleted(media._cameraFile!!.path, null)
        until { media.binding.recordMediaList.count == 1 }
        assertEquals(1, media._sqlHelper.items().size)
    }

    @Test
    fun mediaCompanion() {
        val companion = Robolectric.setupService(MediaCompanionService::class.java)
        val name = ComponentName(companion, MediaCompanionService::class.java)
        // Hands the companion's own binder to bindService for this component, so the MediaService
        // set up next connects to this instance.
        shadowOf(companion.application).setComponentNameAndServiceForBindService(name, companion.onBind(null))
        val service = Robolectric.setupService(MediaService::class.java); idle()
        assertSame(companion, service._mediaCompanionService)
        service._companionServiceConnection!!.onServiceDisconnected(name)
        assertNull(service._mediaCompanionService)
    }

    @Test
    fun pushPermission() {
        val settings = open("Settings") as AppSettingsCommonFragment
        val list = settings.requireView() as ListView
        shadowOf(a.application).grantPermissions(POST_NOTIFICATIONS)
        list.performItemClick(null, 0, 0); idle()
        assertEquals("on", settings._settingValues[PUSH_NOTIFICATIONS])
        // A refusal is expected to clear the setting and store false; getBoolean's default of true
        // makes a missing key fail too.
        MainCommonActivityDispatchListener(1, settings).onActivityResult(false)
        assertNull(settings._settingValues[PUSH_NOTIFICATIONS])
        assertFalse(a._sharedPreferences.getBoolean("com.quavaren.wallaby.PUSH_MESSAGING_ENABLED", true))
    }

    @Test
    fun oauthTokensAndLoyalty() {
        assertThrows(IllegalArgumentException::class.java) {
            Api.create(json("""{"type":"oauth","auth_endpoint":"a","redirect_uri":"r","scope":"s","client_id":"c"}"""))
        }
        // use closes the server even when an assertion throws, freeing port 8089.
        TokenServer(8089, "/token", "komahd", "komahd-secret").use {
            val client = a._registrationClient!!
            client.login()
            assertEquals("komahd", next().data!!.getQueryParameter("client_id"))
            // deepCopy leaves the shared config untouched; only the copy turns PKCE on, so its
            // authorize URL is expected to ask for S256.
            val pkce = a.config.getAsJsonArray("apis")[0].asJsonObject.deepCopy().apply { addProperty("use_pkce", true) }
            (Api.create(pkce) as OAuth).getClient(a, a, null).login()
            assertEquals("S256", next().data!!.getQueryParameter("code_challenge_method"))
            runBlocking {
                // Code 1 is non-empty, so the token server grants tokens, and refresh then spends
                // the refresh token it issued.
                assertTrue(client.handleRedirect(Uri.parse("komahd://oauth?code=1")) && client.refresh())
                // Edits apis[0] in place, not a copy, so a.config keeps this client_secret for the
                // rest of the test; with it, refresh is expected to fail.
                val wrongSecret = a.config.getAsJsonArray("apis")[0].asJsonObject.apply { addProperty("client_secret", "x") }
                assertFalse((Api.create(wrongSecret) as OAuth).getClient(a, a, null).refresh())
            }
            val status = open("Rewards").child(1) as TextView
            until { status.text.isNotEmpty() }
            assertEquals("Status: active", status.text)
        }
    }

    @Test
    fun pushTags() {
        // Written before `a` is first touched, so the activity finds it when created; the channel
        // is then expected to hold contests beside news.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("com.quavaren.wallaby.URBAN_AIRSHIP_TAG.contests", true).commit()
        assertNotNull(a)
        assertEquals(setOf("news", "contests"), UAirship.shared().channel.tags)
        assertTrue(UrbanAirship(json("""{"tags":[{"key":null,"display":""}]}"""))._tags.isEmpty())
    }
}
