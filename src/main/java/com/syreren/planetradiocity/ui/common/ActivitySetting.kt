/*
 * Settings screen built on BaseActivity. onCreate wires the back, privacy, feedback, about,
 * notification and logout controls, and each tap logs a settings-click event through
 * Utils.firebaselogSettingClick with its own action constant. PrefrenceHelper decides whether the
 * logout entry is shown (a non-empty stored KEY_USER) and whether the notification switch starts
 * checked (stored isSubscribed equal to "1"). After confirmation in a dialog, logout clears the
 * stored preferences, signs out of Firebase and Facebook login, empties and stops player, and
 * restarts at ActivityGDPR in a fresh task. prefrenceHelper is assigned in onCreate before any of
 * these reads.
 */
package com.syreren.planetradiocity.ui.common

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat

import com.facebook.login.LoginManager
import com.google.firebase.auth.FirebaseAuth
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.playerui.IPlayer
import com.syreren.planetradiocity.ui.base.BaseActivity
import com.syreren.planetradiocity.ui.webview.ActivityWebView
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.Utils

class ActivitySetting : BaseActivity() {
    /**
     * lateinit: any access before its assignment in onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefrenceHelper: PrefrenceHelper
    /**
     * The empty list that replaces player.playList on logout, so no tracks stay queued.
     */
    var blankPlaylist: ArrayList<IPlayer.Track> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })

        prefrenceHelper = PrefrenceHelper(this)

        Utils.firebaselogScreenView(this,DataConstant.GA_SCREEN_NAME_SETTINGSCREEN)

        // Logout is shown only for a stored user string that is neither null nor empty; for
        // example, a stored "" hides it.
        if (prefrenceHelper.getPreferencesString(DataConstant.KEY_USER) != null && prefrenceHelper.getPreferencesString(DataConstant.KEY_USER)!!.isNotEmpty()
        ) {
            findViewById<TextView>(R.id.tvLogout).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvLogout).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tvPrivacy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    val intent = Intent(this@ActivitySetting, ActivityWebView::class.java)
                    intent.putExtra("webpage_url", DataConstant.privacyUrl)
                    // ActivityWebView gets the same two extra keys the consent screen uses:
                    // webpage_url and webpage_title.
                    intent.putExtra("webpage_title", DataConstant.KEY_PRIVACY)
                    startActivity(intent)


                    // Logging sits inside the same try, so it runs only if startActivity returned
                    // without throwing.
                    Utils.firebaselogSettingClick(this@ActivitySetting,DataConstant.GA_VALUE_EVENTCATEGORY_SETTINGSCLICK,DataConstant.GA_SCREEN_NAME_SETTINGSCREEN,
                        DataConstant.GA_KEY_EVENTNAME_SETTINGS_CLICK,DataConstant.GA_VALUE_EVENT_ACTION_PRIVACY)

                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
        });
        findViewById<TextView>(R.id.tvFeedback).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    val manager = this@ActivitySetting.packageManager
                    val info = manager.getPackageInfo(
                        this@ActivitySetting.packageName, 0
                    )
                    // longVersionCode exists only from API 28 (P); older devices fall back to the
                    // int versionCode. Either value is only concatenated into text, so the
                    // differing types do not matter.
                    val versionCode =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode
                    val versionName = info.versionName

                    // The text has the form "Feedback (Version name :<name> & Version code :<code>
                    // & <details>) : " and is sent as the email subject, not the body.
                    var msg =
                        "Feedback (Version name :" + versionName + " & Version code :" + versionCode + " & " + com.syreren.planetradiocity.utilities.Utils.getFeedbackDetails() + ") : "
                    val emailIntent = Intent(Intent.ACTION_SEND)
                    emailIntent.type = "plain/text"
                    emailIntent.putExtra(
                        Intent.EXTRA_EMAIL,
                        arrayOf(DataConstant.planetradiocityemail)
                    )
                    // setPackage limits the send intent to the Gmail app, and createChooser then
                    // wraps that restricted intent.
                    emailIntent.setPackage("com.google.android.gm")
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, msg)
                    startActivity(
                        Intent.createChooser(
                            emailIntent,
                            "Send email"
                        )
                    )

                    Utils.firebaselogSettingClick(this@ActivitySetting,DataConstant.GA_VALUE_EVENTCATEGORY_SETTINGSCLICK,DataConstant.GA_SCREEN_NAME_SETTINGSCREEN,
                        DataConstant.GA_KEY_EVENTNAME_SETTINGS_CLICK,DataConstant.GA_VALUE_EVENT_ACTION_FEEDBACK)
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
        });

        findViewById<TextView>(R.id.tvAbout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    val intent = Intent(this@ActivitySetting, ActivityWebView::class.java)
                    intent.putExtra("webpage_url", DataConstant.aboutus)
                    intent.putExtra("webpage_title", DataConstant.KEY_ABOUT)
                    startActivity(intent)
                    Utils.firebaselogSettingClick(this@ActivitySetting,DataConstant.GA_VALUE_EVENTCATEGORY_SETTINGSCLICK,DataConstant.GA_SCREEN_NAME_SETTINGSCREEN,
                        DataConstant.GA_KEY_EVENTNAME_SETTINGS_CLICK,DataConstant.GA_VALUE_EVENT_ACTION_ABOUT)
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }

            }
        });


        // The initial state comes from the stored string equalling "1"; a null stored value
        // compares false, so the switch starts unchecked.
        findViewById<SwitchCompat>(R.id.switchNotification).setChecked(
            prefrenceHelper.getPreferencesString(DataConstant.isSubscribed).equals("1")
        )

        // The listener is attached after setChecked, so setting the initial state does not trigger
        // subscribe or unsubscribe; any later change of the switch does.
        findViewById<SwitchCompat>(R.id.switchNotification).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    // This is the same subscription call the consent screen makes when the user
                    // accepts.
                    Utils.subscribeforNotification(this@ActivitySetting)
                    Utils.firebaselogSettingClick(this@ActivitySetting,DataConstant.GA_VALUE_EVENTCATEGORY_SETTINGSCLICK,DataConstant.GA_SCREEN_NAME_SETTINGSCREEN,
                        DataConstant.GA_KEY_EVENTNAME_SETTINGS_CLICK,DataConstant.GA_VALUE_EVENT_ACTION_SETTING_NOTIFICATION+" Subscribed")
                } else {
                    Utils.unSubscribeforNotification(this@ActivitySetting)
                    Utils.firebaselogSettingClick(this@ActivitySetting,DataConstant.GA_VALUE_EVENTCATEGORY_SETTINGSCLICK,DataConstant.GA_SCREEN_NAME_SETTINGSCREEN,
                        DataConstant.GA_KEY_EVENTNAME_SETTINGS_CLICK,DataConstant.GA_VALUE_EVENT_ACTION_SETTING_NOTIFICATION+" Unsubscribed")

                }
            }
        })


        findViewById<TextView>(R.id.tvLogout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                var builder =
                    AlertDialog.Builder(this@ActivitySetting);
                // setCancelable(true) lets a back press or a tap outside the dialog close it
                // without logging out.
                builder.setMessage("Are you sure you want to logout ?")
                    .setCancelable(true)
                    .setPositiveButton(
                        "Confirm",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // Stored preferences, including the user and consent values, are
                                // cleared before the Firebase and Facebook sign-outs.
                                prefrenceHelper!!.deletePreferencesString()
                                FirebaseAuth.getInstance().signOut();
                                LoginManager.getInstance().logOut()
                                // The playlist is replaced with the empty list before stop, so
                                // nothing is left queued.
                                player.playList = blankPlaylist
                                player.stop()
                                val intent = Intent(this@ActivitySetting, ActivityGDPR::class.java)
                                // CLEAR_TASK together with NEW_TASK clears the existing task, so
                                // ActivityGDPR becomes the only activity and back cannot return to
                                // settings.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                                // The logout event is logged after the restart intent is sent,
                                // still within the same click.
                                Utils.firebaselogSettingClick(this@ActivitySetting,DataConstant.GA_VALUE_EVENTCATEGORY_SETTINGSCLICK,DataConstant.GA_SCREEN_NAME_SETTINGSCREEN,
                                    DataConstant.GA_KEY_EVENTNAME_SETTINGS_CLICK,DataConstant.GA_VALUE_EVENT_ACTION_LOGOUT)
                                // The toast is shown with this activity's context even though the
                                // task clear is removing this activity.
                                Toast.makeText(
                                    this@ActivitySetting,
                                    this@ActivitySetting.resources.getString(R.string.logout_success),
                                    Toast.LENGTH_SHORT
                                ).show();
                            }
                        })
                    .setNegativeButton(
                        "Cancel",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                dialog.dismiss()
                            }
                        })
                // Any exception thrown while showing the dialog is printed, so the click does
                // nothing visible instead of crashing.
                try {
                    builder.show();
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        });


    }
}
