/*
 * Passes a `UserThisApp` and a time string from a sender to one registered `OnValueChange`
 * listener through a shared singleton. The receiver must register with `setOnValueChange` before
 * anything is sent, because values are delivered at once and never stored.
 */
package com.dravezo.tahadiy.ViewPagerFragmentsOnline.FindChallengeToPlay

import android.util.Log

import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyInterface.OnValueChange

class SendChallengeBetweenClasses private constructor() {
    companion object{
        private var instance:SendChallengeBetweenClasses?=null
        /**
         * Creates the instance if needed and forwards the values immediately.
         */
        fun getInstance(userThisApp: UserThisApp,time:String):SendChallengeBetweenClasses{
            if (instance == null)
                instance = SendChallengeBetweenClasses()
            instance!!.sendValue(userThisApp,time)
            return instance!!

        }
        fun getInstance():SendChallengeBetweenClasses{
            if (instance == null)
                instance = SendChallengeBetweenClasses()
            return instance!!

        }
    }

    private var onValueChange:OnValueChange?=null
        /**
         * Replaces any earlier listener; passing null stops delivery.
         */
        fun setOnValueChange(onValueChange: OnValueChange?){
        this.onValueChange = onValueChange
    }

    fun sendValue(userThisApp:UserThisApp,time:String){
        // With no listener, the value is only logged and then lost.
        if (onValueChange != null){
            onValueChange?.onReceivedData(userThisApp,time)
        }else
            Log.d("error_send_data","no_listener_to_send_data_between_classes")
    }
}
