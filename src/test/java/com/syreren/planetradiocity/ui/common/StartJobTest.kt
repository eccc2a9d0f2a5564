package com.syreren.planetradiocity.ui.common

import com.syreren.planetradiocity.utilities.DataConstant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.host.Host

@RunWith(RobolectricTestRunner::class)
class StartJobTest {

    @Test
    fun firstRunFetchesTheFeedAndOpensGdpr() {
        Host.useBackend()
        Host.online()
        val splash = Robolectric.buildActivity(ActivitySplash::class.java).setup().get()
        val app = shadowOf(Host.app)
        Host.waitFor { app.peekNextStartedActivity() != null }
        assertEquals(ActivityGDPR::class.java.name, app.nextStartedActivity.component!!.className)
        assertEquals(Host.backend.baseUrl, DataConstant.home.base_url)
        val gdpr = Robolectric.buildActivity(ActivityGDPR::class.java).setup().get()
        Host.idle()
    }
}
