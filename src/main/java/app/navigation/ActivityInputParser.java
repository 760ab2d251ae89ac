/*
 * Turns a launching Intent into fields that are read after parse() has run: a location id, a file
 * or content uri to open, a date, a time and whether this is a plain main launch. For a VIEW
 * intent with data, it reads the data string as JSON with a geoname_id, or as a weather web page
 * with a location_id query parameter. Otherwise it treats data that is not a web address as a file
 * or content uri. parse() leaves fileUri unchanged when no file applies, except on the exception
 * path.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.dates.TimeUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.Objects;

import components.AppComponents;

import content.ContentUriResolver;

import core.AppServices;
import core.Log;

import diagnostics.Analytics;

import location.LocationInfo;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.json.JsonUtils;

import urls.UrlUtils;


import yo.activity.YoActivityInputException;

public class ActivityInputParser {
    private Context context;
    public String locationId;
    public Uri fileUri;
    public long date;
    public long time;
    public boolean isMainLaunch;

    /**
     * Matched against the whole data string, ignoring case, so only an http uri whose path starts
     * with /weather qualifies; the id itself comes from the query parameter, not from a group.
     */
    private static final Pattern weatherUrlPattern = Pattern.compile("http://([^/]+)/weather(.*)", Pattern.CASE_INSENSITIVE);

    public ActivityInputParser() {
        context = AppServices.getInstance().getContext();
    }

    public void parse(Intent intent) throws YoActivityInputException {
        String action = intent.getAction();
        String uri = intent.getDataString();
        // An explicit locationId extra wins; the JSON and web-page lookups below run only when it
        // is absent.
        locationId = intent.getStringExtra("locationId");
        // Data equal to the literal "error" is excluded, so such an intent gets no location or
        // file handling.
        boolean isViewWithData = Intent.ACTION_VIEW.equals(action) && uri != null && !Objects.equals(uri, "error");
        if (isViewWithData) {
            JSONObject jsonObject = null;
            if (locationId == null) {
                try {
                    // Parsed JSON keeps jsonObject non-null, which skips the file handling below
                    // even when geoname_id is missing.
                    jsonObject = new JSONObject(uri);
                    locationId = JsonUtils.getString(jsonObject, "geoname_id");
                } catch (JSONException ignored) {
                    // Any JSONException leaves jsonObject null, so non-JSON data falls through to
                    // the web-page and file checks.
                    jsonObject = null;
                }
                // Only a plain http prefix is tested here; for a matching weather page whose query
                // sets location_id to 7, locationId becomes "7".
                if (locationId == null && uri.indexOf("http://") != -1) {
                    Uri webUri = Uri.parse(uri);
                    Matcher matcher = weatherUrlPattern.matcher(uri);
                    if (matcher.matches()) {
                        locationId = webUri.getQueryParameter("location_id");
                    }
                }
            }
            if (jsonObject == null) {
                // Any http or https uri, or one UrlUtils accepts, is dropped here, so a web page
                // never becomes fileUri even when no location id was found.
                boolean weatherSite =
                        uri.indexOf("http://") == 0
                                || uri.indexOf("https://") == 0
                                || UrlUtils.isSupportedUrl(uri);
                if (weatherSite) {
                    uri = null;
                }
                if (uri != null) {
                    Log.d("YoActivityInput", "parse: view %s", uri);
                    Uri data = intent.getData();
                    String scheme = data.getScheme();
                    // A scheme starting with file is taken as the file uri without further checks.
                    if (scheme != null && scheme.startsWith("file")) fileUri = data;
                    if (scheme != null && scheme.startsWith("content")) {
                        ContentUriResolver.ContentInfo info = ContentUriResolver.resolve(this.context, data);
                        // A content uri whose last path segment ends in .yla is accepted whatever
                        // the resolver returned; other content uris need resolver info that marks
                        // them supported or openable, and are otherwise ignored without error.
                        if (data.getLastPathSegment().endsWith(".yla")) {
                            fileUri = data;
                        } else if (info == null) {
                            // fileUri is cleared before throwing, so a caller that catches the
                            // exception sees no file.
                            fileUri = null;
                            throw new YoActivityInputException("Can not open uri");
                        } else if (info.isSupported || info.isOpenable) {
                            fileUri = data;
                        }
                    }
                }
            }
        }

        // Analytics
        if (intent.hasCategory("rain_notification") || intent.hasCategory("temperature_leap_notification")) {
            // Both categories can be present on one intent, in which case both events are logged.
            if (intent.hasCategory("rain_notification")) {
                Analytics.logEvent("morning_rain_notification_app_opened", null);
            }
            if (intent.hasCategory("temperature_leap_notification")) {
                Analytics.logEvent("temperature_leap_notification_app_opened", null);
            }

            if (locationId != null) {
                LocationInfo info = AppComponents.getHostModel().getLandscapeModel().getLocationInfo();
                String resolvedId = info.getId();

                // When the notification names the id that the landscape model's location info
                // reports, it becomes "#home", which still allows isMainLaunch below.
                if (locationId.equals(resolvedId)) {
                    locationId = "#home";
                }
            }
        }

        // Both values are parsed even when the extras are absent; TimeUtils.isSet decides below
        // whether they count.
        this.date = TimeUtils.parseDate(intent.getStringExtra("date"));
        this.time = TimeUtils.parseTime(intent.getStringExtra("time"));
        // A plain main launch needs all of these: no action or MAIN, no location or home, neither
        // time nor date set, no file and no "origin" extra.
        this.isMainLaunch = (action == null || Intent.ACTION_MAIN.equals(action))
                && (locationId == null || "#home".equals(locationId))
                && !TimeUtils.isSet(this.time)
                && !TimeUtils.isSet(this.date)
                && this.fileUri == null
                && intent.getStringExtra("origin") == null;
    }
}
