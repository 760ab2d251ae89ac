/*
 * Fetches the location records as a JSON array from the landscape server's URL and turns each
 * object into a LocationRecord. load starts a coroutine in the app scope on the main dispatcher,
 * runs the request on the IO dispatcher and calls back on main.
 */
package locations

import core.Log
import java.util.TimeZone
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import scope.AppScope
import yo.lib.model.landscape.api.common.LandscapeWebClient

/**
 * Client of the location records on the app's server: /locations.json, an array of
 * {"id", "name", "region", "featureCode", "timeZone"} (region and feature code may be left out).
 */
object LocationWebClient {
    /** Loads the records off the main thread and hands them to [callback] on it; none when the server gives none. */
    @JvmStatic
    fun load(callback: Consumer<List<LocationRecord>>) {
        CoroutineScope(AppScope.context + Dispatchers.Main).launch {
            // The callback always runs, with an empty list after any failure, so callers need no
            // error path.
            callback.accept(withContext(Dispatchers.IO) { fetch() })
        }
    }

    private fun fetch(): List<LocationRecord> {
        val url = LandscapeWebClient.getServerUrl() + "/locations.json"
        try {
            val json = JSONArray(String(LandscapeWebClient.fetch("GET", url), Charsets.UTF_8))
            // A missing id, name or timeZone, or malformed JSON, throws inside the try and drops
            // the whole list, not just that entry; an unrecognised zone id gives GMT, as
            // TimeZone.getTimeZone does.
            return List(json.length()) {
                val o = json.getJSONObject(it)
                LocationRecord(o.getString("id"), o.getString("name"), o.optString("region", null),
                    o.optString("featureCode", null), TimeZone.getTimeZone(o.getString("timeZone")))
            }
        } catch (e: Exception) {
            Log.error("LocationWebClient: GET $url failed, $e")
            return emptyList()
        }
    }
}
