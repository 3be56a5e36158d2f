/*
 * Drives MainActivity under Robolectric, with a MockWebServer serving as the weather service. The
 * dispatcher logs each request path and answers from the replies map, or from stubbed image files.
 * setUp points MyApp.api at the server and makes the user a tourist, and each test adjusts replies
 * or Userid before launching. Responses arrive on OkHttp threads and are posted to the main
 * looper, so tests poll with waitFor before checking views, preferences, toasts, dialogs and
 * speech.
 */
package com.example.administrator.sdsweather

import android.app.Activity
import android.app.ProgressDialog
import android.os.Looper
import android.view.View
import android.widget.*
import com.example.administrator.sdsweather.appliction.MyApp
import com.example.administrator.sdsweather.customview.RainView.DynamicWeatherView
import okhttp3.mockwebserver.*
import okio.Buffer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArrayList

/** The app through MainActivity against a fake weather service. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = MockWebServer()
    private val requests = CopyOnWriteArrayList<String>()
    /**
     * Replies are matched by path without the query; removing an entry makes that path answer 500.
     */
    private val replies = mutableMapOf("/cropType" to crops(100010, 100012), "/addCrop" to """{"e":1}""", "/live" to live(0.4))

    /**
     * 100010 is named 小麦 and every other id 玉米; each picture path is images/ followed by the id
     * and .png.
     */
    private fun crops(vararg ids: Int) = """{"e":1,"o":[""" + ids.joinToString(",") {
        """{"id":$it,"farmName":"${if (it == 100010) "小麦" else "玉米"}","imagePath":"images/$it.png"}"""
    } + "]}"

    /**
     * The list holds a record whose tem is 999.9, then the full 济南 record; the expected screen
     * values all come from the second record.
     */
    private fun live(rain: Double) = """{"54823":[{"tem":999.9},{"station_name":"济南","datetime":"202612180800","tem":3.6,""" +
            """"rhu":65.0,"win_d_avg_2mi":45.0,"win_s_avg_2mi":3.5,"vis_hor_1mi":12500.0,"pre_1h":$rain}]}"""

    @Before
    fun setUp() {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request.path)
                val path = request.path.substringBefore('?')
                if (path.startsWith("/images/")) return MockResponse().setBody(Buffer().write(File("stubs$path").readBytes()))
                return replies[path]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(500)
            }
        })
        server.start()
        // Robolectric has already run MyApp.onCreate, so this replaces the client built for
        // base_url.
        MyApp.api = WeatherApi.create(server.url("/").toString())
        MyApp.Userid = ""
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Sleeps 10 ms so OkHttp threads can work, then advances the main looper 10 ms so posted
     * results and delayed tasks run; fails once ten seconds pass.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * wendu is set both from a live reply and by liveEmpty, so this waits out the live request
     * either way.
     */
    private fun launchUntilLive() = launch().also { waitFor { it.text(R.id.wendu) != "" } }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun count(path: String) = requests.count { it.startsWith(path) }

    private fun fragment(activity: Activity) = activity.fragmentManager.findFragmentById(android.R.id.content) as SimpleMainFragment

    @Test
    fun opensMainScreenAndRequestsCropsOfUser() {
        MyApp.Userid = "u1"
        replies.remove("/live")
        val activity = launch()
        assertNotNull(fragment(activity).view)
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog && ShadowDialog.getLatestDialog().isShowing)
        waitFor { "/cropType?userId=u1" in requests }
    }

    @Test
    fun showsDateDefaultCropForTourist() {
        val activity = launchUntilLive()
        // Calendar.MONTH counts from 0, so month index 5 with day 16 gives 5 * 100 + 16 = 516.
        // Between 516 and 820 the default is 玉米.
        val today = Calendar.getInstance().run { get(Calendar.MONTH) * 100 + get(Calendar.DAY_OF_MONTH) }
        val name = if (today in 516..820) "玉米" else "小麦"
        assertEquals(name, activity.text(R.id.cropNameTv))
        assertEquals(name, MyApp.getSaveCropType())
        // Exactly one live request is made, at the lon and lat resources.
        assertEquals(listOf("/live?lon=117.02&lat=36.67"), requests.filter { it.startsWith("/live") })
        waitFor { activity.findViewById<ImageView>(R.id.cropImage).drawable != null }
        val spinner = activity.findViewById<Spinner>(R.id.cropSpinner)
        assertEquals(2, spinner.count)
        assertEquals(name, spinner.selectedItem)
    }

    @Test
    fun showsChosenCropElseFirst() {
        MyApp.Userid = "u1"
        // With the list reversed, a user with no chosen crop gets the first entry, 玉米.
        replies["/cropType"] = crops(100012, 100010)
        val activity = launchUntilLive()
        assertEquals("玉米", activity.text(R.id.cropNameTv))
        val fragment = fragment(activity)
        fragment.selectCropId = 100010
        // blockingSubscribe runs the observer on the test thread, with selectCropId already
        // pointing at 小麦.
        MyApp.api.getCropType("u1").blockingSubscribe(CropTypeObserver(fragment))
        assertEquals("小麦", activity.text(R.id.cropNameTv))
        // Filling the drop-down again at the crop shown sends no second request.
        val settled = System.currentTimeMillis() + 300
        waitFor { System.currentTimeMillis() > settled }
        // One request comes from the launch with 玉米, and one from switching to 小麦.
        assertEquals(2, count("/live"))
        // A chosen crop with no name still asks for the live weather.
        replies["/cropType"] = """{"e":1,"o":[{"id":100010}]}"""
        MyApp.api.getCropType("u1").blockingSubscribe(CropTypeObserver(fragment))
        waitFor { count("/live") == 3 }
    }

    @Test
    fun picksAnotherCropFromDropDown() {
        val activity = launchUntilLive()
        // The drop-down order is 小麦 then 玉米, so other is the index of the crop not shown.
        val other = if (activity.text(R.id.cropNameTv) == "小麦") 1 else 0
        activity.findViewById<TextView>(R.id.cropNameTv).performClick()
        val popup = ShadowListPopupWindow.getLatestListPopupWindow()
        assertTrue(popup.isShowing)
        popup.performItemClick(other)
        waitFor { count("/live") == 2 }
        assertEquals(arrayOf("小麦", "玉米")[other], activity.text(R.id.cropNameTv))
    }

    @Test
    fun noCropSendsUserToAddCropAndShowsTheAddedOne() {
        MyApp.Userid = "u1"
        // Both a failed reply and an empty list send the user to AddCropActivity; only the
        // empty-list case goes on to add a crop.
        for (reply in listOf("""{"e":0}""", """{"e":1,"o":[]}""")) {
            replies["/cropType"] = reply
            val activity = launch()
            waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
            assertEquals("您还没有作物，请先添加作物", ShadowToast.getTextOfLatestToast())
            val intent = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(AddCropActivity::class.java.name, intent.component!!.className)
            if (reply == """{"e":0}""") continue
            replies["/cropType"] = crops(100012)
            val addCrop = Robolectric.buildActivity(AddCropActivity::class.java, intent).setup().get()
            val list = addCrop.findViewById<ListView>(R.id.cropList)
            waitFor { list.adapter != null }
            // The first tap gets e 0 and must toast while AddCropActivity stays open; the second
            // tap, with e 1, finishes it.
            replies["/addCrop"] = """{"e":0}"""
            shadowOf(list).performItemClick(0)
            waitFor { ShadowToast.getTextOfLatestToast() == "添加作物失败" }
            replies["/addCrop"] = """{"e":1}"""
            shadowOf(list).performItemClick(0)
            waitFor { addCrop.isFinishing }
            assertTrue("/addCrop?userId=u1&id=100012" in requests)
            assertEquals(Activity.RESULT_OK, shadowOf(addCrop).resultCode)
            // Delivers RESULT_OK to the main screen, which reloads the crops and now shows 玉米.
            shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null)
            waitFor { activity.text(R.id.cropNameTv) == "玉米" }
        }
    }

    @Test
    fun cropListErrorShowsToast() {
        // With no reply for /cropType the server answers 500, which must end in the shared network
        // error toast.
        replies.remove("/cropType")
        launch()
        waitFor { ShadowToast.getTextOfLatestToast() == "网络请求失败，请稍后重试" }
    }

    @Test
    fun showsLiveWeatherAndRainOnlyWhenItRained() {
        for (rain in listOf(0.4, 0.0)) {
            replies["/live"] = live(rain)
            val activity = launchUntilLive()
            val rainView = activity.findViewById<DynamicWeatherView>(R.id.dynamic_weather_view)
            assertEquals(rain > 0, rainView.isRaining && rainView.visibility == View.VISIBLE)
            // wendu shows the hour's rain with mm and a trailing space, for example "0.4mm ".
            assertEquals("${rain}mm ", activity.text(R.id.wendu))
        }
        val activity = launchUntilLive()
        // Traced from the second record: datetime becomes month/day and hour:minute plus 更新. tem
        // 3.6 shows as 3. For 45 degrees, (45 + 22.5) / 45 = 1.5 gives index 1, 东北风. 3.5 m/s
        // passes 0.3, 1.6 and 3.4, so 3级. Visibility 12500 shows as 12.5. The rain window is the
        // hour before the record's time.
        assertEquals(listOf("12/18 08:00更新", "3", "东北风", "3级", "65%", "12.5", "07时00分至\n08时00分总降水量"),
                listOf(R.id.tv_date, R.id.homeBeforTem, R.id.fengsu, R.id.dengji, R.id.shidu, R.id.vis, R.id.rainTimeTv).map { activity.text(it) })
        assertEquals("济南", MyApp.getCacheCityName())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun emptyOrFailedLiveClearsViews() {
        // {} holds no records, and null makes /live answer 500; both must leave the views cleared.
        for (reply in listOf("{}", null)) {
            if (reply == null) replies.remove("/live") else replies["/live"] = reply
            val activity = launchUntilLive()
            assertEquals("—", activity.text(R.id.homeBeforTem))
            assertEquals(View.GONE, activity.findViewById<View>(R.id.playVideoLay).visibility)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.dynamic_weather_view).visibility)
        }
    }

    @Test
    fun speaksWelcomeOnceAndVoiceButtonStopsOrReplays() {
        val activity = launchUntilLive()
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The welcome summary is built from the same record: 3℃, 东北风 at 3级, 65% humidity and 12.5
        // km visibility.
        assertTrue(tts.lastSpokenText.contains("当前温度3℃,3级东北风,相对湿度65%能见度12.5千米"))
        assertFalse(activity.isSpeaking)
        val voice = activity.findViewById<ImageView>(R.id.yuyinVideoImg)
        // With nothing playing, a click replays the summary and shows the playing icon; a second
        // click stops it.
        voice.performClick()
        assertTrue(activity.isSpeaking)
        assertEquals(R.drawable.ic_video_playing, shadowOf(voice.background).createdFromResId)
        voice.performClick()
        assertFalse(activity.isSpeaking)
        assertTrue(tts.isStopped)
        assertEquals(R.drawable.ic_video, shadowOf(voice.background).createdFromResId)
        fragment(activity).getRural("小麦")
        waitFor { count("/live") == 2 }
        shadowOf(Looper.getMainLooper()).idle()
        // Only the welcome and the replay were spoken; the second live load adds no speech.
        assertEquals(2, tts.spokenTextList.size)
    }
}
