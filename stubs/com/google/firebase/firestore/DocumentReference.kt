// Stand-in for Firestore's DocumentReference: reads and writes one document of the in-memory store.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

class DocumentReference internal constructor(val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference("$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = Store.done(snapshot())

    fun set(data: Any): Task<Void> = Store.write(path) { Values.merge(null, Values.fields(data), false) }

    fun set(data: Any, options: SetOptions): Task<Void> = Store.write(path) { Values.merge(it, Values.fields(data), true) }

    /** Keys are field paths ("a.b" reaches into a map); fails when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void> = Store.write(path, true) { old ->
        data.entries.fold(old!!) { m, (k, v) -> Values.put(m, k.split('.'), Values.encode(v)) }
    }

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> =
        update(mapOf(field to value) + moreFieldsAndValues.toList().chunked(2).associate { it[0] as String to it[1] })

    fun delete(): Task<Void> = Store.write(path) { null }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        Store.listen(::snapshot, listener)

    private fun snapshot() = synchronized(Store.lock) { DocumentSnapshot(path, Store.docs[path]) }
}
