/*
 * Handles Firebase Cloud Messaging pushes and token refreshes. A data message's "message" text is
 * parsed as a JSON object, or as the first object of a JSON array. handleNotificationJson then
 * either posts a notification at once or sets an exact alarm that later broadcasts to
 * VoiceCallsBroadcastReceiver. A new token is sent as a Volley POST through the application's
 * request queue, together with the cached login's codes and the device id. When a notification has
 * an image URL, it is posted first and updated once Picasso delivers the bitmap, and the companion
 * field holds the Picasso target in the meantime.
 */
package com.britera.sucworld.fcm

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.app.NotificationCompat
import android.text.TextUtils
import com.android.volley.Request
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.britera.sucworld.R
import com.britera.sucworld.SucApplicationController
import com.britera.sucworld.broadcastreceivers.VoiceCallsBroadcastReceiver
import com.britera.sucworld.models.LoginUser
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppConstants
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.ObjectCache
import com.britera.sucworld.views.HomeScreenView
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

class MyFireBaseMessagingService : FirebaseMessagingService() {
    /**
     * Login read from ObjectCache in sendRegistration; when the cache returns null, the value from
     * an earlier call on this instance is kept.
     */
    private var loginInfo: LoginUser? = null
    private fun handleNotificationJson(jsonObject: JSONObject) {
        try {
            // optBoolean gives false when Visibility is missing, so such a message is scheduled
            // rather than shown; optString gives "" for missing text fields.
            val visibility = jsonObject.optBoolean("Visibility")
            val title = jsonObject.optString("Title")
            val message = jsonObject.optString("Text")
            val adImageUrl = jsonObject.optString("URL")
            val status = jsonObject.optString("URL1")
            val organizationCode = jsonObject.optString("OrganizationCode")
            val dateTime = jsonObject.optString("Datetime")
            if (visibility) {
                showNotification(title,message,adImageUrl,status)
            } else {
                val dateTimeCal = DateUtils.parseMillisToCalendar(dateTime)
                scheduleAlarm(organizationCode,title,message, dateTimeCal)
            }
        }
        catch (e:Exception){
            // Any failure while reading or acting on the message is only logged, and nothing is
            // retried.
            DebugLog.logInfo("Parse Notification exception", e.message)
        }
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        DebugLog.logInfo("Token received", token)
        sendRegistration(token)
    }

    private fun sendRegistration(token: String?) {
        // Without a network the token is not sent, and nothing here sends it later.
        if (NetworkUtils.isNetworkAvailable(this)) {
            val json = JSONObject()
            val finalJson = JSONArray()
            val userObj = ObjectCache.loadObject("cache_login_information", this)
            if (userObj != null) {
                loginInfo = userObj as LoginUser
            }
            val loginInfoLocal = loginInfo
            // Without a cached login there is nothing to register with, and the token is dropped.
            if (loginInfoLocal != null)
                try {
                    json.put("PushNotificationRegID", token)
                    // ANDROID_ID identifies the device to the server alongside the push token.
                    json.put("DEVICEID", android.provider.Settings.Secure.getString(
                            contentResolver, android.provider.Settings.Secure.ANDROID_ID))
                    // LoginID and UCODE both carry the login's uniqueCode.
                    json.put("LoginID", loginInfoLocal.uniqueCode)
                    json.put("UCODE", loginInfoLocal.uniqueCode)
                    json.put("SCODE", "")
                    json.put("STATUS", 0)
                    json.put("ClassId", 0)
                    json.put("UserType", loginInfoLocal.roleId)
                    finalJson.put(json)
                    // Kotlin's map toString gives {REGID=[...]}, which org.json reads with = as
                    // the key separator, so REGID holds the one-element array of registration
                    // fields as a parsed JSON array.
                    val jsonObject = JSONObject(mapOf("REGID" to finalJson.toString()).toString())
                    postRegistration(jsonObject)
                } catch (e: Exception) {
                    DebugLog.logDebug("Push Notification Exception", e.message)
                }
        }
    }


