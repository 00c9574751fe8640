/*
 * A serializable question text and its answer, both empty by default.
 */
package com.dravezo.tahadiy.Encapsulation

import java.io.Serializable

data class QuestionAndAnswer(var question: String = "", var answer: String = "") : Serializable
