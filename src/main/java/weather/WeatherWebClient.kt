/*
 * Fetches a location's weather JSON on the IO dispatcher, then on the main thread copies the
 * precipitation chance, the mode and the forecast range into a WeatherModel and calls back. A
 * failed fetch or a missing object clears these fields to NaN or null rather than leaving old
 * values. The callback runs only when the location still has the id that the load started with.
 */
package weather

import android.net.Uri
import app.dates.DateRange
import core.Log
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import location.LocationInfo
import org.json.JSONObject
import scope.AppScope
import yo.lib.model.landscape.api.common.LandscapeWebClient

/**
 * Client of the weather on the app's server: /weather/<url-encoded location id>.json, e.g.
 * {"precipitation": {"chance": 0.35, "mode": "rain"}, "forecast": {"start": "2026-12-16T00:00:00Z",
 * "end": "2026-12-26T00:00:00Z"}}. A location with no file has no weather: chance NaN, no range.
 */
object WeatherWebClient {
    /** Loads the selected location's weather off the main thread into [weather], then runs [onLoad] on it. */
    @JvmStatic
    fun load(location: LocationInfo, weather: WeatherModel, onLoad: Runnable) {
        // A location without an id loads nothing and never calls onLoad.
        val id = location.id ?: return
        CoroutineScope(AppScope.context + Dispatchers.Main).launch {
            val json = withContext(Dispatchers.IO) { fetch(id) }
            // A location selected meanwhile has its own load.
            if (id != location.id) return@launch
            val precipitation = json?.optJSONObject("precipitation")
            // optDouble gives NaN for a missing or non-numeric chance, so 0.35 becomes 0.35f and a
            // missing key keeps NaN.
            weather.current.precipitation.chance = precipitation?.optDouble("chance")?.toFloat() ?: Float.NaN
            weather.current.precipitation.mode = precipitation?.optString("mode", null)
            weather.forecast.range = json?.optJSONObject("forecast")?.let {
                // Both ends become epoch milliseconds, the unit that DateRange takes.
                DateRange(Instant.parse(it.getString("start")).toEpochMilli(), Instant.parse(it.getString("end")).toEpochMilli())
            }
            onLoad.run()
        }
    }

    private fun fetch(id: String): JSONObject? {
        // The id is URL-encoded so that a slash or query character in it stays inside one path
        // segment.
        val url = LandscapeWebClient.getServerUrl() + "/weather/" + Uri.encode(id) + ".json"
        return try {
            // Any failure is logged and yields null, which load treats as no weather. This covers
            // the network, a non-200 status and bad JSON.
            JSONObject(String(LandscapeWebClient.fetch("GET", url), Charsets.UTF_8))
        } catch (e: Exception) {
            Log.error("WeatherWebClient: GET $url failed, $e")
            null
        }
    }
}
