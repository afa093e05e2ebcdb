/*
 * Hosts the app. On creation it loads config.json from assets and sets up the Facebook SDK, the
 * sorted feature menu, a Volley queue with a bitmap cache, the audio stream, the UAirship callback
 * and the registration client, then wires the drawer and now-playing controls. Its fragments reach
 * the interfaces it implements by casting their context. Feature screens replace the main content
 * with a back stack entry, and login redirects arriving through onNewIntent go to the registration
 * client.
 */
package com.quavaren.wallaby

import android.content.*
import android.graphics.Bitmap
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.util.LruCache
import android.view.MenuItem
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.*
import androidx.lifecycle.lifecycleScope
import com.android.volley.RequestQueue
import com.android.volley.toolbox.*
import com.facebook.FacebookSdk
import com.google.android.gms.common.api.ResolvableApiException
import com.google.gson.*
import com.quavaren.media.AudioManager
import com.quavaren.registration.*
import com.quavaren.stubs.PlayServicesDevice
import com.quavaren.volley.VolleyProvider
import com.quavaren.wallaby.api.*
import com.quavaren.wallaby.databinding.ActivityMainCommonBinding
import com.quavaren.wallaby.feature.*
import com.tylerbroadcasting.komahd.R
import com.urbanairship.UAirship
import kotlinx.coroutines.launch
import java.util.Random