    private fun postRegistration(jsonObject: JSONObject) {
        val apiEndPoints = ApiEndpoints.getInstance(this)
        val url = apiEndPoints.pushNotificationRegIdUrl
        DebugLog.logInfo("gcm registration url ", url)
        DebugLog.logInfo("gcm registration request ", jsonObject.toString())
        // The URL and JSON are each passed twice; RegistrationRequest builds the request from the
        // requestUrl and body arguments.
        val request = RegistrationRequest(url,jsonObject,Request.Method.POST,url,jsonObject,
            RegistrationResponseListener.instance,
            RegistrationErrorListener.instance
        )
        // The request runs asynchronously, and the shared listeners only log the outcome.
        SucApplicationController.getInstance().addToRequestQueue(request)
    }


    private fun scheduleAlarm(organizationCode: String, title: String, message: String, calendar: Calendar) {
        DebugLog.logInfo("alarm message", message)
        val intent = Intent(this, VoiceCallsBroadcastReceiver::class.java)
        intent.putExtra("message",message)
        intent.putExtra("title",title)
        intent.putExtra("OrganizationCode",organizationCode)
        intent.action = AppConstants.smsVoiceCallsAction
        val alarmMgr = this.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        DebugLog.logInfo("Alarm Call scheduled at", calendar.time.toString())
        // Request code 0 and an intent that differs only in its extras make every call resolve to
        // the same PendingIntent. FLAG_UPDATE_CURRENT swaps in the new extras, and setExact with
        // that PendingIntent replaces any earlier alarm, so only the latest scheduled message
        // stays pending.
        val pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device to deliver the broadcast.
        alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        // Check if message contains a data payload.
        super.onMessageReceived(remoteMessage)
        val data = remoteMessage?.data
        // A null message or one without data is ignored, as is data without a "message" key.
        if (!(data.isNullOrEmpty())) {
            val payloadJson = data["message"] ?: return
            try {
                DebugLog.logInfo("Notification received", payloadJson)
                // Only the first object of an array payload is handled; any other text is parsed
                // as a single object, and parse failures are logged and dropped.
                if (payloadJson.contains("[")) {
                    val jsonArray = JSONArray(payloadJson)
                    if (jsonArray.length() > 0) {
                        val jsonObject = jsonArray.getJSONObject(0)
                        handleNotificationJson(jsonObject)
                    }
                } else {
                    val jsonObject = JSONObject(payloadJson)
                    handleNotificationJson(jsonObject)
                }
            } catch (e: Exception) {
                DebugLog.logInfo("Notification received exception", e.message)
            }

        }
    }

    private fun showNotification(title: String, message: String, adImageUrl: String, status: String) {
        val intent = Intent(this, HomeScreenView::class.java)
        // CLEAR_TOP reuses an existing HomeScreenView in the task and closes the activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // With request code 0, every notification shares this PendingIntent, and FLAG_ONE_SHOT
        // lets it fire only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
        val textStyle = NotificationCompat.BigTextStyle()
        textStyle.bigText(message)
        notificationBuilder.setStyle(textStyle)
        notificationBuilder.setContentTitle(title)
        notificationBuilder.setContentText(message)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setSound(defaultSoundUri)
        notificationBuilder.setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not create another, so calling this for
            // every notification is harmless.
            notificationManager.createNotificationChannel(NotificationChannel(channelId,
                "Orbit Alerts",NotificationManager.IMPORTANCE_DEFAULT))
        }

        if (!TextUtils.isEmpty(adImageUrl)) {
            val notificationIconTarget = NotificationIconTarget(notificationBuilder, notificationManager)
            // Picasso holds its target only weakly, so the latest one is kept here; otherwise it
            // is collected and the load cancelled before the image arrives.
            iconTarget = notificationIconTarget
            // Picasso's into must be called on the main thread, while onMessageReceived runs off
            // it, so the load is posted to the main looper.
            Handler(Looper.getMainLooper()).post(ImageLoadRunnable(adImageUrl,notificationIconTarget))
        }

        // Every notification uses id 0, so a new one replaces the previous; NotificationIconTarget
        // reposts under the same id once the image loads.
        notificationManager.notify(0, notificationBuilder.build())
    }

    companion object {
        /**
         * Kept in the companion so the reference does not depend on this service object outliving
         * the image load.
         */
        private var iconTarget: NotificationIconTarget? = null
    }
}
