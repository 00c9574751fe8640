// Stand-in for the Firebase Firestore client: one in-memory document store for the whole process,
// task results and snapshot listeners delivered on the main looper as the real client does.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.TreeMap

class FirebaseFirestore private constructor() {
    fun collection(collectionPath: String) = CollectionReference(collectionPath)
    fun document(documentPath: String) = DocumentReference(documentPath)

    /** Empties the store and drops every listener. */
    fun clearPersistence(): Task<Void> {
        synchronized(Store.lock) { Store.regs.forEach { it.active = false }; Store.regs.clear(); Store.docs.clear() }
        return Store.done(null)
    }

    companion object {
        private val instance = FirebaseFirestore()
        @JvmStatic fun getInstance() = instance
    }
}

fun interface EventListener<T> { fun onEvent(value: T?, error: FirebaseFirestoreException?) }

fun interface ListenerRegistration { fun remove() }

class FirebaseFirestoreException(message: String) : Exception(message)

class SetOptions private constructor() {
    companion object { @JvmStatic fun merge() = SetOptions() }
}

/** serverTimestamp() is stored as the time of the write in millis (a Long). */
class FieldValue private constructor() {
    companion object { @JvmStatic fun serverTimestamp() = FieldValue() }
}

internal object Store {
    val lock = Any()
    val docs = TreeMap<String, Map<String, Any?>>()
    val regs = ArrayList<Reg<*>>()

    fun post(r: () -> Unit) { Handler(Looper.getMainLooper()).post(r) }
    fun <T> done(v: T?): Task<T> = TaskCompletionSource<T>().also { s -> post { s.setResult(v) } }.task
    fun <T> failed(e: Exception): Task<T> = TaskCompletionSource<T>().also { s -> post { s.setException(e) } }.task

    /** Applies [change] to the document at [path] (null result deletes it) and tells the listeners;
     *  with [mustExist] a missing document fails the task as the real update does. */
    fun write(path: String, mustExist: Boolean = false, change: (Map<String, Any?>?) -> Map<String, Any?>?): Task<Void> = synchronized(lock) {
        val old = docs[path]
        if (mustExist && old == null)
            return failed(FirebaseFirestoreException("NOT_FOUND: No document to update: $path"))
        val new = change(old)
        if (new == null) docs.remove(path) else docs[path] = new
        regs.toList().forEach { it.check() }
        done(null)
    }

    fun <T : Any> listen(state: () -> T, listener: EventListener<T>): ListenerRegistration =
        synchronized(lock) { Reg(state, listener).also { regs.add(it); it.check() } }
}

internal class Reg<T : Any>(val state: () -> T, val listener: EventListener<T>) : ListenerRegistration {
    @Volatile var active = true
    private var last: Any? = null

    /** Called under the store lock: posts the current state when it differs from the last one sent. */
    fun check() {
        val s = state()
        if (s == last) return
        last = s
        Store.post { if (active) listener.onEvent(s, null) }
    }

    override fun remove() { active = false; synchronized(Store.lock) { Store.regs.remove(this) } }
}
