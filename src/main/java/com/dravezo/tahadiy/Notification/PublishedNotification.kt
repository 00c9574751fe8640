/*
 * Builds Android notifications for one of several kinds of event, chosen by the type string given
 * to the factory: a chat message, a friend request, a challenge invite, or a reminder when the app
 * has not been opened. createNotificationChannel must run before getNotification. It is the only
 * place that sets the channel id the builder uses, and until then id is empty. getNotification
 * wraps a launch intent that carries the user and type, then fills the title, text and icons for
 * that type. For the reminder case it hands off to a helper that reads and updates timestamps in
 * the challenge_app preferences to pick its text.
 */
package com.dravezo.tahadiy.Notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.dravezo.tahadiy.R
import com.dravezo.tahadiy.Activity.ChatToFriend
import com.dravezo.tahadiy.Activity.MainActivity
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.COUNT_LEVEL
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.KEY_LAST_OPEN_APP
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.KEY_LAST_OPEN_LEVEL_QUESTION
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.TYPE_CHALLENGE
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.TYPE_NEW_FRINED
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.TYPE_NEW_MESSAGE
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.TYPE_NOTIFICATION
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.getNameCountry
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.getNumber
import com.dravezo.tahadiy.Encapsulation.LevelQuestion
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyClasses.OperatorWithQuestions
import com.google.firebase.auth.FirebaseAuth

import java.io.Serializable

import kotlin.random.Random

