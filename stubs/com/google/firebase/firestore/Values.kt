// Part of the Firestore stand-in: turns written values into stored ones (beans become maps by their
// getters, ints become longs, server timestamps become the write time), compares them as Firestore orders
// them, and builds beans back from maps for toObject.
package com.google.firebase.firestore

import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.Date

@Suppress("UNCHECKED_CAST")
internal object Values {
    val MISSING = Any()

    fun encode(v: Any?): Any? = when (v) {
        null, is String, is Boolean, is Long, is Double, is FieldValue, is Date, is DocumentReference -> v
        is Int, is Short, is Byte -> (v as Number).toLong()
        is Float -> v.toDouble()
        is Char, is Enum<*> -> v.toString()
        is Map<*, *> -> v.entries.associate { it.key.toString() to encode(it.value) }
        is Collection<*> -> v.map(::encode)
        is Array<*> -> v.map(::encode)
        else -> getters(v.javaClass).associate { (name, g) -> name to encode(g.invoke(v)) }
    }

    fun fields(data: Any) = encode(data) as Map<String, Any?>

    /** [upd] over [old], nested maps merged when [deep]. */
    fun merge(old: Map<String, Any?>?, upd: Map<String, Any?>, deep: Boolean): Map<String, Any?> {
        val out = LinkedHashMap(old ?: emptyMap())
        for ((k, v) in upd) when {
            v is FieldValue -> out[k] = System.currentTimeMillis()
            v is Map<*, *> -> out[k] = merge(if (deep) out[k] as? Map<String, Any?> else null, v as Map<String, Any?>, deep)
            else -> out[k] = v
        }
        return out
    }

    /** [m] with the field at path [parts] set to [v] (maps on the way are made as needed). */
    fun put(m: Map<String, Any?>?, parts: List<String>, v: Any?): Map<String, Any?> =
        if (parts.size == 1) merge(m, mapOf(parts[0] to v), false)
        else LinkedHashMap(m ?: emptyMap()).apply { this[parts[0]] = put(this[parts[0]] as? Map<String, Any?>, parts.drop(1), v) }

    fun at(m: Map<String, Any?>, path: String): Any? = path.split('.').fold(m as Any?) { cur, k ->
        if (cur is Map<*, *> && cur.containsKey(k)) cur[k] else return MISSING
    }

    private fun rank(v: Any?) = when (v) { null -> 0; is Boolean -> 1; is Number -> 2; is Date -> 3; is String -> 4; else -> 5 }

    /** Firestore's order: null, booleans, numbers, dates, strings, then the rest. */
    fun compare(a: Any?, b: Any?): Int {
        if (rank(a) != rank(b)) return rank(a).compareTo(rank(b))
        return when (a) {
            is Long -> if (b is Long) a.compareTo(b) else a.toDouble().compareTo((b as Number).toDouble())
            is Number -> a.toDouble().compareTo((b as Number).toDouble())
            is Comparable<*> -> (a as Comparable<Any>).compareTo(b!!)
            else -> 0
        }
    }

    fun equal(a: Any?, b: Any?) = if (a is Number && b is Number) compare(a, b) == 0 else a == b

    /** Property name as the real mapper makes it: prefix dropped, leading capitals lowered. */
    private fun name(method: String, prefix: Int) = method.substring(prefix).let { s ->
        val n = s.takeWhile { it.isUpperCase() }.length
        s.substring(0, n).lowercase() + s.substring(n)
    }

    private fun getters(c: Class<*>) = c.methods.filter {
        it.parameterCount == 0 && !Modifier.isStatic(it.modifiers) && it.declaringClass != Any::class.java &&
            (it.name.length > 3 && it.name.startsWith("get") ||
                it.name.length > 2 && it.name.startsWith("is") && it.returnType == Boolean::class.javaPrimitiveType)
    }.map { name(it.name, if (it.name.startsWith("is")) 2 else 3) to it }

    private fun field(c: Class<*>?, n: String): Field? =
        if (c == null) null else c.declaredFields.firstOrNull { it.name == n && !Modifier.isStatic(it.modifiers) } ?: field(c.superclass, n)

    /** A [cls] made by its no-argument constructor, each stored field set through its setter or field. */
    fun <T> toBean(m: Map<*, *>, cls: Class<T>): T {
        val o = cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        val setters = cls.methods.filter { it.name.length > 3 && it.name.startsWith("set") && it.parameterCount == 1 }
            .associateBy { name(it.name, 3) }
        for ((k, v) in m) {
            val s = setters[k]
            if (s != null) s.invoke(o, decode(v, s.genericParameterTypes[0]))
            else field(cls, k.toString())?.let { it.isAccessible = true; it.set(o, decode(v, it.genericType)) }
        }
        return o
    }

    private fun decode(v: Any?, t: Type): Any? {
        if (v == null) return null
        val c = (if (t is ParameterizedType) t.rawType else t) as? Class<*> ?: return v
        val args = (t as? ParameterizedType)?.actualTypeArguments?.map { if (it is WildcardType) it.upperBounds[0] else it }
        return when {
            c == Int::class.javaPrimitiveType || c == Int::class.javaObjectType -> (v as Number).toInt()
            c == Long::class.javaPrimitiveType || c == Long::class.javaObjectType -> (v as Number).toLong()
            c == Double::class.javaPrimitiveType || c == Double::class.javaObjectType -> (v as Number).toDouble()
            c == Float::class.javaPrimitiveType || c == Float::class.javaObjectType -> (v as Number).toFloat()
            Collection::class.java.isAssignableFrom(c) -> ArrayList((v as List<*>).map { decode(it, args?.get(0) ?: Any::class.java) })
            Map::class.java.isAssignableFrom(c) -> (v as Map<*, *>).entries
                .associateTo(LinkedHashMap()) { it.key to decode(it.value, args?.get(1) ?: Any::class.java) }
            v is Map<*, *> && c != Any::class.java -> toBean(v, c)
            else -> v
        }
    }
}
