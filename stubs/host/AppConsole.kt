// The start console: the app run under Robolectric as a phone would run it, driven by commands
// typed one a line on standard input (see README, "Start"). It is the phone's screen and finger,
// nothing more. Not a test: surefire runs only *Test classes; ./start runs it with JUnitCore.
package stub.host

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.SystemClock
import android.service.notification.StatusBarNotification
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsListView
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.button.MaterialButton
import com.syreren.planetradiocity.ui.notiifcation.services.MyFirebaseMessagingService
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.WeakHashMap
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppConsole {

    /** One activity on the back stack, with what its caller needs for a result. */
    private class Screen(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int, val caller: Screen?) {
        val activity: Activity get() = controller.get()
    }

    private val stack = mutableListOf<Screen>()
    private var toasts = 0

    private fun say(s: String) = println(s).also { System.out.flush() }

    @Test
    fun run() {
        Host.start()
        say("backend at ${Host.backend.baseUrl}")
        val launch = Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!
        start(launch, -1)
        settle(1000)
        val input = System.`in`.bufferedReader()
        while (stack.isNotEmpty()) {
            val line = (input.readLine() ?: break).trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            say("> $line")
            if (line == "quit") break
            try {
                command(line)
                settle(if (line.startsWith("wait")) 0 else 1000)
            } catch (e: Throwable) {
                say("CRASH: $e")
                e.stackTrace.filterIndexed { i, f -> i == 0 || f.className.startsWith("com.syreren") }.take(8).forEach { say("    at $it") }
            }
        }
        if (stack.isEmpty()) say("the app has no activity left")
    }

    private fun command(line: String) {
        val words = line.split(Regex("\\s+"))
        val arg = line.substringAfter(' ', "").trim()
        when (words[0]) {
            "show" -> show()
            "tap" -> tap(find { idName(it) == arg } ?: find { text(it).equals(arg, true) && it.isClickable } ?: find { text(it).equals(arg, true) }
                ?: find { it.contentDescription?.toString().equals(arg, true) } ?: return tapLink(arg))
            "item" -> item(words.getOrNull(1) ?: "", words.getOrNull(2)?.toIntOrNull() ?: -1, words.getOrNull(3))
            "type" -> {
                val field = find { idName(it) == words.getOrNull(1) } as? EditText ?: return say("no visible text field '${words.getOrNull(1)}'")
                val text = arg.substringAfter(' ', "")
                field.requestFocus()
                field.setText(text)
                field.setSelection(field.length())
                say("typed '$text' into ${describe(field)}")
            }
            "back" -> back()
            "wait" -> settle(((words.getOrNull(1)?.toDoubleOrNull() ?: 1.0) * 1000).toLong()).also { say("waited") }
            "shot" -> shot(File(arg.ifEmpty { "screen.png" }))
            "push" -> {
                val data = Regex("(\\w+)=(\"[^\"]*\"|\\S*)").findAll(arg).associate { it.groupValues[1] to it.groupValues[2].removeSurrounding("\"") }
                Host.push(data)
                say("pushed $data to ${MyFirebaseMessagingService::class.java.simpleName}")
            }
            "notifications" -> shade().ifEmpty { return say("no notifications") }.forEachIndexed { i, sbn ->
                val n = sbn.notification
                val title = n.extras.getCharSequence(Notification.EXTRA_TITLE)?.let { "\"$it\"" } ?: "none"
                val picture = if (n.extras.containsKey(Notification.EXTRA_PICTURE)) "with big picture" else "no big picture"
                say("${i + 1}. channel ${n.channelId}, title $title, text \"${n.extras.getCharSequence(Notification.EXTRA_TEXT)}\", $picture")
            }
            "open" -> {
                val sbn = shade().getOrNull((words.getOrNull(1)?.toIntOrNull() ?: 0) - 1) ?: return say("no notification '${words.getOrNull(1)}'")
                say("opened notification ${words[1]}")
                sbn.notification.contentIntent.send()
                if (sbn.notification.flags and Notification.FLAG_AUTO_CANCEL != 0) notificationManager.cancel(sbn.tag, sbn.id)
            }
            else -> say("commands: show, tap <id|text>, item <list-id> <n> [child-id], type <id> <text>, back, wait [s], shot <file.png>, push key=value..., notifications, open <n>, quit")
        }
    }

    // ---- the app's activities, started and finished as Android would ----

    private fun start(intent: Intent, requestCode: Int) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // A FLAG_ACTIVITY_CLEAR_TASK intent finishes every screen on the stack here whether or not
        // FLAG_ACTIVITY_NEW_TASK is set, unlike Android, which applies CLEAR_TASK only together
        // with NEW_TASK.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.toList().forEach { it.activity.finish() }
        else if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            val at = stack.indexOfLast { it.activity.javaClass == cls }
            if (at >= 0) stack.drop(at).forEach { it.activity.finish() }
        }
        val below = stack.lastOrNull()
        below?.controller?.pause()
        val controller = Robolectric.buildActivity(cls, intent)
        stack += Screen(controller, intent, requestCode, below)
        controller.create()
        Host.online()
        controller.start().postCreate(null).resume().visible()
        if (below != null && !below.activity.isFinishing) below.controller.stop()
        say("started ${cls.simpleName}${extras(intent)}")
    }

    /** An intent's extras as " (key=value, ...)", an intent among them with its own action and extras. */
    private fun extras(intent: Intent): String = intent.extras?.let { b ->
        b.keySet().joinToString(", ", " (", ")") { k -> "$k=" + b.get(k).let { v -> if (v is Intent) "${v.action}${extras(v)}" else v } }
    } ?: ""

    /** Starts what the app asked for and removes what it finished; returns whether anything changed. */
    private fun navigate(): Boolean {
        var changed = false
        while (true) {
            val intent = shadowOf(Host.app).nextStartedActivity ?: break
            changed = true
            val forResult = stack.lastOrNull()?.let { shadowOf(it.activity).peekNextStartedActivityForResult() }
            val requestCode = if (forResult?.intent === intent) shadowOf(stack.last().activity).nextStartedActivityForResult.requestCode else -1
            // Only intents whose component is in the app's own package are started. An implicit
            // intent, or one for another app, is just reported. Android instead resolves such an
            // intent and opens the matching activity, or throws ActivityNotFoundException when
            // none matches.
            if (intent.component?.packageName == Host.app.packageName) start(intent, requestCode)
            else say("the app asked Android for ${intent.action}${intent.dataString?.let { " $it" } ?: ""}${extras(intent)} (outside the app; not opened)")
        }
        for (screen in stack.filter { it.activity.isFinishing }) {
            changed = true
            val wasTop = screen === stack.last()
            stack.remove(screen)
            if (wasTop) screen.controller.pause()
            val caller = screen.caller
            var result = ""
            if (screen.requestCode >= 0 && caller != null && caller in stack) {
                val shadow = shadowOf(screen.activity)
                shadowOf(caller.activity).receiveResult(screen.intent, shadow.resultCode, shadow.resultIntent)
                result = " (result ${shadow.resultCode} to ${caller.activity.javaClass.simpleName})"
            }
            if (wasTop) stack.lastOrNull()?.let { it.controller.restart().resume(); Host.online() }
            screen.controller.stop().destroy()
            say("finished ${screen.activity.javaClass.simpleName}$result" + (if (wasTop) stack.lastOrNull()?.let { ", back to ${it.activity.javaClass.simpleName}" } ?: "" else ""))
        }
        return changed
    }

    /** Lets looper and background work run for [millis] at least, then until the screens settle. */
    private fun settle(millis: Long) {
        var left = millis
        var rounds = 0
        do {
            Host.idle(250)
            loadPages()
            render() // a frame, as the phone draws one: animations run from draw()
            left -= 250
            val changed = navigate()
            if (changed) left = maxOf(left, 750)
        } while ((left > 0 || changed) && ++rounds < 60 && stack.isNotEmpty())
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            say("toast: ${ShadowToast.getTextOfLatestToast()}")
        }
    }

    private val pages = WeakHashMap<WebView, String>()

    /**
     * Robolectric's WebView loads nothing. Like a phone's, each URL the app loads into a shown
     * WebView is fetched from this machine and reported to the page's client: started, then
     * finished, with an error first when the fetch fails.
     */
    private fun loadPages() {
        val views = mutableListOf<WebView>()
        fun walk(v: View) { if (v is WebView) views += v else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        windows().forEach { walk(it) }
        for (web in views) {
            val url = shadowOf(web).lastLoadedUrl ?: continue
            if (pages[web] == url) continue
            pages[web] = url
            val client = shadowOf(web).webViewClient ?: continue
            client.onPageStarted(web, url, null)
            // Only the response status is read here. The body is never loaded into the WebView or
            // run, so the view draws blank, and the page's scripts, subresources and redirects
            // reach no client callback. A phone's WebView loads and shows the page and reports
            // redirects through shouldOverrideUrlLoading.
            val failure = runCatching {
                (URL(url).openConnection() as HttpURLConnection).run {
                    connectTimeout = 5000; readTimeout = 5000
                    responseCode.also { disconnect() }
                }
            }.fold({ if (it < 400) null else "HTTP $it" }, { it.toString() })
            @Suppress("DEPRECATION")
            if (failure != null) client.onReceivedError(web, WebViewClient.ERROR_CONNECT, failure, url)
            client.onPageFinished(web, url)
            say("page ${if (failure == null) "loaded" else "failed ($failure)"}: $url")
        }
    }

    // ---- the screen ----

    /** The windows on screen, bottom first: the top activity's, then its dialogs and popups. */
    private fun windows(): List<View> {
        val top = stack.lastOrNull()?.activity?.window?.peekDecorView() ?: return emptyList()
        val token = (top.layoutParams as WindowManager.LayoutParams).token
        return listOf(top) + WindowManagerGlobal.getInstance().windowViews.filter {
            val t = (it.layoutParams as? WindowManager.LayoutParams)?.token
            it !== top && it.isShown && t != null && (t === token || t === top.windowToken)
        }
    }

    /** A shown WebView counts as visible although Robolectric's measures to nothing (a phone's fills its place). */
    private fun visible(v: View) = v.visibility == View.VISIBLE && (v.getGlobalVisibleRect(Rect()) || v is WebView && v.isShown)

    private fun idName(v: View): String? =
        if (v.id == View.NO_ID || v.id ushr 24 == 0) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    private fun text(v: View): String = ((v as? TextView)?.text?.toString() ?: "").replace(Regex("\\s+"), " ").trim()

    private fun find(pred: (View) -> Boolean): View? {
        fun walk(v: View): View? {
            if (!visible(v)) return null
            if (pred(v)) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        return windows().lastOrNull()?.let { walk(it) } // a dialog or popup takes the finger
    }

    private fun describe(v: View): String {
        val parts = mutableListOf<String>()
        idName(v)?.let { parts += "#$it" }
        parts += v.javaClass.simpleName
        text(v).takeIf { it.isNotEmpty() }?.let { parts += "\"" + (if (it.length > 80) it.take(77) + "..." else it) + "\"" }
        if (v is EditText && v.text.isEmpty() && v.hint != null) parts += "hint \"${v.hint}\""
        if (v !is TextView) v.contentDescription?.let { parts += "desc \"$it\"" }
        if (v is Checkable && (v as? MaterialButton)?.isCheckable != false) parts += if (v.isChecked) "[checked]" else "[unchecked]"
        if (v.isSelected) parts += "[selected]"
        if (!v.isEnabled) parts += "[disabled]"
        when (v) {
            is RecyclerView -> parts += "list of ${v.adapter?.itemCount ?: 0}"
            is AbsListView -> parts += "list of ${v.adapter?.count ?: 0}"
            is ViewPager -> parts += "page ${v.currentItem + 1} of ${v.adapter?.count ?: 0}"
            is WebView -> parts += "url ${v.url}"
        }
        return parts.joinToString(" ")
    }

    private val notificationManager get() = Host.app.getSystemService(NotificationManager::class.java)

    /** The notifications the app has posted that are still in the shade, oldest first. */
    private fun shade(): List<StatusBarNotification> = notificationManager.activeNotifications.sortedBy { it.postTime }

    /** A finger's tap on a link (a ClickableSpan) whose text is [name], where the text view draws it. */
    private fun tapLink(name: String) {
        var hit: Pair<TextView, Int>? = null
        find { v ->
            val text = (v as? TextView)?.text as? Spanned ?: return@find false
            val span = text.getSpans(0, text.length, ClickableSpan::class.java)
                .firstOrNull { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString().trim().equals(name, true) }
            span?.let { hit = v to text.getSpanStart(it) } != null
        }
        val (view, offset) = hit ?: return say("no visible view '$name'")
        val layout = view.layout
        val line = layout.getLineForOffset(offset)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.totalPaddingLeft - view.scrollX + layout.getPrimaryHorizontal(offset) + 1
        val y = at[1] + view.totalPaddingTop - view.scrollY + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f
        touch(view.rootView, x, y)
        say("tapped link \"$name\" in ${describe(view)}")
    }

    private fun show() {
        val top = stack.last().activity
        say("screen: ${top.javaClass.simpleName}")
        fun walk(v: View, depth: Int, mark: String) {
            if (!visible(v)) return
            val list = v is RecyclerView || v is AbsListView || v is ViewPager || v is WebView
            val worth = mark.isNotEmpty() || list || v.isClickable || text(v).isNotEmpty() || v is Checkable || v is ProgressBar || v.contentDescription != null ||
                (idName(v) != null && v !is ViewGroup && v !is ImageView)
            if (worth) say("  ".repeat(depth + 1) + mark + describe(v))
            val next = if (worth) depth + 1 else depth
            if (v is ViewGroup) for (i in 0 until v.childCount) {
                val child = v.getChildAt(i)
                val pos = when (v) {
                    is RecyclerView -> v.getChildAdapterPosition(child)
                    is AbsListView -> v.firstVisiblePosition + i
                    else -> -1
                }
                walk(child, next, if (pos >= 0) "[$pos] " else "")
            }
        }
        for (w in windows()) {
            if (w !== top.window.decorView) say("window: ${if (w.javaClass.simpleName == "DecorView") "dialog" else "popup"}")
            walk(w, 0, "")
        }
    }

    /** A finger's tap: touch down and up at the middle of the view's visible part. */
    private fun tap(v: View) {
        val r = Rect()
        v.getGlobalVisibleRect(r)
        touch(v.rootView, r.exactCenterX(), r.exactCenterY())
        say("tapped ${describe(v)}")
    }

    /** Touch down and up at (x, y) of the window whose root view is [root]. */
    private fun touch(root: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    private fun item(listId: String, n: Int, childId: String?) {
        if (n < 0) return say("item <list-id> <n> [child-id]")
        val list = find { idName(it) == listId && (it is RecyclerView || it is AbsListView) } ?: return say("no visible list '$listId'")
        val row = when (list) {
            is RecyclerView -> { list.scrollToPosition(n); Host.idle(100); list.findViewHolderForAdapterPosition(n)?.itemView }
            is AbsListView -> { list.setSelection(n); Host.idle(100); list.getChildAt(n - list.firstVisiblePosition) }
            else -> null
        } ?: return say("no item $n in '$listId'")
        if (childId == null) return tap(row)
        fun walk(v: View): View? = if (idName(v) == childId && visible(v)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
        tap(walk(row) ?: return say("no visible '$childId' in item $n of '$listId'"))
    }

    /** The back key, to the topmost window (a dialog or popup if one shows, else the activity). */
    private fun back() {
        val root = windows().lastOrNull() ?: return stack.last().activity.onBackPressed().also { say("pressed back") }
        val t = SystemClock.uptimeMillis()
        root.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0))
        root.dispatchKeyEvent(KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0))
        say("pressed back")
    }

    private var frame: Bitmap? = null

    /** Draws the activity's window, then any dialog or popup over it (dimming behind a dialog). */
    private fun render(): Bitmap? {
        val ws = windows().takeIf { it.isNotEmpty() && it[0].width > 0 && it[0].height > 0 } ?: return null
        val bitmap = frame?.takeIf { it.width == ws[0].width && it.height == ws[0].height }
            ?: Bitmap.createBitmap(ws[0].width, ws[0].height, Bitmap.Config.ARGB_8888).also { frame = it }
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        for (w in ws) {
            val lp = w.layoutParams as WindowManager.LayoutParams
            if (w !== ws[0] && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            val at = IntArray(2).also { w.getLocationOnScreen(it) }
            // Every application-type window above the activity is drawn centred, whatever its
            // gravity, x and y. Android places such a window by its LayoutParams gravity and
            // offsets, which for a dialog default to the centre.
            if (w !== ws[0] && lp.type == WindowManager.LayoutParams.TYPE_APPLICATION) { // a dialog: Android centres it
                at[0] = (bitmap.width - w.width) / 2; at[1] = (bitmap.height - w.height) / 2
            }
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            w.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }

    private fun shot(file: File) {
        val bitmap = render() ?: return say("nothing on screen")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        say("saved ${file.absolutePath} (${bitmap.width}x${bitmap.height})")
    }

    companion object {
        /** ./start runs this: the console as one JUnit run, with this process's stdin and stdout. */
        @JvmStatic
        fun main(args: Array<String>) {
            java.util.logging.Logger.getLogger("").level = java.util.logging.Level.WARNING // HTTP logs
            val result = JUnitCore().run(AppConsole::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