class PublishedNotification private constructor(private val context: Context, private val userThisApp: UserThisApp?, private val type: String) {
    private var ringtone: Ringtone? = null
    /**
     * One day in milliseconds: 60*60*24*1000 = 86,400,000. It is multiplied by 7, 10 and 30 for
     * the reminder thresholds.
     */
    private var oneDayTimestamp:Long= 60*60*24*1000
    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
    }
    /**
     * Every read of this property calls edit() and returns a new editor, so each put must be
     * committed or applied in the same chained expression or it is lost.
     */
    private val sharedPreferencesEditor: SharedPreferences.Editor
        get() = sharedPreferences.edit()
    private var name: String=""
    private var descriptionText: String= ""
    private var id: String=""
    lateinit var notificationManager: NotificationManager
    init {
        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }


    /**
     * Picks the channel id and name from the type and registers the channel with a pop sound. The
     * chat and friend-request channels use the sender's userName as id, so each sender gets a
     * separate channel, while the other types share fixed ids. Those two types dereference
     * userThisApp, so they need a user.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun createNotificationChannel() {

        // Register the channel with the system. You can't change the importance
// or other notification behaviors after this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            when (type) {
                TYPE_NEW_MESSAGE -> {
                    name = context.getString(R.string.channel_name_chat)
                    id = userThisApp!!.userName

                }
                TYPE_NEW_FRINED -> {
                    name = context.getString(R.string.channel_name_request_friend)
                    id = userThisApp!!.userName

                }
                TYPE_CHALLENGE -> {
                    name = context.getString(R.string.channel_name_challenge)
                    id = "device_challenge"

                }
                else -> {
                    name = context.getString(R.string.channel_name_offline)
                    id = "device"

                }
            }
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(id, name, importance)


            mChannel.description = descriptionText
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

            mChannel.setSound(
                Uri.parse("android.resource://" + context.packageName + "/" + R.raw.sound_pop),
                audioAttributes
            )


            notificationManager.createNotificationChannel(mChannel)


        }

    }

     /**
      * Builds the notification for this instance's type, and text is shown only for chat messages.
      * Every type except the reminder reaches the large-icon step, which dereferences userThisApp.
      */
     fun getNotification(text:String?=null): Notification {

        // Chat notifications open the chat screen with the sender attached, and every other type
        // opens the main activity.
        val intent =if (type==TYPE_NEW_MESSAGE)  Intent(context, ChatToFriend::class.java).putExtra("extra_challenges_or_friend",userThisApp as Serializable?)
        else Intent(context, MainActivity::class.java)
            // NEW_TASK with CLEAR_TASK replaces the app's existing task when the notification is
            // tapped. The fromNotification and type extras let the opened activity tell how it was
            // launched.
            intent .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .putExtra("fromNotification", true)
            .putExtra(TYPE_NOTIFICATION, type)
            .putExtra("extra_challenges_or_friend", userThisApp as Serializable?)




        // Masking with 0xfffffff keeps the low 28 bits of the clock, so the request code is a
        // non-negative Int. FLAG_CANCEL_CURRENT cancels an earlier pending intent with the same
        // request code and intent before creating this one.
        val requestID = (System.currentTimeMillis() and 0xfffffff).toInt()
        val pendingIntent = PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_CANCEL_CURRENT)

        val builder=NotificationCompat.Builder(context,id)

        builder.setAutoCancel(true)
            .setContentIntent(pendingIntent)
        // The reminder case returns before the large icon is set, so it needs no user.
        if(type=="type_offline")
            return getNotificationOffline(builder)
        else if (type == TYPE_NEW_MESSAGE){

            builder.setSmallIcon(R.drawable.ic_face)
                .setContentTitle(userThisApp!!.name+" "+ context.getString(R.string.new_message))
                .setContentText(text)
        }
        else if (type == TYPE_NEW_FRINED){

            builder.setSmallIcon (R.drawable.ic_plus_green)
                .setContentTitle(context.getString(R.string.have_new_request_friend))
                .setContentText(userThisApp!!.name+" "+ context.getString(R.string.new_request_friend))
        }

        else if(type== TYPE_CHALLENGE){
            // Challenge invites stay after being tapped, overriding the auto-cancel set above.
            // They also add a button that fires the same pending intent.
            builder.setAutoCancel(false)
            // The text combines the user's name, the country looked up from countryPath, and one
            // of two one-letter prefixes. The prefix is chosen by whether token parses as true,
            // and toBoolean accepts only "true", ignoring case.
            builder.setSmallIcon(R.drawable.ic_finish)
                .setContentTitle("لديك تحدي جديد")
                .setContentText("${userThisApp!!.name} من ${getNameCountry(context,userThisApp.countryPath)} ${if(userThisApp.token.toBoolean()) "ي" else "ت"}ريد بدأ تحدي معك ")
                .addAction(R.drawable.ic_finish,"ابدا التحدي",pendingIntent)
                .setSound(Uri.parse("android.resource://" + context.packageName + "/" + R.raw.sound_pop)
                )
        }


        // The avatar is read from assets using the user's image number plus one, passed through
        // getNumber. The stream is closed after decoding.
        val ims=context.assets.open("image_user/image_user"+ getNumber(userThisApp!!.image.toInt()+1) +".png")
        builder.setLargeIcon(BitmapFactory.decodeStream(ims))
        ims.close()


       return builder.build()
    }




    /**
     * Picks a reminder text in priority order: absent more than 10 days, then no level hint for
     * more than 7 days, else a random line. Each of the first two branches stores the current
     * time, so it does not repeat until its interval passes again.
     */
    private fun getNotificationOffline(builder:NotificationCompat.Builder): Notification {
        val currentTime = System.currentTimeMillis()
        builder.setContentTitle("مرحبا " + sharedPreferences.getString("name", "") + " " + convertToEmoji(0x1F44B))
            .setSmallIcon(R.drawable.ic_face)

        // A missing key reads as 0, so a first run takes this branch. For example, a last open on
        // day 0 plus 864,000,000 ms is passed on day 11. commit writes synchronously before the
        // text is returned.
        return builder.setContentText(if (sharedPreferences.getLong(KEY_LAST_OPEN_APP, 0) + oneDayTimestamp*10 < currentTime) {
                    sharedPreferencesEditor.putLong(KEY_LAST_OPEN_APP, System.currentTimeMillis()).commit()

            "لقد غبت عنا  كثيرا " + convertToEmoji(0x1F622) + " عائلة تحدي تفتقدك " + convertToEmoji(0x2764)
        } else if (sharedPreferences.getLong(KEY_LAST_OPEN_LEVEL_QUESTION, 0) + oneDayTimestamp*7 < currentTime) {
                    sharedPreferencesEditor.putLong(KEY_LAST_OPEN_LEVEL_QUESTION, System.currentTimeMillis()).commit()

            getTextNotification()
        } else {
            // nextInt(4) yields 0 to 3, which the numbered branches cover.
            when (Random.nextInt(4)) {
                0 -> "هل تشعر بالملل " + convertToEmoji(0x1F615) + " قم بالدخول للتطبيق لتنمي معلوماتك  " + convertToEmoji(0x1F609)

                1 -> "عائلة تحدي تفتقدك " + convertToEmoji(0x2764)

                2 -> "هناك العديد من المراحل المغلقة حاول تجاوزها"

                3 -> {
                    val mTextToUser = StringBuilder()
                    val auth = FirebaseAuth.getInstance()
                    // A signed-out user gets a sign-in prompt prefixed to the message.
                    if (auth.currentUser == null) {
                        mTextToUser.append("قم بتسجيل الدخول عبر حساب جوجل ")
                    }
                    mTextToUser.append("هناك العديد من المنافسين حول العالم في انتظارك " + convertToEmoji(0x1F920))
                    mTextToUser.toString()
                }
                else -> {
                    "  " + convertToEmoji(0x2764)
                }
            }
        }
        ).build()
    }

    /**
     * Turns a Unicode code point into a string. Code points above 0xFFFF become a surrogate pair
     * of two chars.
     */
    private fun convertToEmoji(unicode: Int): String {
        return String(Character.toChars(unicode))
    }

    /**
     * Returns the question and answer of the first unsolved level in the stage stored as sum.
     * levelQuestions holds each question directly followed by its answer.
     */
    private fun getTextNotification(): String {
        val levelQuestions = OperatorWithQuestions.getInstance(context).levelQuestions

        val sum = sharedPreferences.getInt( "sum", 0)
        // For example, 600 entries give 600/2 = 300, then /3 = 100, minus 1 = 99, so a sum of 99
        // or more counts as finished.
        val size = levelQuestions.size / 2 / 3 - 1

        if (sum >= size) {
            // Sets the last hint time 30 days ahead, so the 7-day check in the reminder stays
            // false for about 37 days.
            sharedPreferencesEditor.putLong(KEY_LAST_OPEN_LEVEL_QUESTION,System.currentTimeMillis()+oneDayTimestamp*30).apply()

            return "مبارك لك حل جميع مراحل اللعب " +convertToEmoji(0x1F389)+ " انت حقا عبقري \n سيتم اضافة مراحل جديدة في التحديثات القادمة ان شاء الله"
        }

        var level = 0


        // first level of this stage whose question is still unanswered
        while (level < COUNT_LEVEL / 2) {
            // A missing key defaults to true, so a level with no stored flag counts as unsolved
            // and stops the scan.
            if (sharedPreferences.getBoolean("${sum}_level_${level}_question", true)) {
                break
            }
            level++
        }

        // Each stage spans COUNT_LEVEL entries and each level spans two. For example, sum 2 and
        // level 3 read entry 2*COUNT_LEVEL+6 as the question and +7 as the answer.
        val levelQuestion =
            LevelQuestion(levelQuestions[(sum * COUNT_LEVEL) + (level * 2)], levelQuestions[(sum * COUNT_LEVEL) + (level * 2) + 1])
        return "اجابة السؤال ( ${levelQuestion.question} )\n" +
                " في المرحلة رقم $sum هو : ${levelQuestion.answer}"
    }

    /**
     * Plays the pop sound through a Ringtone and keeps a reference to it in the field.
     */
    private fun playSoundNotification() {
        ringtone = RingtoneManager.getRingtone(
            context,
            Uri.parse("android.resource://" + context.packageName + "/" + R.raw.sound_pop)
        )

        ringtone!!.play()

    }
    companion object {

        /**
         * Every call creates a new instance, and nothing is cached.
         */
        fun getInstance(context: Context, userThisApp: UserThisApp?=null, type: String):PublishedNotification{
            return PublishedNotification(context,userThisApp,type)
        }
    }

}
