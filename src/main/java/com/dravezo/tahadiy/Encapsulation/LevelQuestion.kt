package com.dravezo.tahadiy.Encapsulation

import java.io.Serializable

/** A level question (with "..." where the answer goes) and its answer. */
data class LevelQuestion(var question: String = "", var answer: String = "") : Serializable