class MainCommonActivity : AppCompatActivity(), FeatureSupportInterface, EventTrackerInterface, VolleyProvider,
    PlayServicesSupportProvider, RegistrationFeatureProvider {

    fun interface MenuChangeListener {
        fun onMenuChange()
    }

    lateinit var config: JsonObject
    lateinit var features: List<Feature>
    lateinit var binding: ActivityMainCommonBinding
    lateinit var audioManager: AudioManager
    lateinit var _menuAdapter: ArrayAdapter<Feature>
    lateinit var _sharedPreferences: SharedPreferences
    /**
     * onCreate adds one listener here that invalidates the options menu.
     */
    val _menuChangeListeners = mutableListOf<MenuChangeListener>()
    var _weatherFragment: WeatherFragment? = null
    override var _isRegistrationLoginActive = false
    override var _registrationClient: RegistrationClient? = null
    override lateinit var requestQueue: RequestQueue
    override lateinit var imageLoader: ImageLoader
    override val fusedLocationClient by lazy { PlayServicesDevice.fusedLocationClient() }
    override val settingsClient by lazy { PlayServicesDevice.settingsClient(this) }
    private lateinit var drawerToggle: MainCommonActivityDrawerToggle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // The asset must exist and parse as a JSON object, or onCreate throws; later lookups
        // expect keys such as facebook_domain, features, stream and apis.
        config = assets.open("config.json").reader().use { JsonParser.parseReader(it).asJsonObject }
        FacebookSdk.setFacebookDomain(config["facebook_domain"].asString)
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(applicationContext)
        // Sorted once and shared with the drawer adapter, so menu order follows Feature's ordering
        // rather than config order.
        features = config.getAsJsonArray("features").map { Feature.create(it.asJsonObject) }.sorted()
        requestQueue = Volley.newRequestQueue(this)
        imageLoader = ImageLoader(requestQueue, object : ImageLoader.ImageCache {
            // The default LruCache counts entries, not bytes, so it holds at most 20 bitmaps and
            // evicts the least recently used.
            private val cache = LruCache<String, Bitmap>(20)
            override fun getBitmap(url: String): Bitmap? = cache.get(url)
            override fun putBitmap(url: String, bitmap: Bitmap) {
                cache.put(url, bitmap)
            }
        })
        val stream = config.getAsJsonObject("stream")
        audioManager = AudioManager(this, stream["url"].asString, stream["title"].asString)

        binding = ActivityMainCommonBinding.inflate(layoutInflater)
        setContentView(binding.root)
        _menuAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, features)
        binding.drawerList.adapter = _menuAdapter
        binding.drawerList.onItemClickListener = MainCommonActivityMenuItemClickListener(this)
        // Each view's list index becomes its classId, so 0 is nowPlayingPlay and 6 is menuButton;
        // reordering changes which handler each view gets.
        listOf(
            binding.nowPlayingPlay, binding.drawerPlay, binding.nowPlayingTitle, binding.drawerTitle,
            binding.nowPlayingSleepTimer, binding.drawerClose, binding.menuButton
        ).forEachIndexed { classId, view -> view.setOnClickListener(MainCommonActivityClickListener(classId, this)) }
        drawerToggle = MainCommonActivityDrawerToggle(this, this, binding.drawerLayout)
        binding.drawerLayout.addDrawerListener(drawerToggle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        _menuChangeListeners += MenuChangeListener { supportInvalidateOptionsMenu() }
        MainCommonActivityDispatchListener(0, this).onSleepTimerDialogClose()

        val titleFormatter = MainCommonActivityTitleFormatter(
            this, getString(R.string.app_name),
            intArrayOf(R.string.action_example_now_format, R.string.action_example_on_format), Random()
        )
        // The formatted title is shared, since the drawer title copies the now-playing text.
        binding.nowPlayingTitle.text = titleFormatter.apply(audioManager.title)
        binding.drawerTitle.text = binding.nowPlayingTitle.text

        // Entries for which Api.create returns null are skipped.
        for (api in config.getAsJsonArray("apis").mapNotNull { Api.create(it.asJsonObject) }) {
            if (api is UrbanAirship) {
                UAirship.shared(UrbanAirshipTagsCallback(api._tags, _sharedPreferences))
            } else if (api is RegistrationApi) {
                _registrationClient = api.getClient(this, this, features.filterIsInstance<Registration>().firstOrNull())
                // Logs in on launch only on first creation, so recreation does not reopen the
                // browser.
                if (api.showOnLaunch && savedInstanceState == null) _registrationClient?.login()
            }
        }

        // After recreation the existing fragment is found again; on first creation it is null and
        // replaced below.
        _weatherFragment = supportFragmentManager.findFragmentById(R.id.drawerWeather) as WeatherFragment?
        if (savedInstanceState == null) {
            val weatherFragment = WeatherFragment().also { _weatherFragment = it }
            supportFragmentManager.commit {
                add(R.id.drawerWeather, weatherFragment)
                // The first HOME_SCREEN feature, if any, fills the main content without a back
                // stack entry, so it stays beneath every feature screen and clearBackStack returns
                // to it.
                features.firstOrNull { it._displayType == Feature.DisplayType.HOME_SCREEN }?.also {
                    add(R.id.mainContent, it.fragmentForContainer(this@MainCommonActivity, false))
                }
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Syncs the drawer indicator after restored state has been applied.
        drawerToggle.syncState()
    }

    /**
     * The drawer toggle gets the home button first.
     */
    override fun onOptionsItemSelected(item: MenuItem) =
        drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val uri = intent.data ?: return
        // Handled in a coroutine tied to the activity lifecycle; the boolean result is ignored,
        // and a null client does nothing.
        lifecycleScope.launch { _registrationClient?.handleRedirect(uri) }
    }

    override fun showFeatureFragment(fragment: Fragment) {
        supportFragmentManager.commit {
            replace(R.id.mainContent, fragment)
            // Each feature screen adds an unnamed entry, so back returns to the previous screen.
            addToBackStack(null)
        }
    }

    fun showNowPlaying() = showFeatureFragment(AudioPlayerFragment())

    /**
     * Pops every entry and returns to the initial content.
     */
    fun clearBackStack() = supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

    override fun setPushMessagingEnabled(enabled: Boolean) =
        _sharedPreferences.edit().putBoolean("com.quavaren.wallaby.PUSH_MESSAGING_ENABLED", enabled).apply()

    override fun logEvent(type: EventTrackerInterface.EventType, name: String) {
        Log.i("EventTracker", "$type $name")
    }

    override fun startResolutionForResult(fragment: Fragment, exception: ResolvableApiException, requestCode: Int) {
        @Suppress("DEPRECATION")
        fragment.startIntentSenderForResult(exception.resolution!!.intentSender, requestCode, null, 0, 0, 0, null)
    }
}
