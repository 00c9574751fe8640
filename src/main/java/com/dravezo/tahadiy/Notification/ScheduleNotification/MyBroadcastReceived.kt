/*
 * Receives a broadcast and responds only by calling SplashScreen.isForeground with the received
 * context.
 */
package com.dravezo.tahadiy.Notification.ScheduleNotification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.dravezo.tahadiy.Activity.SplashScreen

class MyBroadcastReceived : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        SplashScreen.isForeground(context!!)
    }
}
