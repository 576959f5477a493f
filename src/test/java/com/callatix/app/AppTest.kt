package com.callatix.app

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.os.Looper.getMainLooper
import androidx.recyclerview.widget.RecyclerView
import com.callatix.app.Adapters.PostsRecyclerViewAdapter
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

// The screens run in Robolectric against the API stand-in, stubs/WallpaperApi.java, started here unless it
// already answers.
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app by lazy { RuntimeEnvironment.getApplication() }
    private val crashes = mutableListOf<Throwable>()

    @Before
    fun setUp() {
        createProvider("com.callatix.app.com.squareup.picasso")
        // What a background thread throws ends the app on a phone.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
    }

    @After
    fun noCrash() {
        crashes.firstOrNull()?.let { throw AssertionError("the app crashed", it) }
    }

    fun <T : Activity> start(screen: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get()

    // A phone creates the providers that the manifest declares, Robolectric none. Only a test that needs one
    // creates it: FileProvider keeps its first context's paths for good.
    fun createProvider(authority: String) {
        val provider = app.packageManager.resolveContentProvider(authority, 0)!!
        Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
    }

    // The screens load on background threads: run the main looper, its clock moving, until the check holds.
    fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!check()) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    fun shown(list: RecyclerView): RecyclerView.Adapter<*> {
        waitFor { list.adapter != null && list.childCount > 0 }
        return list.adapter!!
    }

    fun posts(list: RecyclerView) = (shown(list) as PostsRecyclerViewAdapter).getItems()

    companion object {
        private fun answers() = try {
            URL("http://localhost:18080/api/getCategories").readText().isNotEmpty()
        } catch (e: java.io.IOException) {
            false
        }

        @BeforeClass
        @JvmStatic
        fun startApi() {
            if (answers()) return
            val api = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WallpaperApi.java")
                .redirectErrorStream(true).redirectOutput(File("target/wallpaper-api.log")).start()
            Runtime.getRuntime().addShutdownHook(Thread { api.destroy() })
            repeat(150) { if (!answers()) Thread.sleep(200) }
        }
    }
}
