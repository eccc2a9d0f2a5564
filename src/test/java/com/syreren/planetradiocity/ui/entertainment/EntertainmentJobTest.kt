/*
 * Tests the entertainment screens end to end against Host.backend. Setup starts the app and skips
 * login. Helpers reach the article and photo-story lists through the dashboard tab,
 * ActivityEntertainment's pager, the home list or the notification feed. Tests tap rows, follow
 * the detail activity that starts, and check share links, related lists and paging. point
 * retargets a home-feed label at another backend path so that empty, missing or failing pages can
 * be reached. DataConstant.home is static, so tests that change it more than once keep the earlier
 * feed and restore it between steps.
 */
package com.syreren.planetradiocity.ui.entertainment

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.kingfisher.easyviewindicator.AnyViewIndicator
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.EntertainmentAdapter
import com.syreren.planetradiocity.adapter.EntertainmentPhotoDetailsAdapter
import com.syreren.planetradiocity.adapter.ViewPagerAdapter
import com.syreren.planetradiocity.data.model.Entertainment
import com.syreren.planetradiocity.data.model.EntertainmentPhotoDetails
import com.syreren.planetradiocity.data.model.HomeItem
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.login.ActivityLogin
import com.syreren.planetradiocity.ui.notiifcation.listing.ActivityNotificationFeed
import com.syreren.planetradiocity.utilities.DataConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.host.Host

@RunWith(RobolectricTestRunner::class)
class EntertainmentJobTest {

    @Before
    fun startApp() {
        AppFlow.startApp()
        // Clears the intents queued by startApp so that the first follow in each test reads the
        // one started after Skip.
        shadowOf(Host.app).clearNextStartedActivities()
        // A new user who goes on without logging in.
        Host.launch(ActivityLogin::class.java).findViewById<View>(R.id.btnSkip).performClick()
    }

    /**
     * Reads a TextView's text as a String; callers pass the window's decor view so any id in the
     * activity can be found.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** The list on page [page] of [pager] (0 photos, 1 articles) once its first page has arrived. */
    private fun page(pager: ViewPager, page: Int): RecyclerView {
        // The view comes from the pager adapter's fragment for that page; requireView throws while
        // the fragment has no view, which is why callers idle after changing pages.
        val rv = (pager.adapter as ViewPagerAdapter).getItem(page).requireView().findViewById<RecyclerView>(R.id.viewList)
        // Items in the adapter mean the first page's request has been answered.
        assertTrue(Host.waitFor { (rv.adapter?.itemCount ?: 0) > 0 })
        return rv
    }

    /** Dashboard → Entertainment tab → page [n]. */
    private fun entertainmentTab(n: Int): RecyclerView {
        val dashboard = AppFlow.follow(ActivityDashboard::class.java)
        // Selecting the menu item switches the dashboard to the entertainment tab; Host.idle lets
        // the fragment and its pager be built before they are looked up.
        dashboard.findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_entertaonment
        Host.idle()
        val pager = dashboard.findViewById<ViewPager>(R.id.vpEntertainment)
        pager.currentItem = n
        Host.idle()
        return page(pager, n)
    }

    /** Taps item [n]; the adapter starts the detail from a background thread. */
    private fun tap(rv: RecyclerView, n: Int) {
        // The row must already have a view holder from a layout pass; the wait covers the detail
        // screen starting off the main thread.
        rv.findViewHolderForAdapterPosition(n)!!.itemView.performClick()
        assertTrue(Host.waitFor { shadowOf(Host.app).peekNextStartedActivity() != null })
    }

