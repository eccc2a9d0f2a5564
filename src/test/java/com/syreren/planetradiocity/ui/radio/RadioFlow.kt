package com.syreren.planetradiocity.ui.radio

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.login.ActivityLogin
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import stub.host.Host

/** Steps the radio, queue and podcast tests share, taken through the app's own screens. */
object RadioFlow {

    /** A fresh device, then the Dashboard after logging in (or after Skip without a user). */
    fun dashboard(user: Boolean): ActivityDashboard {
        AppFlow.startApp()
        shadowOf(Host.app).clearNextStartedActivities()
        if (user) AppFlow.login()
        else Host.launch(ActivityLogin::class.java).findViewById<Button>(R.id.btnSkip).performClick()
        val dash = AppFlow.follow(ActivityDashboard::class.java)
        // The bottom bar (tabs and mini player) shows once the home sections have loaded.
        assertTrue(Host.waitFor { dash.findViewById<View>(R.id.llBottom).visibility == View.VISIBLE })
        return dash
    }

    /** Selects a bottom tab, the way a tap on it does. */
    fun tab(dash: ActivityDashboard, item: Int) {
        dash.findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = item
        Host.idle()
    }

    /** The Radio tab's station list once its first page has arrived. */
    fun radioTab(dash: ActivityDashboard): RecyclerView {
        tab(dash, R.id.menu_radio)
        val rv = dash.findViewById<RecyclerView>(R.id.rvRadioList)
        assertTrue(Host.waitFor { (rv.adapter?.itemCount ?: 0) > 0 })
        return rv
    }

    /** Taps station [row]: RadioBlankActivity queues it and hands its position back to the Dashboard. */
    fun play(dash: ActivityDashboard, rv: RecyclerView, row: Int) {
        rv.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val blank = AppFlow.follow(RadioBlankActivity::class.java)
        assertTrue(Host.waitFor { blank.isFinishing })
        // Android hands a finished activity's result to the one that started it for a result.
        shadowOf(dash).receiveResult(blank.intent, shadowOf(blank).resultCode, shadowOf(blank).resultIntent)
        Host.idle()
    }

    fun title(activity: android.app.Activity) = activity.findViewById<TextView>(R.id.songTtile).text.toString()

    /** Taps the item titled [title] in the popup menu showing now (an androidx PopupMenu's list window). */
    fun popupItem(title: String) {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val windows = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        fun lists(v: View): List<ListView> =
            if (v is ListView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { lists(v.getChildAt(it)) } else emptyList()
        val list = windows.reversed().flatMap { lists(it) }.first()
        val pos = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == title }
        list.performItemClick(list.getChildAt(pos), pos, list.adapter.getItemId(pos))
        Host.idle()
    }

    /** Text of every TextView under [v]. */
    fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /** Taps the row of [rv] that shows [text] (or its view [child]), scrolling to it first. */
    fun tapRow(rv: RecyclerView, text: String, child: Int? = null) {
        for (p in 0 until rv.adapter!!.itemCount) {
            rv.scrollToPosition(p)
            Host.idle()
            val item = rv.findViewHolderForAdapterPosition(p)?.itemView ?: continue
            if (text in texts(item)) { (if (child == null) item else item.findViewById(child)).performClick(); Host.idle(); return }
        }
        throw AssertionError("no row shows $text")
    }
}
