/*
 * Turns the raw strings held by MyQuestions into Question lists for a difficulty level. For a
 * level, seven topic strings are fetched in a fixed order and each is cut into items by getList.
 * getArrayListQuestions then groups every five items into one Question, and the results are
 * appended together. getInstance builds a fresh object on every call, so nothing is shared between
 * callers.
 */
package com.dravezo.tahadiy.MyClasses

import android.content.Context

import com.dravezo.tahadiy.Encapsulation.Question

/**
 * Builds question lists by splitting the stored question strings, by level.
 */

class OperatorWithQuestions private constructor(context: Context){

    /**
     * Every getter dereferences this with !!, so assigning null makes each later question request
     * throw NullPointerException.
     */
    var myQuestions: MyQuestions? = MyQuestions()

    /**
     * Level 1 is easy and 2 is middle. Every other value, including 0 or a negative number, falls
     * through to difficult.
     */
    fun getQuestions(level: Int): ArrayList<Question> {
        return when (level) {
            1 -> getEasyQuestionArrayList()
            2 -> getMiddleQuestionArrayList()
            else -> getDifficultQuestionArrayList()
        }
    }

    /**
     * This is recomputed from the level string on each access and returned as plain items, not
     * grouped into Question objects.
     */
    val levelQuestions: Array<String> get() {
        return getList(myQuestions!!.getLevelQuestionsString())
    }


    /**
     * Topics are appended as animal, geography, history, medicine, policy, science, then sport, so
     * the list keeps that order.
     */
    private fun getEasyQuestionArrayList(): ArrayList<Question> {
        val questions = ArrayList<Question>()
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutAnimalEasy())))
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutGeographyEasy())))
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutHistoryEasy())))
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutMedicineEasy())))
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutPolicyEasy())))
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutScienceEasy())))
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutSportEasy())))

        return questions
    }

    private fun getMiddleQuestionArrayList(): ArrayList<Question> {
        val questions = ArrayList<Question>()
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutAnimalMiddle())))
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutGeographyMiddle())))
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutHistoryMiddle())))
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutMedicineMiddle())))
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutPolicyMiddle())))
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutScienceMiddle())))
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutSportMiddle())))


        return questions
    }

    private fun getDifficultQuestionArrayList(): ArrayList<Question> {
        val questions = ArrayList<Question>()
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutAnimalDifficult())))
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutGeographyDifficult())))
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutHistoryDifficult())))
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutMedicineDifficult())))
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutPolicyDifficult())))
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutScienceDifficult())))
        questions.addAll(getArrayListQuestions(getList(myQuestions!!.getStringQuestionAboutSportDifficult())))

        return questions
    }

    /**
     * For example, "<item>a</item><item>b</item>" and "a</item><item>b</item>" both become
     * ["a", "b"]: a tag at the very start opens no empty element 0.
     */
    private fun getList(levelQuestion: String): Array<String> {
        val data = levelQuestion.removePrefix("<item>").split("<item>").toTypedArray()
        for (i in data.indices) {
            var str = data[i]
            // Each piece still ends with its closing tag; dropping it and trimming turns
            // "a</item>\n" into "a".
            str = str.replace("</item>", "")
            data[i] = str.trim()
        }
        return data
    }

    private fun getArrayListQuestions(array: Array<String>): ArrayList<Question> {
        val questions = ArrayList<Question>()
        // Starts run at indices 0, 5, 10 and so on, taking five consecutive items each. A count
        // that is not a multiple of five overruns the array. For example, with 7 items the start
        // at 5 reads index 9 and throws. An empty string splits into [""] and also throws, at
        // index 1.
        for (i in array.indices step 5) {
            questions.add(Question(array[i], array[i + 1], array[i + 2], array[i + 3], array[i + 4]))
        }
        return questions
    }

    companion object{

          fun getInstance(context: Context): OperatorWithQuestions {
              return  OperatorWithQuestions(context)
          }
    }
}