    @Test
    fun anArticleShowsItsBodyAndRelatedArticlesWhichOpenInTurn() {
        // Page 1 is the article list; its first row is item 101, as the share link below shows.
        tap(entertainmentTab(1), 0)
        val article = AppFlow.follow(ActivityEArticleDetails::class.java)
        val related = article.findViewById<RecyclerView>(R.id.rvRelatedNewsEArticle)
        assertTrue(Host.waitFor { (related.adapter?.itemCount ?: 0) > 0 })
        assertEquals("Ten songs for a rainy day", text(article.window.decorView, R.id.tvTitleEArticle))
        assertEquals("Rain, tea and a good playlist.", text(article.window.decorView, R.id.tvContentEArticle).trim())

        article.findViewById<View>(R.id.imgShare).performClick()
        val chooser = shadowOf(Host.app).nextStartedActivity
        // The chooser wraps the send intent, whose text is the base URL plus "pages/item/" and the
        // item id.
        assertEquals(Host.backend.baseUrl + "pages/item/101",
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // Related: same category first, then the same language; a banner closes the list.
        assertEquals(3, related.adapter!!.itemCount)
        related.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = AppFlow.follow(ActivityEArticleDetails::class.java)
        // The new activity's content arrives after launch, so the test waits for the title before
        // reading the body.
        assertTrue(Host.waitFor { text(next.window.decorView, R.id.tvTitleEArticle) == "Filmi geet ki kahani" })
        assertEquals("Ek safar purane gaano ke saath.", text(next.window.decorView, R.id.tvContentEArticle).trim())
    }

    @Test
    fun aPhotoStorySwipesThroughItsPhotosThenOpensTheNextStory() {
        tap(entertainmentTab(0), 0)
        val story = AppFlow.follow(ActivityEntertainmentPhotoDetails::class.java)
        val photos = story.findViewById<RecyclerView>(R.id.rvEntertainment_photo)
        assertTrue(Host.waitFor { (photos.adapter?.itemCount ?: 0) > 0 })
        // Story 201 has three photos; the next-story button stays invisible until the last photo
        // is showing.
        assertEquals(3, photos.adapter!!.itemCount)
        story.findViewById<View>(R.id.imgShare).performClick()
        assertEquals(Host.backend.baseUrl + "pages/item/201", shadowOf(Host.app).nextStartedActivity
            .getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        val indicator = story.findViewById<AnyViewIndicator>(R.id.pageIndicator_Ephoto)
        val next = story.findViewById<View>(R.id.btnNextGallery)

        // The indicator's currentPosition follows the scrolled list; the waits cover the
        // smooth-scroll animation.
        photos.smoothScrollToPosition(1)
        assertTrue(Host.waitFor { indicator.currentPosition == 1 })
        assertEquals(View.INVISIBLE, next.visibility)
        photos.smoothScrollToPosition(2)
        assertTrue(Host.waitFor { indicator.currentPosition == 2 })
        assertEquals(View.VISIBLE, next.visibility)

        // The list's banner after the first story is skipped.
        next.performClick()
        val second = AppFlow.follow(ActivityEntertainmentPhotoDetails::class.java)
        // An itemId of 202 shows that the banner after story 201 was passed over.
        assertEquals(202, second.itemId)
        assertTrue(Host.waitFor { (second.findViewById<RecyclerView>(R.id.rvEntertainment_photo).adapter?.itemCount ?: 0) == 3 })
    }

    @Test
    fun homeListEntertainmentItemsOpenTheSameScreens() {
        val home = AppFlow.follow(ActivityDashboard::class.java).findViewById<RecyclerView>(R.id.rvHomePage)
        assertTrue(Host.waitFor { (home.adapter?.itemCount ?: 0) > 0 })
        // Lays the list out in a 1080-wide box at its measured height so its row children exist.
        home.measure(0, 0); home.layout(0, 0, 1080, home.measuredHeight)
        // Each home row has an inner list with id rc_online_radio; the entertainment row is the
        // one whose adapter is an EntertainmentAdapter.
        val row = (0 until home.childCount).map { home.getChildAt(it).findViewById<RecyclerView>(R.id.rc_online_radio) }
            .first { it?.adapter is EntertainmentAdapter }!!
        // The home row holds two articles, then the photo stories.
        tap(row, 0)
        val article = shadowOf(Host.app).nextStartedActivity
        assertEquals(ActivityEArticleDetails::class.java.name, article.component!!.className)
        // entertainment_photo_itemId carries the tapped item's id to either detail screen.
        assertEquals(101, article.getIntExtra("entertainment_photo_itemId", 0))
        // Position 2 is the first photo story, after the two articles.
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
            // Waits until the feed has more than n items, so position n exists before the list is
            // laid out and tapped.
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
        // Launched on its own, outside the dashboard.
        val screen = Host.launch(ActivityEntertainment::class.java)
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.count)
        // Scrolling moves no home background on this screen, and must not fail.
        val photos = page(pager, 0)
        photos.scrollBy(0, 2000)
        // Four items means three entries and a banner, and the scroll must leave the count
        // unchanged.
        assertEquals(4, photos.adapter!!.itemCount)
        pager.currentItem = 1
        Host.idle()
        // Articles of every language: three and a banner, then the fourth on reaching the end.
        val articles = page(pager, 1)
        assertEquals(4, articles.adapter!!.itemCount)
        articles.scrollBy(0, 2000)
        // Scrolling to the end asks for the second page, which adds one article: 4 becomes 5.
        assertTrue(Host.waitFor { articles.adapter!!.itemCount == 5 })
    }

    @Test
    fun aRecreatedActivityEntertainmentShowsItsListsAgain() {
        // recreate() destroys and rebuilds the activity, and the photo list must fill again
        // afterwards.
        val screen = Robolectric.buildActivity(ActivityEntertainment::class.java).setup().recreate().get()
        assertEquals(4, page(screen.findViewById(R.id.viewPager), 0).adapter!!.itemCount)
    }

    /** Points the home feed's [label] at [url] for the requests made from now on. */
    private fun point(label: String, url: String) {
        // Swaps only the matching HomeItem for one with the new URL. copy builds a new feed
        // object, so a saved reference to the old feed keeps the old URLs and can be restored.
        DataConstant.home = DataConstant.home.copy(home_item = DataConstant.home.home_item.map { if (it.label == label) HomeItem(label, url) else it })
    }

    /**
     * Throws if the label is absent, which fails the test.
     */
    private fun url(label: String) = DataConstant.home.home_item.first { it.label == label }.media_url

    /**
     * Gives a detached RecyclerView a layout pass in a 1080-wide box so it creates child views for
     * its items.
     */
    private fun lay(rv: RecyclerView) { rv.measure(0, 0); rv.layout(0, 0, 1080, rv.measuredHeight) }

    /** ActivityEntertainment's photo and article lists, each with three items and a banner; the photos read the articles, which have a second page. */
    private fun twoPageLists(): List<RecyclerView> {
        // Pointing the photo list at the article path makes both lists load the same two-page
        // data, so both show 4 items and then 5.
        point("entertainment_photos", url("entertainment"))
        val pager = Host.launch(ActivityEntertainment::class.java).findViewById<ViewPager>(R.id.viewPager)
        val photos = page(pager, 0)
        pager.currentItem = 1
        Host.idle()
        return listOf(photos, page(pager, 1)).onEach { assertEquals(4, it.adapter!!.itemCount) }
    }

    @Test
    fun laterPagesAppendOnceAndAnEmptyOrMissingPageKeepsTheList() {
        val home = DataConstant.home
        // Scrolling on at the end while page two loads asks for it once.
        for (rv in twoPageLists()) {
            // Reaches the end, backs up 50 and returns, hitting the end twice while page two may
            // still be loading. The count must go from 4 to 5 and still be 5 after
            // Host.idle(1000), so the page is added once.
            rv.scrollBy(0, 2000); rv.scrollBy(0, -50); rv.scrollBy(0, 50)
            assertTrue(Host.waitFor { rv.adapter!!.itemCount == 5 })
            Host.idle(1000)
            assertEquals(5, rv.adapter!!.itemCount)
        }
        // Page two comes back with an empty list (no such category), or with none (the videos' answer).
        for (later in listOf(url("entertainment") + "/99", Host.backend.baseUrl + "videos")) {
            // Restores the original feed before each round, since point changed it in the round
            // before.
            DataConstant.home = home
            for (rv in twoPageLists()) {
                // The labels are repointed only after the first page has loaded, so only the
                // next-page request uses the new path.
                point("entertainment", later); point("entertainment_photos", later)
                rv.scrollBy(0, 2000)
                val list = rv.parent as View
                // The progress bar going away marks the end of the request; the list must then
                // keep its 4 items without showing tvNoData.
                assertTrue(Host.waitFor { list.findViewById<View>(R.id.progressBar).visibility == View.GONE })
                assertEquals(4, rv.adapter!!.itemCount)
                assertEquals(View.GONE, list.findViewById<View>(R.id.tvNoData).visibility)
            }
        }
    }

    @Test
    fun anArticleWhoseLoadFailsOrLacksFieldsEndsItsSpinner() {
        // Builds the intent the detail screen reads: item id, language, and the comingFrom source,
        // which is "MainArticle" unless given.
        fun open(id: Int, from: String = "MainArticle") = Host.launch(ActivityEArticleDetails::class.java, Intent()
            .putExtra("entertainment_photo_itemId", id).putExtra("entertainment_photo_language", "English").putExtra("comingFrom", from))
        fun spinnerGone(a: Activity) = Host.waitFor { a.findViewById<View>(R.id.progressHome).visibility == View.GONE }
        // No article 999: the details request fails.
        assertTrue(spinnerGone(open(999)))
        // The related request fails; the article is shown.
        val home = DataConstant.home
        // Appending "-gone" makes the related request fail while the details request still
        // succeeds.
        point("entertainment_related", url("entertainment_related") + "-gone")
        val article = open(101)
        assertTrue(Host.waitFor { text(article.window.decorView, R.id.tvTitleEArticle) == "Ten songs for a rainy day" })
        assertTrue(spinnerGone(article))
        // From a notification, details without title and link (the answer of an empty list): shown, related loaded.
        DataConstant.home = home
        // Points the article details at the list path, whose answer has no title or link; the
        // related list should still hold 3 items.
        point("entertainment_article", url("entertainment"))
        val bare = open(101, "Notifications")
        val related = bare.findViewById<RecyclerView>(R.id.rvRelatedNewsEArticle)
        assertTrue(Host.waitFor { (related.adapter?.itemCount ?: 0) == 3 })
        assertEquals(View.VISIBLE, bare.findViewById<View>(R.id.cvEntertainArticle).visibility)
    }

    @Test
    fun nextGalleryStopsWhereNoStoryFollows() {
        shadowOf(Host.app).clearNextStartedActivities()
        // Builds an Entertainment with only id, title, language, type and the two banner fields
        // set; every other field is empty.
        fun item(id: Int, type: String, banner: String = "", view: String = "") =
            Entertainment(id, "Story $id", "", "", "", "", "", "", "", "English", type, banner, view)
        // After the story: a banner that ends the list, or an article.
        for (next in listOf(item(0, "", "banner_add", DataConstant.KEY_ADS), item(101, DataConstant.KEY_ENTERTAINMENTARTICLE))) {
            // The story gets its own list as JSON under entertainment_photos at position 0, so
            // next decides what follows story 201.
            val story = Host.launch(ActivityEntertainmentPhotoDetails::class.java, Intent().putExtra("entertainment_photo_itemId", 201)
                .putExtra("entertainment_photo_language", "English").putExtra("entertainment_photo_position", 0)
                .putExtra("entertainment_photos", Gson().toJson(listOf(item(201, DataConstant.KEY_ENTERTAINMENTPHOTO), next))))
            story.findViewById<View>(R.id.btnNextGallery).performClick()
            // In both cases the button shows the last_item toast, keeps the story open and starts
            // nothing.
            assertEquals(story.getString(R.string.last_item), ShadowToast.getTextOfLatestToast())
            assertFalse(story.isFinishing)
            assertNull(shadowOf(Host.app).nextStartedActivity)
        }
        // No gallery 999: the spinner still goes.
        val none = Host.launch(ActivityEntertainmentPhotoDetails::class.java, Intent().putExtra("entertainment_photo_itemId", 999))
        // For an unknown gallery id the spinner must still be hidden.
        assertTrue(Host.waitFor { none.findViewById<View>(R.id.progressHome).visibility == View.GONE })
    }

    @Test
    fun itemsWithMissingFieldsBindOpenAndParcel() {
        val dashboard = AppFlow.follow(ActivityDashboard::class.java)
        // The detail may start on a background thread, so a default handler records any uncaught
        // exception into crash. The finally puts back the earlier handler for later tests.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        var crash: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        try {
            // An article without date and image; a photo without title.
            val articles = RecyclerView(dashboard).apply { layoutManager = LinearLayoutManager(dashboard) }
            articles.adapter = EntertainmentAdapter(dashboard, arrayListOf(
                Entertainment(105, "Late show", null, null, "", "", "", "", "", "English", DataConstant.KEY_ENTERTAINMENTARTICLE, "", "")), false)
            lay(articles)
            tap(articles, 0)
            // Gives the background start 500 to run before checking that nothing was caught.
            Host.idle(500)
            assertNull(crash)
            val photos = RecyclerView(dashboard).apply { layoutManager = LinearLayoutManager(dashboard) }
            photos.adapter = EntertainmentPhotoDetailsAdapter(dashboard, arrayListOf(EntertainmentPhotoDetails(1, null, null, null, null, "", "")))
            lay(photos)
            // One child shows that the photo row was bound despite its null fields.
            assertEquals(1, photos.childCount)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        // Gson leaves the fields the JSON lacks null; the item still goes through a Parcel.
        val parcel = Parcel.obtain()
        // Only item_id and title come from the JSON, and the round trip must read the title back.
        Gson().fromJson("""{"item_id":7,"title":"A"}""", Entertainment::class.java).writeToParcel(parcel, 0)
        // Rewinds the parcel so createFromParcel reads from the first value written.
        parcel.setDataPosition(0)
        assertEquals("A", Entertainment.CREATOR.createFromParcel(parcel).title)
    }

    @Test
    fun aListingNotificationForArticlesShowsTheirFilter() {
        // Opens the dashboard as an articles listing notification, with a title for the screen.
        val dashboard = Host.launch(ActivityDashboard::class.java, Intent().putExtra("comingFrom", "Notifications")
            .putExtra(DataConstant.listing_KEY, DataConstant.KEY_ENTERTAINMENTARTICLE).putExtra(DataConstant.TITLE_KEY, "New articles"))
        // A nullable findViewById returns null until the entertainment tab is built, so the test
        // polls for the pager.
        assertTrue(Host.waitFor { dashboard.findViewById<ViewPager?>(R.id.vpEntertainment) != null })
        val pager = dashboard.findViewById<ViewPager>(R.id.vpEntertainment)
        // Waits for the article page; the notification should select page 1 and show the filter
        // icon.
        page(pager, 1)
        assertEquals(1, pager.currentItem)
        assertEquals(View.VISIBLE, dashboard.findViewById<View>(R.id.ivFilterIcon).visibility)
    }
}
