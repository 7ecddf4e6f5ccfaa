package com.tellevel.androidutilktx.ext.sharedpreferences

import android.content.Context
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * One preferences file for every context of the app. Booleans, numbers and strings are stored as
 * such; any other value (a Serializable bean) as its Java serialization, and null removes the key.
 */
fun <T> Context.putSpValue(key: String, value: T, name: String = packageName) {
    val editor = getSharedPreferences(name, Context.MODE_PRIVATE).edit()
    when (value) {
        null -> editor.remove(key)
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        is String -> editor.putString(key, value)
        else -> editor.putString(key, serialize(value))
    }
    editor.apply()
}

fun <T> Any.putSpValue(context: Context, key: String, value: T) = context.putSpValue(key, value)

/**
 * The kind of value is told by default; a stored object that can't be read back gives default.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Context.getSpValue(key: String, default: T, name: String = packageName): T {
    val sp = getSharedPreferences(name, Context.MODE_PRIVATE)
    if (!sp.contains(key)) return default
    return when (default) {
        is Boolean -> sp.getBoolean(key, default)
        is Int -> sp.getInt(key, default)
        is Long -> sp.getLong(key, default)
        is Float -> sp.getFloat(key, default)
        is String -> sp.getString(key, default)
        else -> try {
            deserialize(sp.getString(key, null)!!)
        } catch (e: Exception) {
            default
        }
    } as T
}

fun <T> Any.getSpValue(context: Context, key: String, default: T): T = context.getSpValue(key, default)

private fun serialize(value: Any): String {
    val bytes = ByteArrayOutputStream()
    ObjectOutputStream(bytes).use { it.writeObject(value) }
    return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)
}

private fun deserialize(text: String): Any? =
    ObjectInputStream(ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT))).use { it.readObject() }
