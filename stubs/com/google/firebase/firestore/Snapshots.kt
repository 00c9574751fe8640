// Stand-in for Firestore's DocumentSnapshot and QuerySnapshot: fixed views of documents of the
// in-memory store, with bean mapping through toObject.
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(private val path: String, private val map: Map<String, Any?>?) {
    val id: String get() = path.substringAfterLast('/')

    fun exists() = map != null
    internal fun has(field: String) = map != null && Values.at(map, field) !== Values.MISSING

    /** [field] is a field path: "a.b" reads b inside the map a. */
    operator fun get(field: String): Any? = map?.let { Values.at(it, field) }.takeIf { it !== Values.MISSING }
    fun getString(field: String) = get(field) as String?
    fun getLong(field: String) = (get(field) as Number?)?.toLong()
    fun getBoolean(field: String) = get(field) as Boolean?

    fun <T> toObject(valueType: Class<T>): T? = map?.let { Values.toBean(it, valueType) }

    override fun equals(other: Any?) = other is DocumentSnapshot && other.path == path && other.map == map
    override fun hashCode() = path.hashCode()
    override fun toString() = "DocumentSnapshot{key=$path, data=$map}"
}

class QuerySnapshot internal constructor(private val docs: List<DocumentSnapshot>) {
    val documents: List<DocumentSnapshot> get() = docs
    @get:JvmName("isEmptyProperty") val isEmpty: Boolean get() = docs.isEmpty()
    fun isEmpty() = docs.isEmpty()
    fun size() = docs.size
    fun <T> toObjects(clazz: Class<T>): List<T> = docs.map { it.toObject(clazz)!! }
    override fun equals(other: Any?) = other is QuerySnapshot && other.docs == docs
    override fun hashCode() = docs.hashCode()
}
