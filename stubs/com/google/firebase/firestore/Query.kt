// Stand-in for Firestore's Query and CollectionReference: filters, orders and pages the documents
// of one collection of the in-memory store, as the real queries do.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import kotlin.random.Random

open class Query internal constructor(
    internal val collectionPath: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val max: Long = Long.MAX_VALUE,
    private val after: DocumentSnapshot? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?) =
        Query(collectionPath, filters + (field to Values.encode(value)), orders, max, after)

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING) =
        Query(collectionPath, filters, orders + (field to direction), max, after)

    /**
     * limit(0) gives an empty result in this stub, unlike Firestore, which throws for a limit that
     * is not positive.
     */
    fun limit(limit: Long) = Query(collectionPath, filters, orders, limit, after)

    /**
     * A snapshot of a missing document is accepted as a cursor in this stub; Firestore throws for
     * one.
     */
    fun startAfter(snapshot: DocumentSnapshot) = Query(collectionPath, filters, orders, max, snapshot)

    fun get(): Task<QuerySnapshot> = Store.done(run())

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration = Store.listen(::run, listener)

    /** Documents directly in the collection, filtered, ordered (then by id), after the cursor, limited. */
    private fun run(): QuerySnapshot = synchronized(Store.lock) {
        val prefix = "$collectionPath/"
        val order = Comparator<DocumentSnapshot> { a, b ->
            orders.forEach { (f, d) ->
                val c = Values.compare(a[f], b[f])
                if (c != 0) return@Comparator if (d == Direction.DESCENDING) -c else c
            }
            val c = a.id.compareTo(b.id)
            if (orders.lastOrNull()?.second == Direction.DESCENDING) -c else c
        }
        QuerySnapshot(Store.docs.subMap(prefix, "$prefix\uffff").entries
            .filter { (p, _) -> p.indexOf('/', prefix.length) < 0 }
            .map { (p, m) -> DocumentSnapshot(p, m) }
            .filter { d -> filters.all { (f, v) -> d.has(f) && Values.equal(d[f], v) } && orders.all { d.has(it.first) } }
            .sortedWith(order)
            .filter { after == null || order.compare(it, after) > 0 }
            .take(minOf(max, Int.MAX_VALUE.toLong()).toInt()))
    }
}

class CollectionReference internal constructor(path: String) : Query(path) {
    fun document(documentPath: String) = DocumentReference("$collectionPath/$documentPath")

    /** A new document with a random 20-character id, as the real client makes. */
    fun document() = document((1..20).map { ID_CHARS[Random.nextInt(ID_CHARS.length)] }.joinToString(""))


    private companion object { const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789" }
}
