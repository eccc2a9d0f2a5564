// The host's part of running the app under Robolectric, shared by the tests and the start console.
// On a phone, Android does these things; Robolectric does not, so this stands in for it:
// the backend stand-in on this machine, the network reported online, and time let pass so the
// main looper and the app's background threads finish their work. Never used by the app itself.
package stub.host

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.ISessionController
import android.media.session.MediaController
import android.media.session.MediaSession
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Process
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.media.MediaBrowserServiceCompat
import com.google.firebase.messaging.RemoteMessage
import com.syreren.planetradiocity.playerui.MusicService
import com.syreren.planetradiocity.playerui.Player
import com.syreren.planetradiocity.ui.notiifcation.services.MyFirebaseMessagingService
import com.syreren.planetradiocity.utilities.DataConstant
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import stub.backend.BackendServer
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

object Host {

    /** One backend per JVM, on a free loopback port. */
    val backend: BackendServer by lazy { BackendServer(0).start() }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Points the app's backend setting at the stand-in. Call before the app's first request. */
    fun useBackend() {
        DataConstant.baseUrl = backend.baseUrl
    }

    /**
     * Reports Wi-Fi with internet as the active network. ConnectivityManager then calls
     * onAvailable on every callback registered so far, as Android does for a new default network.
     */
    fun online() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * A fresh device for the app: the backend setting points at the stand-in, the shared Player
     * forgets any earlier run (its object outlives one test's application), and MusicService is
     * created and bound when the app's MediaBrowser asks for it.
     */
    fun start() {
        useBackend()
        Player::class.java.getDeclaredField("impl").apply { isAccessible = true }.set(Player, null)
        val service = Robolectric.buildService(MusicService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MusicService::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        )
        routeSession(service.sessionToken!!)
    }

    /**
     * Starts [activity] as Android would (create, start, resume, show). The network is reported
     * right after create, as Android calls a default-network callback as soon as it is registered
     * (before the bound MusicService connects), and again once shown.
     */
    fun <T : Activity> launch(activity: Class<T>, intent: Intent? = null): T {
        val controller = if (intent == null) Robolectric.buildActivity(activity)
        else Robolectric.buildActivity(activity, intent.setClass(app, activity))
        val started = controller.create().also { online() }.start().postCreate(null).resume().visible().topActivityResumed(true).get()
        online()
        idle()
        return started
    }

    /**
     * Robolectric has no system media service: commands a MediaController sends reach nothing, and
     * metadata the session sets reaches no controller. Android's service routes both; this does
     * the same, handing commands to the session's callback and metadata to the app's controller.
     */
    private fun routeSession(token: MediaSessionCompat.Token) {
        val extra = token.extraBinder!!
        val impl = extra.javaClass.getDeclaredField("this\$0").apply { isAccessible = true }.get(extra)
        val session = generateSequence<Class<*>>(impl.javaClass) { it.superclass }
            .first { c -> c.declaredFields.any { it.name == "mSessionFwk" } }
            .getDeclaredField("mSessionFwk").apply { isAccessible = true }.get(impl) as MediaSession
        val callback = MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }.get(session)
        val fwToken = token.token as MediaSession.Token
        val controllerBinder = fwToken.javaClass.getDeclaredField("mBinder").apply { isAccessible = true }
        val original = controllerBinder.get(fwToken)
        val renamed = mapOf("sendCommand" to "onCommand", "skipToQueueItem" to "onSkipToTrack", "sendCustomAction" to "onCustomAction")
        controllerBinder.set(fwToken, Proxy.newProxyInstance(original.javaClass.classLoader, arrayOf(ISessionController::class.java)) { _, m, a ->
            val name = renamed[m.name] ?: "on" + m.name.replaceFirstChar { it.uppercase() }
            val target = callback.javaClass.methods.firstOrNull { it.name == name && it.parameterCount == (a?.size ?: 0) + 2 }
            if (target != null && a != null && a[0] is String?) {
                target.invoke(callback, a[0], Process.myPid(), Process.myUid(), *a.drop(1).toTypedArray()); null
            } else m.invoke(original, *(a ?: emptyArray()))
        })
        val sessionBinder = MediaSession::class.java.getDeclaredField("mBinder").apply { isAccessible = true }
        val originalSession = sessionBinder.get(session)
        sessionBinder.set(session, Proxy.newProxyInstance(originalSession.javaClass.classLoader, originalSession.javaClass.interfaces) { _, m, a ->
            if (m.name == "setMetadata") {
                appController()?.let { shadowOf(it).setMetadata(a[0] as MediaMetadata?); shadowOf(it).executeOnMetadataChanged(a[0] as MediaMetadata?) }
                null
            } else m.invoke(originalSession, *(a ?: emptyArray()))
        })
    }

    /** The framework controller inside the app's player, once it has connected. */
    private fun appController(): MediaController? {
        val impl = Player::class.java.getDeclaredField("impl").apply { isAccessible = true }.get(Player) ?: return null
        val compat = impl.javaClass.getDeclaredField("mediaController").apply { isAccessible = true }.get(impl)
        return (compat as MediaControllerCompat?)?.mediaController as MediaController?
    }

    /**
     * Delivers a push data message as the messaging SDK does: to the app's messaging service,
     * created as Android creates a service.
     */
    fun push(data: Map<String, String>) {
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(data))
    }

    /** Reports no active network. */
    fun offline() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setDefaultNetworkActive(false)
        shadowOf(cm).setActiveNetworkInfo(null)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
    }

    /** Lets [millis] of time pass in small steps, so looper work and background threads interleave. */
    fun idle(millis: Long = 300) {
        var left = millis
        while (left > 0) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
            left -= 50
        }
        ShadowLooper.idleMainLooper()
    }

    /** Idles until [done] holds, for at most [timeoutMillis] of real time; returns whether it held. */
    fun waitFor(timeoutMillis: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            if (done()) return true
            idle(100)
        }
        return done()
    }
}
