/*
 * Builds fake opponent profiles for a random challenge by picking a first name, a last name, a
 * gender flag, a number and a country. It is a lazily created singleton, so the country list and
 * the partly blanked last-name array are fixed once per process. The `user` getter calls
 * `getName`, which sets the shared `isMan` flag. The getter then reads that flag to fill the
 * gender argument and choose the number range.
 */
package com.dravezo.tahadiy.ViewPagerFragmentsOnline.FindChallengeToPlay

import android.content.Context

import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.R

import kotlin.random.Random

class RandomChallenge private constructor(context: Context?) {
    /**
     * Read once when the singleton is built; `context!!` throws if the first `getInstance` call
     * passes null.
     */
    private var arrayCountryPath :Array<String> = context!!.resources.getStringArray(R.array.country_random)
    private var isMan = true
    private val arrayFirstNameWoman = arrayOf("شيماء",
            "خديجة",
            "مريم",
            "الاء",
            "رنا",
            "فاطمة",
            "صفية",
            "نهلة",
            "الطاف",
            "نجات",
            "خولة",
            "ربا",
            "صفيه",
            "فوزيه",
            "عائشة",
            "مروة",
            "وفاء",
            "هيفا",
            "عبير",
            "رغد",
            "مها",
            "سلوى",
            "ماريه",
            "افنان",
            "فيروز",
            "فردوس",
            "سهى",
            "خلود",
            "اروى",
            "رقية",
            "علياء",
            "هلا",
            "شهد",
            "شذى",
            "مودة",
            "ابتهال",
            "امل",
            "لطيفة",
            "عليمة",
            "هاجر",
            "اميرة",
            "تالة",
            "ثراء",
            "دارا",
            "دانة",
            "ريماس",
            "منال",
            "نوال",
            "سهام",
            "سارة",
            "شروق",
            "هدى",
            "نسمه",
            "نوال",
            "علوم")
    private val arrayFirstNameMan = arrayOf("محمد",
            "احمد",
            "مصطفى",
            "انس",
            "غيث",
            "ليث",
            "سلمان",
            "اسامة",
            "يونس",
            "يوسف",
            "حمزة",
            "وليد",
            "حميد",
            "عبد الله",
            "عبد العزيز",
            "عبد الرحمن",
            "عبد المجيد",
            "مهند",
            "عمر",
            "علي",
            "موسى",
            "صادق",
            "مروان",
            "ماهر",
            "طه",
            "امجد",
            "يحيى",
            "فهد")
    private val arrayLastName = arrayOf("محمد",
            "احمد",
            "مصطفى",
            "انس",
            "ليث",
            "سلمان",
            "اسامة",
            "يونس",
            "يوسف",
            "حمزة",
            "وليد",
            "حميد",
            "عبد الله",
            "عبد العزيز",
            "عبد الرحمن",
            "عبد المجيد",
            "مهند",
            "عمر",
            "علي",
            "موسى",
            "صادق",
            "مروان",
            "ماهر",
            "علاء",
            "طه",
            "امجد",
            "يحيى",
            "راشد",
            "صقر",
            "نزار",
            "صهيب",
            "معمر",
            "زيد",
            "زياد",
            "نصر",
            "صابر",
            "امين",
            "خالد",
            "عمار",
            "هيثم",
            "فهد")


    companion object{
        private var instance:RandomChallenge?=null
        // Only the first call's context is used; later calls return the existing instance and
        // ignore their argument.
        fun getInstance(context: Context?):RandomChallenge{
            if (instance==null)
                instance = RandomChallenge(context)
            return instance!!
        }
    }

    init {
        // blank out about half of the last names so some generated names have only a first name
        val middle:Int = arrayLastName.size/2
        // The range is inclusive, so this runs middle+1 times. For 41 names, middle is 20, giving
        // 21 draws. Repeated indexes can hit the same slot, so fewer entries may end up blank. A
        // blank last name produces a name with a trailing space.
        for (i in 0..middle) {
            val index = Random.nextInt(arrayLastName.size)

            arrayLastName[index] = ""
        }

    }

    val user:UserThisApp get(){
        // Must run before the return line, because `getName` sets `isMan`, which that line reads
        // twice.
        val name = getName()
        // Men get a value from 32 to 58 (the upper bound of `nextInt` is exclusive), women from 0
        // to 31. The country is drawn uniformly from the resource array.
        return UserThisApp(isMan.toString(),System.currentTimeMillis().toString(),if(isMan) Random.nextInt(32, 59).toString() else Random.nextInt(32).toString(),name,"",arrayCountryPath[Random.nextInt(arrayCountryPath.size)])
    }

    private fun getName():String{
        var firstName:String
        // The last name is drawn once before the loop; a retry redraws only the gender and first
        // name.
        val lastName:String = arrayLastName[Random.nextInt(arrayLastName.size)]
        do {
            // `nextInt(3)` yields 0, 1 or 2, and both 0 and 2 pass this test, so a woman is chosen
            // about two times in three.
            if (Random.nextInt(3) % 2 == 0){
                isMan = false
                firstName = arrayFirstNameWoman[Random.nextInt(arrayFirstNameWoman.size)]
            }
            else{
                isMan = true
                firstName = arrayFirstNameMan[Random.nextInt(arrayFirstNameMan.size)]
            }
        }while (firstName == lastName)
        return "$firstName $lastName"
    }
}
