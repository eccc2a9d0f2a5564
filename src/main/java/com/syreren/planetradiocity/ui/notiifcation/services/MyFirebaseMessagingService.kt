/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens a
 * screen chosen by the message's "type". onMessageReceived copies type, title, data and imageURL
 * from the message into a fresh NotificationData. If an image URL is present, an AsyncTask
 * downloads it off the main thread and posts the notification from onPostExecute. Otherwise the
 * notification is posted at once. showNotification maps the type to a target activity and extras
 * and wraps the intent in a one-shot PendingIntent. On Android O and later it also makes sure the
 * channel exists, then builds a big-picture or big-text notification. Ids come from the shared
 * NotificationID counter, so each new notification sits beside earlier ones rather than replacing
 * them.
 */
package com.syreren.planetradiocity.ui.notiifcation.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.data.model.NotificationData
import com.syreren.planetradiocity.ui.entertainment.ActivityEArticleDetails
import com.syreren.planetradiocity.ui.entertainment.ActivityEntertainmentPhotoDetails
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.podcast.ActivityPodCastDetail
import com.syreren.planetradiocity.ui.radio.ActivityRadioDetail
import com.syreren.planetradiocity.ui.video.ActivityVideoDetail
import com.syreren.planetradiocity.utilities.DataConstant
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * The same id is used to create the channel and to build the notification; the two must match
     * or the notification has no channel on Android O and later.
     */
    var NOTIFICATION_CHANNEL_ID = "SyreRenJagran"
    /**
     * A new instance is made for each message, so a later message cannot change the fields an
     * earlier message's image download will post.
     */
    var notificationData = NotificationData("", "", "", "", null)

    /**
     * Only defers to the superclass; the new token is not stored or sent anywhere here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.toIntent() != null) {
            notificationData = NotificationData("", "", "", "", null)
            // The message payload is read as intent extras, so any missing key leaves its field
            // null.
            notificationData.type = remoteMessage.toIntent().getStringExtra("type")
            notificationData.title = remoteMessage.toIntent().getStringExtra("title")
            notificationData.data = remoteMessage.toIntent().getStringExtra("data")
            notificationData.imageURL = remoteMessage.toIntent().getStringExtra("imageURL")


            // A null or empty URL skips the download, and the notification is posted immediately
            // without a picture.
            if (!notificationData.imageURL.isNullOrEmpty()) {
                // The task is constructed before execute, and at that moment it captures the
                // NotificationData just built for this message.
                generatePictureStyleNotification(applicationContext).execute(notificationData.imageURL)
            } else {
                showNotification(notificationData)
            }
        }

    }

    private fun showNotification(notificationdata: NotificationData) {
        var intent: Intent

        // The branches are checked in order and the first match wins; an unrecognised type falls
        // through to a bare Intent with no target class.
        if (notificationdata.type == DataConstant.LAUNCH_KEY) {
            intent = Intent(this, ActivityDashboard::class.java)
            // Unlike the listing branch, this one stores the type itself, not the data, under
            // listing_KEY.
            intent.putExtra(DataConstant.listing_KEY, notificationdata.type)
            intent.putExtra(DataConstant.TITLE_KEY, notificationdata.title)

        } else if (notificationdata.type == DataConstant.entertainmentArticle_KEY) {
            intent = Intent(this, ActivityEArticleDetails::class.java)
            intent.putExtra("entertainment_photo_language", "0")
            // For the article, photo, podcast and video types, data must hold a decimal integer;
            // otherwise parseInt throws NumberFormatException. On the no-image path that exception
            // leaves onMessageReceived, while on the image path the try in onPostExecute catches
            // it.
            intent.putExtra("entertainment_photo_itemId", Integer.parseInt(notificationdata.data))

        } else if (notificationdata.type == DataConstant.entertainmentPhotos_KEY) {
            intent = Intent(this, ActivityEntertainmentPhotoDetails::class.java)
            intent.putExtra("entertainment_photo_itemId", Integer.parseInt(notificationdata.data))
            intent.putExtra("entertainment_photo_language", "0")

        } else if (notificationdata.type == DataConstant.otherPodcast_KEY) {
            intent = Intent(this, ActivityPodCastDetail::class.java)
            // The two podcast branches differ only in the podcastType extra they pass.
            intent.putExtra("podcastType", DataConstant.otherPodcast_KEY)
            intent.putExtra("podcast_itemId", Integer.parseInt(notificationdata.data))
            intent.putExtra("podcast_language", "0")
        } else if (notificationdata.type == DataConstant.funPodcast_KEY) {
            intent = Intent(this, ActivityPodCastDetail::class.java)
            intent.putExtra("podcastType", DataConstant.funPodcast_KEY)
            intent.putExtra("podcast_itemId", Integer.parseInt(notificationdata.data))
            intent.putExtra("podcast_language", "0")
        } else if (notificationdata.type == DataConstant.listing_KEY) {
            intent = Intent(this, ActivityDashboard::class.java)
            intent.putExtra(DataConstant.listing_KEY, notificationdata.data)
            intent.putExtra(DataConstant.TITLE_KEY, notificationdata.title)
        } else if (notificationdata.type == DataConstant.radio_KEY) {
            intent = Intent(this, ActivityRadioDetail::class.java)
            // Radio passes data through as a string, without parsing it.
            intent.putExtra("rdValue", notificationdata.data)
        } else if (notificationdata.type == DataConstant.update_KEY) {
            intent = Intent(this, ActivityDashboard::class.java)
            intent.putExtra(DataConstant.update_KEY, "")
            intent.putExtra(DataConstant.TITLE_KEY, notificationdata.title)
        } else if (notificationdata.type == DataConstant.video_KEY) {
            intent = Intent(this, ActivityVideoDetail::class.java)
            intent.putExtra("videoItemId", Integer.parseInt(notificationdata.data))
            intent.putExtra("videoLanguage", "0")
        } else {
            intent = Intent()
        }

        // Added to every intent, including the bare fallback one.
        intent.putExtra("comingFrom", "Notifications")


        // If the target activity is already in the task, CLEAR_TOP closes the activities above it
        // and brings it to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // FLAG_ONE_SHOT lets this pending intent be sent only once. The request code is the
        // notification's own id, so a later message of the same type keeps its own extras.
        val notificationId = NotificationID.id
        val pendingIntent = PendingIntent.getActivity(
            this, notificationId /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT
        )
        val notificationManager: NotificationManager
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is named after the current message's title. Re-creating an existing
            // channel can update its name but leaves its importance as first set.
            val notificationChannel =
                NotificationChannel(NOTIFICATION_CHANNEL_ID, notificationdata.title, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = ContextCompat.getColor(applicationContext, R.color.colorAccent)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID).canBypassDnd()
        }


        val mBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)

        val iconNotification = R.mipmap.notification_icon

        // Both branches set the same small icon; only Lollipop and later also get the primary
        // tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(iconNotification)
            mBuilder.color = ContextCompat.getColor(this, R.color.colorPrimary)
        } else {
            mBuilder.setSmallIcon(iconNotification)
        }
        // Tapping the notification dismisses it. The title is used as the content text, and no
        // separate content title is set.
        mBuilder.setAutoCancel(true)
            .setContentText(notificationdata.title)
            .setContentIntent(pendingIntent)

        // The big picture is used only when a URL was given and decoding produced a bitmap; a
        // failed download falls back to big text.
        if (!notificationdata.imageURL.isNullOrEmpty() && notificationdata.imageBitmap != null) {
            var notificationimage = NotificationCompat.BigPictureStyle()
            notificationimage.setSummaryText(notificationdata.title)
            notificationimage.bigPicture(notificationdata.imageBitmap)
            mBuilder.setStyle(notificationimage)
        } else {
            val bigStyle = NotificationCompat.BigTextStyle()
            bigStyle.bigText(notificationdata.title)
            mBuilder.setStyle(bigStyle)
        }

        // Posting under the same id used as the PendingIntent request code keeps each notification
        // and its tap target paired.
        notificationManager.notify(notificationId, mBuilder.build())
    }

    /**
     * Process-wide and thread-safe. The first id is 1, then 2, 3 and so on, and the count starts
     * again from 0 whenever the process restarts.
     */
    object NotificationID {
        private val counter = AtomicInteger(0)
        val id: Int
            get() = counter.incrementAndGet()
    }

    /**
     * It is an inner class so that onPostExecute can call the service's private showNotification.
     */
    private inner class generatePictureStyleNotification(internal var ctx: Context) : AsyncTask<String, Void, Bitmap>() {
        // The message this download belongs to, taken when the task is made.
        private val notificationData = this@MyFirebaseMessagingService.notificationData

        protected override fun doInBackground(vararg params: String?): Bitmap? {
            var inputStream: InputStream? = null
            try {
                // params[0] is the imageURL passed to execute.
                val url = URL(params[0])
                val connection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                inputStream = connection.inputStream
                // decodeStream returns null for data it cannot decode, which leads to the same
                // text-only notification as a failed download.
                return BitmapFactory.decodeStream(inputStream)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Every caught exception ends here, so the notification still posts, without a
            // picture.
            return null
        }

        protected override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            try {
                // Runs on the main thread. The bitmap is stored on this message's notificationData
                // before it is posted.
                notificationData.imageBitmap = result
                showNotification(notificationData)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
