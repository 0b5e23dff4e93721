/*
 * Builds a POST request for the "1.0/flush_zones" path and hands it off for sending. run() first
 * fills one flat map with app fields, device fields and selected settings values. It then builds a
 * JSON body with a timestamp, the trigger code and reason, and the zones array given at
 * construction. The request gets a primary URL and a backup URL, both built from settings. The
 * success callback passes the JSON response to a helper, and the failure callback does nothing.
 * The constructor sets the four fields once, and run() only reads them.
 */
package com.applovin.impl.sdk.d;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TaskFlushZones extends a_2
{

    /**
     * Its i and j fields are sent as trigger_code and trigger_reason. When it equals UNKNOWN_ZONE,
     * the format and the previous trigger are left out of the body.
     */
    private final com.applovin.impl.sdk.ad.f.b_2 zoneType;
    /**
     * Read only when zoneType is not UNKNOWN_ZONE.
     */
    private final com.applovin.impl.sdk.ad.f.b_2 previousZoneType;
    /**
     * Put into the body unchanged under "zones".
     */
    private final JSONArray zones;
    /**
     * getLabel() is called only when zoneType is not UNKNOWN_ZONE, so it must be non-null in that
     * case.
     */
    private final MaxAdFormat adFormat;


    @Override
    public final void run() {

            final com.applovin.impl.sdk.k.b_2 appInfo = g_3.p.b();
        // Holds string values: ten app entries first, then the device entries merged in at the
        // putAll below.
        final Map top = new HashMap<>( 9 );
        top.put("app_name", appInfo.a );
        top.put("app_version", com.applovin.impl.sdk.utils.o.f( appInfo.b ) );
        top.put("package_name", com.applovin.impl.sdk.utils.o.f( appInfo.c ) );
        top.put("installer_name", com.applovin.impl.sdk.utils.o.f( appInfo.d ) );
        top.put("tg", String.valueOf( appInfo.e ) );
        top.put("ltg", String.valueOf( appInfo.f ) );
        top.put("debug", String.valueOf( appInfo.g ) );
        top.put("test_ads", String.valueOf( appInfo.i ) );
        top.put("ia", String.valueOf( appInfo.h ) );
        top.put("sdk_version", AppLovinSdk.VERSION );

        final com.applovin.impl.sdk.k.d_2 deviceInfo = g_3.p.a();
        final Map deviceInfoMap = new HashMap<>( 64 );
        deviceInfoMap.put( "platform", com.applovin.impl.sdk.utils.o.f( deviceInfo.a ) );
        deviceInfoMap.put( "api_level", String.valueOf( deviceInfo.c ) );
        deviceInfoMap.put( "model", com.applovin.impl.sdk.utils.o.f( deviceInfo.d ) );
        // k is dereferenced without a null check, unlike K, L and M further down, so it must be
        // non-null here.
        deviceInfoMap.put( "locale", com.applovin.impl.sdk.utils.o.f( deviceInfo.k.toString() ) );
        deviceInfoMap.put( "brand", com.applovin.impl.sdk.utils.o.f( deviceInfo.e ) );
        deviceInfoMap.put( "brand_name", com.applovin.impl.sdk.utils.o.f( deviceInfo.f ) );
        deviceInfoMap.put( "hardware", com.applovin.impl.sdk.utils.o.f( deviceInfo.g ) );
        deviceInfoMap.put( "revision", com.applovin.impl.sdk.utils.o.f( deviceInfo.h ) );
        deviceInfoMap.put( "os", com.applovin.impl.sdk.utils.o.f( deviceInfo.b ) );
        // Stored as is, not wrapped in String.valueOf like the neighbouring values.
        deviceInfoMap.put( "orientation_lock", deviceInfo.l );
        deviceInfoMap.put( "country_code", com.applovin.impl.sdk.utils.o.f( deviceInfo.i ) );
        deviceInfoMap.put( "carrier", com.applovin.impl.sdk.utils.o.f( deviceInfo.j ) );
        deviceInfoMap.put( "tz_offset", String.valueOf( deviceInfo.r ) );
        deviceInfoMap.put( "aida", String.valueOf( deviceInfo.N ) );
        deviceInfoMap.put( "adr", String.valueOf( deviceInfo.t ) );
        deviceInfoMap.put( "volume", String.valueOf( deviceInfo.x ) );
        deviceInfoMap.put( "sb", String.valueOf( deviceInfo.y ) );
        deviceInfoMap.put( "sim", String.valueOf( deviceInfo.A ) );
        deviceInfoMap.put( "gy", String.valueOf( deviceInfo.B ) );
        deviceInfoMap.put( "is_tablet", String.valueOf( deviceInfo.C ) );
        deviceInfoMap.put( "tv", String.valueOf( deviceInfo.D ) );
        deviceInfoMap.put( "vs", String.valueOf( deviceInfo.E ) );
        deviceInfoMap.put( "lpm", String.valueOf( deviceInfo.F ) );
        deviceInfoMap.put( "fs", String.valueOf( deviceInfo.H ) );
        deviceInfoMap.put( "tds", String.valueOf( deviceInfo.I ) );
        // J is dereferenced four times with no null check.
        deviceInfoMap.put( "fm", String.valueOf( deviceInfo.J.b ) );
        deviceInfoMap.put( "tm", String.valueOf( deviceInfo.J.a ) );
        deviceInfoMap.put( "lmt", String.valueOf( deviceInfo.J.c ) );
        deviceInfoMap.put( "lm", String.valueOf( deviceInfo.J.d ) );
        deviceInfoMap.put( "adns", String.valueOf( deviceInfo.m ) );
        deviceInfoMap.put( "adnsd", String.valueOf( deviceInfo.n ) );
        deviceInfoMap.put( "xdpi", String.valueOf( deviceInfo.o ) );
        deviceInfoMap.put( "ydpi", String.valueOf( deviceInfo.p ) );
        deviceInfoMap.put( "screen_size_in", String.valueOf( deviceInfo.q ) );
        deviceInfoMap.put( "af", String.valueOf( deviceInfo.v ) );
        deviceInfoMap.put( "font", String.valueOf( deviceInfo.w ) );
        deviceInfoMap.put( "bt_ms", String.valueOf( deviceInfo.Q ) );
        deviceInfoMap.put( "wvvc", String.valueOf( deviceInfo.s ) );
        deviceInfoMap.put( "mute_switch", String.valueOf( deviceInfo.R ) );
        // The optional keys so, da, dm and ua are added only when their check passes. For example,
        // an O of 0.0f fails the > 0 test, so "da" is omitted.
        if ( com.applovin.impl.sdk.utils.o.b( deviceInfo.G ) ) deviceInfoMap.put( "so", com.applovin.impl.sdk.utils.o.f( deviceInfo.G ) );
        if ( deviceInfo.O > 0.0f ) deviceInfoMap.put( "da", String.valueOf( deviceInfo.O ) );
        if ( deviceInfo.P > 0.0f ) deviceInfoMap.put( "dm", String.valueOf( deviceInfo.P ) );
        if ( com.applovin.impl.sdk.utils.o.b( deviceInfo.z ) ) deviceInfoMap.put( "ua", com.applovin.impl.sdk.utils.o.f( deviceInfo.z ) );
        // A null u leaves out both act and acm together.
        if ( null != deviceInfo.u )
        {
            deviceInfoMap.put( "act", String.valueOf( deviceInfo.u.a ) );
            deviceInfoMap.put( "acm", String.valueOf( deviceInfo.u.b ) );
        }
        if ( null != deviceInfo.K ) deviceInfoMap.put( "huc", deviceInfo.K.toString() );
        if ( null != deviceInfo.L ) deviceInfoMap.put( "aru", deviceInfo.L.toString() );
        if ( null != deviceInfo.M ) deviceInfoMap.put( "dns", deviceInfo.M.toString() );

        // Merges the device entries into top; a device key would overwrite an app key of the same
        // name.
        top.putAll( deviceInfoMap );
        // sdk_key is sent only when the eM setting is false.
        if ( !g_3.a( com.applovin.impl.sdk.b.c_2.eM ).booleanValue() )
        {
            top.put( "sdk_key", g_3.b );
        }
        top.put( "api_did", g_3.a( com.applovin.impl.sdk.b.c_2.U ) );
        // Any Throwable from the advertising lookup is logged through a(...). The request then
        // still goes out, just without idfa and dnt.
        try
        {
            final com.applovin.impl.sdk.k.a_2 advertisingInfo = g_3.p.c();
            final String idfa = advertisingInfo.b;
            // idfa is added only when it passes o.b, while dnt is added whenever the lookup
            // succeeds.
            if ( com.applovin.impl.sdk.utils.o.b( idfa ) ) top.put( "idfa", idfa );
            top.put( "dnt", Boolean.toString( advertisingInfo.a ) );
        }
        catch ( final Throwable e )
        {
            a( "Failed to populate advertising info", e );
        }

        if ( g_3.a( com.applovin.impl.sdk.b.c_2.dM ).booleanValue() )
        {
            // Added through the r.a helper rather than a direct put, the same way persisted_data
            // is added below.
            com.applovin.impl.sdk.utils.r.a( "cuid", g_3.s.b, top );
        }
        if ( g_3.a( com.applovin.impl.sdk.b.c_2.dP ).booleanValue() )
        {
            top.put( "compass_random_token", g_3.s.c );
        }
        if ( g_3.a( com.applovin.impl.sdk.b.c_2.dR ).booleanValue() )
        {
            top.put( "applovin_random_token", g_3.s.d );
        }

        top.put( "sc", com.applovin.impl.sdk.utils.o.f( g_3.a( com.applovin.impl.sdk.b.c_2.Y ) ) );
        top.put( "sc2", com.applovin.impl.sdk.utils.o.f( g_3.a( com.applovin.impl.sdk.b.c_2.Z ) ) );
        top.put( "sc3", com.applovin.impl.sdk.utils.o.f( g_3.a( com.applovin.impl.sdk.b.c_2.aa ) ) );
        top.put( "server_installed_at", com.applovin.impl.sdk.utils.o.f( g_3.a( com.applovin.impl.sdk.b.c_2.ab ) ) );


        // Read with a null default before passing through o.f.
        final String persistedData = com.applovin.impl.sdk.utils.o.f( g_3.b( com.applovin.impl.sdk.b.e_2.y, null ) );
        com.applovin.impl.sdk.utils.r.a( "persisted_data", persistedData, top );

        JSONObject body = new JSONObject();

        // Wall-clock milliseconds are truncated to whole seconds. For example, 12,999 ms becomes
        // 12.
        com.applovin.impl.sdk.utils.i.b( body, "ts_s", TimeUnit.MILLISECONDS.toSeconds( System.currentTimeMillis() ), g_3 );
        // Compares against the UNKNOWN_ZONE constant by reference.
        if(zoneType!=com.applovin.impl.sdk.ad.f.b_2.UNKNOWN_ZONE) {
            com.applovin.impl.sdk.utils.i.a( body, "format", adFormat.getLabel(), g_3 );
            com.applovin.impl.sdk.utils.i.a( body, "previous_trigger_code", previousZoneType.i, g_3 );
            com.applovin.impl.sdk.utils.i.a( body, "previous_trigger_reason", previousZoneType.j, g_3 );
        }
        // The trigger code and reason are always added, whatever the zone type.
        com.applovin.impl.sdk.utils.i.a( body, "trigger_code", zoneType.i, g_3 );
        com.applovin.impl.sdk.utils.i.a( body, "trigger_reason", zoneType.j, g_3 );
        com.applovin.impl.sdk.utils.i.a( body, "zones", zones, g_3 );


        // The same path is appended to two different settings values, fi and fj. The builder takes
        // the first through a(...) and the second through c(...).
        String url = com.applovin.impl.sdk.utils.h.a( g_3.a( com.applovin.impl.sdk.b.c_2.fi ), "1.0/flush_zones", g_3 );
        String backupUrl = com.applovin.impl.sdk.utils.h.a( g_3.a( com.applovin.impl.sdk.b.c_2.fj ), "1.0/flush_zones", g_3 );
        // The Object overload sets the empty response, the JSONObject one sets the body
        com.applovin.impl.sdk.network.b_2 requestBuilder = com.applovin.impl.sdk.network.b_2.a( g_3 )
                .a( url )
                .c( backupUrl )
                .a( top )
                .a( body )
                .b( "POST" )
                .a( (Object) new JSONObject() )
                .b( g_3.a( com.applovin.impl.sdk.b.c_2.fk ).intValue() )
                .b();


        // An anonymous subclass binds the built request to the two callbacks below.
        ae requestCallback = new ae( requestBuilder,g_3 )
            {
                @Override
                public final void a(final Object response, final int statusCode)
                {
                    // The cast assumes a successful response is a JSONObject; any other type
                    // throws here.
                    JSONObject json = (JSONObject) response;
                    com.applovin.impl.sdk.utils.h.d( json,g_3 );

                }

                // The failure overload is empty, so a failed flush triggers no action from this
                // class.
                @Override
                public final void a(final int statusCode)
                {

                }
            };

        // Both settings keys are assigned before submission, because the callback object is handed
        // off on the next step.
        requestCallback.d = com.applovin.impl.sdk.b.c_2.aQ;
        requestCallback.e = com.applovin.impl.sdk.b.c_2.aR;

        // Submission is the last step of run(), after all fields of requestCallback are set.
        g_3.l.a( requestCallback );
    }

    /**
     * Only stores its arguments and passes the task name and sdk to the superclass. All the data
     * gathering happens later, in run().
     */
    public TaskFlushZones(com.applovin.impl.sdk.ad.f.b_2 zoneType, com.applovin.impl.sdk.ad.f.b_2 previousZoneType, JSONArray zones, MaxAdFormat adFormat,com.applovin.impl.sdk.j sdk) {
        super( "TaskFlushZones", sdk );

        this.zoneType = zoneType;
        this.previousZoneType = previousZoneType;
        this.zones = zones;
        this.adFormat = adFormat;

    }}
