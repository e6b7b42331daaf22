/*
 * Wraps one private SharedPreferences file. Plain boolean and string getters and setters sit
 * beside several aliases that only forward to them. Gson-based savers and loaders store users,
 * navigation, date filters, support categories, filters and key-value lists as JSON strings. Each
 * saver has a loader that reads the same key. Every write uses apply, so it is stored
 * asynchronously, while reads in the same process already see the new value.
 */
package com.welrotec.intutracksct.prefs

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrotec.intutracksct.Bean.Filters.Filters
import com.welrotec.intutracksct.Bean.Login.DateFilters
import com.welrotec.intutracksct.Bean.Login.KeyValue
import com.welrotec.intutracksct.Bean.Login.Navigation
import com.welrotec.intutracksct.Bean.Login.SupportCategory
import com.welrotec.intutracksct.Bean.Login.User

/**
 * The app's one preferences store; objects and lists are kept as Gson JSON strings.
 */
object Preferences {

    private const val NAME = "intutrack_prefs"
    private const val USER = "USER"
    private const val NAVIGATION = "NAVIGATION"
    private const val DATE_FILTERS = "DATE_FILTERS"
    private const val SUPPORT_CATEGORIES = "SUPPORT_CATEGORIES"
    private const val FILTERS = "FILTERS"
    private val gson = Gson()

    /**
     * The context is asserted non-null, and every call opens the same named file.
     */
    private fun prefs(context: Context?): SharedPreferences =
        context!!.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /**
     * A key that was never written reads as false.
     */
    fun getBoolean(context: Context?, key: String): Boolean = prefs(context).getBoolean(key, false)

    fun setBoolean(context: Context?, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    /**
     * savePref, get, getPrefs and save(context, key, value) are aliases. They only forward to
     * setBoolean, getString and putString.
     */
    fun savePref(context: Context?, key: String, value: Boolean) = setBoolean(context, key, value)

    fun putString(context: Context?, key: String, value: String?) {
        prefs(context).edit().putString(key, value).apply()
    }

    /**
     * A missing key reads as an empty string. Because putString with null removes the key, a null
     * that was saved also reads back as "".
     */
    fun getString(context: Context?, key: String): String = prefs(context).getString(key, "")!!

    fun get(context: Context?, key: String): String = getString(context, key)

    fun getPrefs(context: Context?, key: String): String = getString(context, key)

    fun save(context: Context?, key: String, value: String?) = putString(context, key, value)

    fun save(context: Context?, user: User) = putString(context, USER, gson.toJson(user))

    fun save(context: Context?, navigation: List<Navigation>) =
        putString(context, NAVIGATION, gson.toJson(navigation))

    /**
     * Without the JvmName, this overload and save(context, navigation) would both erase to
     * save(Context, List) on the JVM and clash.
     */
    @JvmName("saveDateFilters")
    fun save(context: Context?, dateFilters: List<DateFilters>) =
        putString(context, DATE_FILTERS, gson.toJson(dateFilters))

    /**
     * The caller picks the key, and loadKeyValue must be given the same key to read the list back.
     */
    fun save(context: Context?, values: List<KeyValue>, key: String) =
        putString(context, key, gson.toJson(values))

    fun saveCategories(context: Context?, categories: List<SupportCategory>) =
        putString(context, SUPPORT_CATEGORIES, gson.toJson(categories))

    fun saveFilters(context: Context?, filters: List<Filters>) =
        putString(context, FILTERS, gson.toJson(filters))

    /**
     * With nothing saved, getString returns null and Gson turns a null string into null, so the
     * result is null.
     */
    fun getSupportCategories(context: Context?): ArrayList<SupportCategory>? =
        gson.fromJson(prefs(context).getString(SUPPORT_CATEGORIES, null),
            object : TypeToken<ArrayList<SupportCategory>>() {}.type)

    fun getNavigationList(context: Context?): ArrayList<Navigation> =
        gson.fromJson(prefs(context).getString(NAVIGATION, null),
            object : TypeToken<ArrayList<Navigation>>() {}.type)

    fun loadFilters(context: Context?): ArrayList<Filters> =
        gson.fromJson(prefs(context).getString(FILTERS, null),
            object : TypeToken<ArrayList<Filters>>() {}.type)

    fun loadKeyValue(context: Context?, key: String): ArrayList<KeyValue> =
        gson.fromJson(prefs(context).getString(key, null),
            object : TypeToken<ArrayList<KeyValue>>() {}.type)

    fun getUser(context: Context?): User? =
        gson.fromJson(prefs(context).getString(USER, null), User::class.java)

    /**
     * Expects a user saved earlier by save(context, user) and throws when none exists.
     */
    fun loadUser(context: Context?): User = getUser(context)!!

    /**
     * Removes every key, including login state. Afterwards getString returns "" and getBoolean
     * returns false for all keys.
     */
    fun clear(context: Context?) {
        prefs(context).edit().clear().apply()
    }
}
