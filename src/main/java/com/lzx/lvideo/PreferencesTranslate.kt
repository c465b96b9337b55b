/*
 * Translates the values of camera setting items using a JSON asset that maps each key to an object
 * of per-language strings. The constructor loads one language's strings into a map. getTranslate
 * looks a value up in that map or rewrites its time unit, and attach applies it to every item of
 * every setting in a list.
 */
package com.lzx.lvideo

import android.content.Context
import com.lzx.lvideo.core.SJCameraSettingItem
import java.io.InputStreamReader
import java.util.Locale
import java.util.regex.Pattern
import kotlin.text.Charsets
import org.json.JSONObject

class PreferencesTranslate(json: String) {
    private val translateValues: MutableMap<String, String> = LinkedHashMap()
    private val defaultLanguageCode = "en"
    /**
     * Time values are tried first, then the lowercased value as a key. When neither matches, the
     * value itself is returned unchanged. Because lookups are lowercased, a JSON key with
     * uppercase letters never matches.
     */
    fun getTranslate(key: String): String {
        val timeUnitValue = timeUnitReplace(key)
        return timeUnitValue ?: translateValues[key.lowercase(Locale.getDefault())] ?: key
    }

    init {
        loadTranslateJson(json)
    }

    private fun loadTranslateJson(json: String) {
        val language = Locale.getDefault().language.lowercase(Locale.getDefault())
        val country = Locale.getDefault().country
        val jsonObject = JSONObject(json)
        val keys = jsonObject.keys()
        // The language code is picked once, from the first entry, and then used for every key. For
        // a zh_CN locale it tries "zhCN" (language and country with no separator), then "zh", then
        // "en".
        var languageCode = ""
        while (keys.hasNext()) {
            val key = keys.next()
            val itemObject = jsonObject.optJSONObject(key)
            if (languageCode.isEmpty()) {
                languageCode = if (itemObject.has(language + country)) {
                    language + country
                } else if (itemObject.has(language)) {
                    language
                } else {
                    defaultLanguageCode
                }
            }
            // A key that lacks the chosen code uses "en" for that key alone; one with neither is
            // left out, so its value stays as it is.
            val value = itemObject.optString(if (itemObject.has(languageCode)) languageCode else defaultLanguageCode, null)
            if (value != null) {
                translateValues[key] = value
            }
        }
    }

    // Translates the time unit of values such as "10sec", "5min" or "5 mins".
    private fun timeUnitReplace(value: String): String? {
        var replace: String? = null
        var unitKey = ""
        if (value.endsWith("sec", true)) {
            unitKey = isTimeText(value, "sec")
        } else if (value.endsWith("min", true)) {
            unitKey = isTimeText(value, "min")
        } else if (value.endsWith("mins", true) && isTimeText(value, " mins").isNotEmpty()) {
            unitKey = "min"
        }
        if (unitKey.isNotEmpty()) {
            // Example: "10sec" finds the unit at index 2, so the result is "10" followed by the
            // translation stored under "sec". For "5 mins" the unit key is "min" at index 2, so
            // the result is "5 " plus that translation, and the trailing "s" is dropped.
            val indexOf = value.lowercase(Locale.getDefault()).indexOf(unitKey)
            val unitValue = translateValues[unitKey]
            replace = if (indexOf > 0) {
                val number = value.subSequence(0, indexOf).toString()
                "$number${unitValue ?: ""}"
            } else {
                value.replace(unitKey, unitValue ?: "", true)
            }
        }
        return replace
    }

    private fun isTimeText(timeText: String, keyword: String): String {
        // The whole text must be digits directly followed by the keyword, ignoring case, so "sec"
        // alone or "10 sec" yields an empty string.
        val valueOf = String.format("^\\d+%s", keyword)
        val pattern = Pattern.compile(valueOf, Pattern.CASE_INSENSITIVE)
        return if (!pattern.matcher(timeText).matches()) "" else keyword
    }

    companion object {
        @JvmStatic
        fun attach(context: Context, list: List<SJCameraSettingItem>) {
            var json = ""
            try {
                val stream = context.resources.assets.open("cam_preferences_tran")
                json = InputStreamReader(stream, Charsets.UTF_8).use { it.readText() }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A missing or unreadable asset leaves every value untranslated.
            if (json.isEmpty()) {
                return
            }
            val translate = PreferencesTranslate(json)
            list.forEach {
                // Settings without an item list are skipped, and each item's value is replaced in
                // place.
                val items = it.list ?: return@forEach
                items.forEach { litem ->
                    litem.value = translate.getTranslate(litem.value)
                }
            }
        }
    }
}
