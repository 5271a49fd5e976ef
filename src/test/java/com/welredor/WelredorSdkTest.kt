/*
 * Drives the SDK through Robolectric with a plain Application: banner targeting, page tracking,
 * the ad listener wrapper, the advertising-id alias, the debug view model and the native state
 * sync engine. Each test builds its own SDK on the one application context. Tests that swap
 * RxJava's io scheduler or the coroutine main dispatcher put them back in finally blocks, so later
 * tests run with the defaults.
 */
package com.welredor

import android.app.Application
import android.net.Uri
import android.os.Looper
import com.appnexus.opensdk.AdListener
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.BannerAdView
import com.appnexus.opensdk.NativeAdResponse
import com.appnexus.opensdk.ResultCode
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import com.welredor.android.EventProperties
import com.welredor.android.PageTracker
import com.welredor.android.WelredorSdk
import com.welredor.android.aaid.AaidAliasProvider
import com.welredor.android.appnexus.addWelredorTargeting
import com.welredor.android.appnexus.setWelredorAdListener
import com.welredor.android.config.api.model.Reaction
import com.welredor.android.debug.AdRequest
import com.welredor.android.engine.EngineTracker
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.logging.Logger
import com.welredor.android.rhinoengine.NativeStateSyncEngine
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.welredor.android.debug.DebugViewModel
import com.welredor.android.debug.Filter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J38 (banner targeting and page tracking) and J41 (AAID alias, debug view filters, the state sync engine) through the SDK. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WelredorSdkTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun bannerTargetingAndPageTracking() {
        // Reactions per integration come second and the activations, 3, 1 and 4, third.
        val sdk = WelredorSdk(context, mapOf("appnexus_adserver" to Reaction(listOf(1, 2, 3)), "dfp" to Reaction(listOf(4))), listOf("3", "1", "4"))
        val banner = BannerAdView(context)
        val before = System.currentTimeMillis()
        banner.addWelredorTargeting(sdk)

        // Keywords become pairs; below, the time and user keys are cut to their names since their
        // values change from run to run.
        val keywords = banner.customKeywords.map { it.first to it.second }
        // Only 1 and 3 are attached, in that order, the activations the appnexus_adserver reaction
        // also lists; 4, listed for the other integration only, is left off, and ptime and puid
        // follow.
        assertEquals(listOf("welredor" to "1", "welredor" to "3", "ptime", "puid"), keywords.map { if (it.first == "welredor") it else it.first })
        // ptime is a millisecond time taken no earlier than the call began.
        assertTrue(keywords.single { it.first == "ptime" }.second.toLong() >= before)
        assertEquals(sdk.currentUserId(), keywords.single { it.first == "puid" }.second)
        // A second SDK on the same context reports the same user id.
        assertEquals(sdk.currentUserId(), WelredorSdk(context).currentUserId())
        // The targeting also records one AdRequest debug action with the cohorts it attached.
        assertEquals(listOf("1", "3"), (sdk.debugActions.value.single() as AdRequest).cohortsAttached)

        // No activations still gives the time and the user id.
        val plain = BannerAdView(context)
        plain.addWelredorTargeting(WelredorSdk(context))
        assertEquals(listOf("ptime", "puid"), plain.customKeywords.map { it.first })

        val page = sdk.trackPage(
            EventProperties.Builder().with("universal", EventProperties.Builder().with("pageType", "itempage").build()).with("isp_info", EventProperties.ISP_INFO).build(),
            "Volvo V70", Uri.parse("https://example.invalid/ad/1"), null
        )
        // The page is active from the start.
        assertEquals(PageTracker.State.ACTIVE, page.state)
        page.pause()
        assertEquals(PageTracker.State.PAUSED, page.state)
        page.resume()
        assertEquals(PageTracker.State.ACTIVE, page.state)
        page.close()
        // After close, resume no longer reopens the page.
        page.resume()
        assertEquals(PageTracker.State.CLOSED, page.state)
    }

    @Test
    fun adListenerHandsOnTheResults() {
        val sdk = WelredorSdk(context)
        val banner = BannerAdView(context)
        val results = mutableListOf<ResultCode>()
        banner.setWelredorAdListener(sdk, object : AdListener {
            override fun onAdLoaded(adView: AdView) = Unit
            override fun onAdLoaded(nativeAdResponse: NativeAdResponse) = Unit
            override fun onAdRequestFailed(adView: AdView, resultCode: ResultCode) { results += resultCode }
            override fun onAdExpanded(adView: AdView) = Unit
            override fun onAdCollapsed(adView: AdView) = Unit
            override fun onAdClicked(adView: AdView) = Unit
            override fun onAdClicked(adView: AdView, clickUrl: String) = Unit
            override fun onLazyAdLoaded(adView: AdView) = Unit
            override fun onAdImpression(adView: AdView) = Unit
        })
        banner.loadAd()
        shadowOf(Looper.getMainLooper()).idle()
        // Only onAdRequestFailed adds to results, so the one load reached the app's listener
        // through the wrapper exactly once.
        assertEquals(1, results.size)
        // Without an app listener the wrapper still takes the calls.
        banner.setWelredorAdListener(sdk)
        banner.loadAd()
        shadowOf(Looper.getMainLooper()).idle()
        // The first app listener was replaced, so its count stays at 1.
        assertEquals(1, results.size)
    }

    @Test
    fun advertisingIdBecomesTheAlias() {
        // Work put on RxJava's io scheduler runs at once on the test thread, so the alias is in
        // place before the asserts.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            val provider = AaidAliasProvider(context)
            assertEquals("aaid", provider.name)
            assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(context).id, provider.currentAlias)
        } finally {
            RxJavaPlugins.reset()
        }
    }

    /** The debug view lists what the SDK recorded, through its filters. */
    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun debugViewFilters() {
        // The unconfined dispatcher runs the view model's main-thread coroutines at once, so
        // uiState is current right after each call.
        Dispatchers.setMain(UnconfinedTestDispatcher())
        try {
            val sdk = WelredorSdk(context)
            val viewModel = DebugViewModel(sdk)
            assertEquals(emptyList<Any>(), viewModel.uiState.value.filteredDebugActions)
            BannerAdView(context).addWelredorTargeting(sdk)
            val adRequest = sdk.debugActions.value.single()
            // The debug list follows the AdRequest the targeting added.
            assertEquals(listOf(adRequest), viewModel.uiState.value.filteredDebugActions)

            viewModel.onFilterClicked(Filter.EVENTS)
            // EVENTS alone hides the ad request; adding TARGETING shows it again.
            assertEquals(emptyList<Any>(), viewModel.uiState.value.filteredDebugActions)
            viewModel.onFilterClicked(Filter.TARGETING)
            // Of the five flags ALL is off and the two chosen filters are on.
            assertEquals(listOf(false, true, false, true, false), viewModel.uiState.value.filters.map { it.second })
            assertEquals(listOf(adRequest), viewModel.uiState.value.filteredDebugActions)
            // Deselecting the last specific filter turns ALL back on; clicking ALL resets the rest.
            viewModel.onFilterClicked(Filter.EVENTS)
            viewModel.onFilterClicked(Filter.TARGETING)
            assertEquals(listOf(true, false, false, false, false), viewModel.uiState.value.filters.map { it.second })
            viewModel.onFilterClicked(Filter.COHORTS)
            viewModel.onFilterClicked(Filter.ALL)
            assertEquals(listOf(true, false, false, false, false), viewModel.uiState.value.filters.map { it.second })

            // Flings of -6000 and 4000 keep the view shown; only the one of 6000 hides it.
            viewModel.onFlingDetected(-6000f)
            assertTrue(viewModel.isVisible)
            viewModel.onFlingDetected(4000f)
            assertTrue(viewModel.isVisible)
            viewModel.onFlingDetected(6000f)
            assertFalse(viewModel.isVisible)
        } finally {
            Dispatchers.resetMain()
        }
    }

    /**
     * Writes a value as its toString text and reads nothing back, so the engine can take Event and
     * Environment without their real adapters.
     */
    private fun <T> textAdapter() = object : JsonAdapter<T>() {
        override fun fromJson(reader: JsonReader): T? = null

        override fun toJson(writer: JsonWriter, value: T?) {
            writer.value(value.toString())
        }
    }

    @Test
    fun engineStartsANewUserAndSkipsUnchangedData() {
        val moshi = Moshi.Builder().add(Event::class.java, textAdapter<Event>()).add(Environment::class.java, textAdapter<Environment>()).build()
        val calls = mutableListOf<String>()
        val errors = mutableListOf<String>()
        // The trampoline scheduler runs the engine's work on the calling thread, and the two
        // listeners record error messages and the names of tracked calls.
        val engine = NativeStateSyncEngine(
            moshi, Schedulers.trampoline(),
            object : ErrorReporter { override fun report(message: String, error: Throwable?) { errors += message } },
            Logger("test"),
            object : EngineTracker { override fun trackCall(operationName: String, call: Map<String, String>) { calls += operationName } },
        )
        engine.create("""{"queries":{"q1":{"c":"always"}}}""")
        val users = mutableListOf<String>()
        // Each emission is a pair whose first part is the user id.
        engine.queryStatesObservable.subscribe { users += it.first }

        engine.updateUser("u1", "s1", "{}", emptyMap(), setOf("seg"), LookalikeData(emptyList()))
        assertEquals(listOf("u1"), users)
        assertEquals(emptyList<String>(), errors)

        val before = calls.size
        // Data with the same segments as the user tracks no call; adding seg2 tracks
        // updateEnvironment and then state_change.
        engine.updateData("u1", emptyMap(), LookalikeData(emptyList()), setOf("seg"))
        assertEquals(before, calls.size)
        engine.updateData("u1", emptyMap(), LookalikeData(emptyList()), setOf("seg", "seg2"))
        assertEquals("state_change", calls.last())
        assertEquals("updateEnvironment", calls[calls.size - 2])
    }
}
