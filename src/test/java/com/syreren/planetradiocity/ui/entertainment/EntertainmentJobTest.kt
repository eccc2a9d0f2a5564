package com.syreren.planetradiocity.ui.entertainment

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.kingfisher.easyviewindicator.AnyViewIndicator
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.EntertainmentAdapter
import com.syreren.planetradiocity.adapter.ViewPagerAdapter
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.login.ActivityLogin
import com.syreren.planetradiocity.ui.notiifcation.listing.ActivityNotificationFeed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.host.Host

@RunWith(RobolectricTestRunner::class)
class EntertainmentJobTest {

    @Before
    fun startApp() {
        AppFlow.startApp()
        shadowOf(Host.app).clearNextStartedActivities()
        // A new user who goes on without logging in.
        Host.launch(ActivityLogin::class.java).findViewById<View>(R.id.btnSkip).performClick()
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** The list on page [page] of [pager] (0 photos, 1 articles) once its first page has arrived. */
    private fun page(pager: ViewPager, page: Int): RecyclerView {
        val rv = (pager.adapter as ViewPagerAdapter).getItem(page).requireView().findViewById<RecyclerView>(R.id.viewList)
        assertTrue(Host.waitFor { (rv.adapter?.itemCount ?: 0) > 0 })
        return rv
    }

    /** Dashboard → Entertainment tab → page [n]. */
    private fun entertainmentTab(n: Int): RecyclerView {
        val dashboard = AppFlow.follow(ActivityDashboard::class.java)
        dashboard.findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_entertaonment
        Host.idle()
        val pager = dashboard.findViewById<ViewPager>(R.id.vpEntertainment)
        pager.currentItem = n
        Host.idle()
        return page(pager, n)
    }

    /** Taps item [n]; the adapter starts the detail from a background thread. */
    private fun tap(rv: RecyclerView, n: Int) {
        rv.findViewHolderForAdapterPosition(n)!!.itemView.performClick()
        assertTrue(Host.waitFor { shadowOf(Host.app).peekNextStartedActivity() != null })
    }

    @Test
    fun anArticleShowsItsBodyAndRelatedArticlesWhichOpenInTurn() {
        tap(entertainmentTab(1), 0)
        val article = AppFlow.follow(ActivityEArticleDetails::class.java)
        val related = article.findViewById<RecyclerView>(R.id.rvRelatedNewsEArticle)
        assertTrue(Host.waitFor { (related.adapter?.itemCount ?: 0) > 0 })
        assertEquals("Ten songs for a rainy day", text(article.window.decorView, R.id.tvTitleEArticle))
        assertEquals("Rain, tea and a good playlist.", text(article.window.decorView, R.id.tvContentEArticle).trim())

        article.findViewById<View>(R.id.imgShare).performClick()
        val chooser = shadowOf(Host.app).nextStartedActivity
        assertEquals(Host.backend.baseUrl + "pages/item/101",
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // Related: same category first, then the same language; a banner closes the list.
        assertEquals(3, related.adapter!!.itemCount)
        related.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = AppFlow.follow(ActivityEArticleDetails::class.java)
        assertTrue(Host.waitFor { text(next.window.decorView, R.id.tvTitleEArticle) == "Filmi geet ki kahani" })
        assertEquals("Ek safar purane gaano ke saath.", text(next.window.decorView, R.id.tvContentEArticle).trim())
    }

    @Test
    fun aPhotoStorySwipesThroughItsPhotosThenOpensTheNextStory() {
        tap(entertainmentTab(0), 0)
        val story = AppFlow.follow(ActivityEntertainmentPhotoDetails::class.java)
        val photos = story.findViewById<RecyclerView>(R.id.rvEntertainment_photo)
        assertTrue(Host.waitFor { (photos.adapter?.itemCount ?: 0) > 0 })
        assertEquals(3, photos.adapter!!.itemCount)
        story.findViewById<View>(R.id.imgShare).performClick()
        assertEquals(Host.backend.baseUrl + "pages/item/201", shadowOf(Host.app).nextStartedActivity
            .getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        val indicator = story.findViewById<AnyViewIndicator>(R.id.pageIndicator_Ephoto)
        val next = story.findViewById<View>(R.id.btnNextGallery)

        photos.smoothScrollToPosition(1)
        assertTrue(Host.waitFor { indicator.currentPosition == 1 })
        assertEquals(View.INVISIBLE, next.visibility)
        photos.smoothScrollToPosition(2)
        assertTrue(Host.waitFor { indicator.currentPosition == 2 })
        assertEquals(View.VISIBLE, next.visibility)

        // The list's banner after the first story is skipped.
        next.performClick()
        val second = AppFlow.follow(ActivityEntertainmentPhotoDetails::class.java)
        assertEquals(202, second.itemId)
        assertTrue(Host.waitFor { (second.findViewById<RecyclerView>(R.id.rvEntertainment_photo).adapter?.itemCount ?: 0) == 3 })
    }

    @Test
    fun homeListEntertainmentItemsOpenTheSameScreens() {
        val home = AppFlow.follow(ActivityDashboard::class.java).findViewById<RecyclerView>(R.id.rvHomePage)
        assertTrue(Host.waitFor { (home.adapter?.itemCount ?: 0) > 0 })
        home.measure(0, 0); home.layout(0, 0, 1080, home.measuredHeight)
        val row = (0 until home.childCount).map { home.getChildAt(it).findViewById<RecyclerView>(R.id.rc_online_radio) }
            .first { it?.adapter is EntertainmentAdapter }!!
        // The home row holds two articles, then the photo stories.
        tap(row, 0)
        val article = shadowOf(Host.app).nextStartedActivity
        assertEquals(ActivityEArticleDetails::class.java.name, article.component!!.className)
        assertEquals(101, article.getIntExtra("entertainment_photo_itemId", 0))
        tap(row, 2)
        val story = shadowOf(Host.app).nextStartedActivity
        assertEquals(ActivityEntertainmentPhotoDetails::class.java.name, story.component!!.className)
        assertEquals(201, story.getIntExtra("entertainment_photo_itemId", 0))
    }

    @Test
    fun notificationsOfTheseTypesOpenTheSameScreens() {
        val dashboard = AppFlow.follow(ActivityDashboard::class.java)
        // The notification centre's feed starts with an article, then a photo story; a tap closes the feed.
        fun openNotification(n: Int) {
            dashboard.findViewById<View>(R.id.ivNotifyIcon).performClick()
            val rv = AppFlow.follow(ActivityNotificationFeed::class.java).findViewById<RecyclerView>(R.id.rvNotificationFeeds)
            assertTrue(Host.waitFor { (rv.adapter?.itemCount ?: 0) > n })
            rv.measure(0, 0); rv.layout(0, 0, 1080, rv.measuredHeight)
            rv.findViewHolderForAdapterPosition(n)!!.itemView.performClick()
        }
        openNotification(0)
        val article = AppFlow.follow(ActivityEArticleDetails::class.java)
        assertTrue(Host.waitFor { text(article.window.decorView, R.id.tvTitleEArticle) == "Ten songs for a rainy day" })
        openNotification(1)
        val story = AppFlow.follow(ActivityEntertainmentPhotoDetails::class.java)
        assertTrue(Host.waitFor { (story.findViewById<RecyclerView>(R.id.rvEntertainment_photo).adapter?.itemCount ?: 0) == 3 })
    }

    @Test
    fun activityEntertainmentShowsBothListsInTabsAndPages() {
        val screen = Host.launch(ActivityEntertainment::class.java)
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.count)
        // Scrolling moves no home background on this screen, and must not fail.
        val photos = page(pager, 0)
        photos.scrollBy(0, 2000)
        assertEquals(4, photos.adapter!!.itemCount)
        pager.currentItem = 1
        Host.idle()
        // Articles of every language: three and a banner, then the fourth on reaching the end.
        val articles = page(pager, 1)
        assertEquals(4, articles.adapter!!.itemCount)
        articles.scrollBy(0, 2000)
        assertTrue(Host.waitFor { articles.adapter!!.itemCount == 5 })
    }

    @Test
    fun aRecreatedActivityEntertainmentShowsItsListsAgain() {
        val screen = Robolectric.buildActivity(ActivityEntertainment::class.java).setup().recreate().get()
        assertEquals(4, page(screen.findViewById(R.id.viewPager), 0).adapter!!.itemCount)
    }
}
