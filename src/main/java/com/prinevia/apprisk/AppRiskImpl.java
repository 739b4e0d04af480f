/*
 * Holds one app's risk report: fromJson fills an instance from a JSON object field by field,
 * cleaning labels, clamping scores and dropping URLs without an http or https prefix, and the
 * AppRisk getters read it back. Each score setter also derives the matching risk level. The
 * whitelisted flag sets both levels to TRUSTED, makes the score getters return 0 and the reason
 * getters return empty lists. The stored scores are kept, so clearing the flag restores the
 * earlier levels. Trigger indices become localized reason strings only on the first reason getter
 * call, and the result is then cached.
 */
package com.prinevia.apprisk;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.apprisk.lru.AppRiskBase;
import com.prinevia.zdetection.api.v1.apprisk.AppRisk;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskLevel;
import com.prinevia.zdetection.api.v1.enums.OutOfComplianceCharacteristic;
import com.prinevia.zlog.ZLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so each non-transient field below is part of its serialized form; fields start at
 * empty strings, -1 and UNKNOWN, and the getters report these when the JSON lacked a value.
 */
public class AppRiskImpl extends AppRiskBase implements AppRisk, Serializable
{
    /**
     * Market link, if available.
     */
    private String marketUrl = "";

    /**
     * Date when the report was created.
     */
    private long reportDate = -1;

    /**
     * App's package namespace.
     * For example android.packageName.apprisk
     */
    private String packageName = "";

    /**
     * Label displayed in the app icon
     */
    private String appLabel = "";

    /**
     * Application Developer.
     */
    private String developer = "";

    /**
     * Application Privacy Score.
     */
    private int privacyScore = -1;

    /**
     * Application Security Score.
     */
    private int securityScore = -1;

    /**
     * Application Privacy Risk.
     */
    private AppRiskLevel privacyRisk = AppRiskLevel.UNKNOWN;

    /**
     * Application Security Risk.
     */
    private AppRiskLevel securityRisk = AppRiskLevel.UNKNOWN;

    /**
     * Browser icon url.
     */
    private String iconUrl = "";

    /**
     * Indicates whether the application has been
     * whitelisted.
     */
    private boolean whitelisted = false;

    /**
     * Indices into OutOfComplianceCharacteristic of the privacy
     * triggers that make the app non-compliant.
     */
    private List<Integer> privacyTriggers = new ArrayList<Integer>();

    /**
     * Indices into OutOfComplianceCharacteristic of the security
     * triggers that make the app non-compliant.
     */
    private List<Integer> securityTriggers = new ArrayList<Integer>();

    /**
     * Localized text for securityTriggers, null until the first getSecurityReasons call builds it;
     * later calls reuse it whatever Context they pass.
     */
    private List<String> securityReasons = null;

    /**
     * Same lazy cache as securityReasons, built from privacyTriggers by getPrivacyReasons.
     */
    private List<String> privacyReasons = null;

    public AppRiskImpl()
    {
        //NOP
    }

    /**
     * Never returns null and swallows every per-field error, so callers get a usable object even
     * from partial or malformed JSON.
     */
    public static AppRiskImpl fromJson( final JSONObject json )
    {
        final AppRiskImpl rv = new AppRiskImpl();

        log( "create: " + json );

        // A null input yields an object with all defaults, including reportDate -1.
        if ( json == null )
        {
            log( "\tJSON is null." );
            return rv;
        }

        // Each key is read in its own try block, so a missing or mistyped key only resets that
        // field and parsing goes on with the next.
        try
        {
            rv.packageName = json.getString( "namespace" );
        }
        catch ( final Exception e )
        {
            rv.packageName = "";
        }

        try
        {
            rv.setAppLabel( json.getString( "title" ) );
        }
        catch ( final Exception e )
        {
            rv.appLabel = "";
        }

        try
        {
            rv.developer = json.getString( "developer" );
        }
        catch ( final Exception e )
        {
            log( "\tException: " + e );
            rv.developer = "";
        }

        // On failure the score stays -1, so its risk stays UNKNOWN.
        try
        {
            rv.setPrivacyScore( json.getInt( "privacy_risk" ) );
        }
        catch ( final Exception e )
        {
            log( "\tException: " + e );
        }

        try
        {
            rv.setSecurityScore( json.getInt( "security_risk" ) );
        }
        catch ( final Exception e )
        {
            log( "\tException: " + e );
        }

        try
        {
            rv.setMarketUrl( json.getString( "market_url" ) );
        }
        catch ( final Exception e )
        {
            log( "\tException: " + e );
            rv.setMarketUrl( "" );
        }

        try
        {
            rv.setIconUrl( json.getString( "icon_url" ) );
        }
        catch ( final Exception e )
        {
            log( "\tException: " + e );
            rv.iconUrl = "";
        }

        //Privacy and Security Triggers
        try
        {
            // The list is filled completely before it is stored, so one bad element drops the
            // whole array and the field stays empty rather than holding a partial list.
            final JSONArray securityArray = json.getJSONArray( "security_triggers" );
            final List<Integer> securityArrayList = new ArrayList<Integer>();
            for ( int idx = 0; idx < securityArray.length(); ++idx )
            {
                securityArrayList.add( securityArray.getInt( idx ) );
            }

            rv.setSecurityTriggers( securityArrayList );
        }
        catch ( final Exception e )
        {
            log( "\tException: " + e );
            rv.securityTriggers.clear();
        }

        try
        {
            final JSONArray privacyArray = json.getJSONArray( "privacy_triggers" );
            final List<Integer> privacyArrayList = new ArrayList<Integer>();
            for ( int idx = 0; idx < privacyArray.length(); ++idx )
            {
                privacyArrayList.add( privacyArray.getInt( idx ) );
            }

            rv.setPrivacyTriggers( privacyArrayList );
        }
        catch ( final Exception e )
        {
            log( "\tException: " + e );
            rv.privacyTriggers.clear();
        }

        try
        {
            // Read after both scores, so setWhitelisted(true) overwrites the levels they derived
            // with TRUSTED; a false or missing value leaves the flag false.
            if ( json.getBoolean( "whitelisted" ) == true )
            {
                rv.setWhitelisted( true );
            }
        }
        catch ( final Exception e )
        {
            //NOP
        }

        // reportDate records the parse time only for records with a package name; others keep -1.
        if ( rv.hasPackageName() == true )
        {
            rv.reportDate = System.currentTimeMillis();
        }
        return rv;
    }

    /**
     * Writes only four keys, named as fromJson reads them, so feeding this back through fromJson
     * restores name, label, developer and flag but leaves both scores at -1. If put throws, the
     * keys written so far are returned.
     */
    public static JSONObject toJson( final String packageName, final String appLabel, final String developer, final boolean whitelisted )
    {
        final JSONObject rv = new JSONObject();
        try
        {
            rv.put( "namespace", packageName );
            rv.put( "title", appLabel );
            rv.put( "developer", developer );
            rv.put( "whitelisted", whitelisted );
        }
        catch ( final JSONException e )
        {
            log( "createJson exception: " + e );
        }

        return rv;
    }

    /**
     * Setting false on an app that is not whitelisted changes nothing.
     */
    public void setWhitelisted( final boolean whitelisted )
    {
        if ( whitelisted == true )
        {
            this.whitelisted = true;

            privacyRisk = AppRiskLevel.TRUSTED;
            securityRisk = AppRiskLevel.TRUSTED;
        }
        else if ( this.whitelisted == true )
        {
            this.whitelisted = false;

            // Re-running the setters with the stored scores recomputes the levels; a stored 50
            // gives MEDIUM again.
            setPrivacyScore( privacyScore );
            setSecurityScore( securityScore );
        }
    }

    /**
     * Null, empty and the literal text "null" all become empty, so that text never shows as a
     * label.
     */
    public void setAppLabel( final String label )
    {
        if ( label == null )
        {
            appLabel = "";
        }
        else if ( TextUtils.equals( label, "null" ) )
        {
            appLabel = "";
        }
        else if ( TextUtils.equals( label, "" ) )
        {
            appLabel = "";
        }
        else
        {
            appLabel = label;
        }
    }

    /**
     * Logs an info message tagged with this class.
     */
    private static void log( final String logMessage, final Object ... arguments )
    {
        ZLog.i( "AppRiskImpl: " + logMessage, arguments );
    }

    @Override
    public String getUniqueId()
    {
        // Falls back to the hash code as text when there is no package name.
        if ( hasPackageName() )
        {
            return packageName;
        }

        return String.valueOf( hashCode() );
    }

    @Override
    public long getReportDate()
    {
        return reportDate;
    }

    public boolean hasPackageName()
    {
        return ( packageName != null &&
                packageName.length() > 0 );
    }

    @Override
    public String getPackageName()
    {
        return packageName;
    }

    @Override
    public String getAppLabel()
    {
        // Rechecks the stored value so the rule from setAppLabel also holds for a label assigned
        // directly in fromJson.
        if ( TextUtils.isEmpty( appLabel ) )
        {
            return "";
        }

        if ( TextUtils.equals( appLabel, "null" ) )
        {
            return "";
        }

        return appLabel;
    }

    @Override
    public String getDeveloper()
    {
        return developer;
    }

    @Override
    public List<String> getPrivacyReasons( final Context context )
    {
        // Whitelisted apps get a fresh empty list and the cache is left untouched, so clearing the
        // flag later still builds reasons from the triggers.
        if ( whitelisted )
        {
            return new ArrayList<String>();
        }

        // An index outside OutOfComplianceCharacteristic.values(), or a null entry, throws here
        // and that entry becomes the UNKNOWN text, so each trigger adds one string in order.
        if ( privacyReasons == null )
        {
            privacyReasons = new ArrayList<String>();
            for ( final Integer item : privacyTriggers )
            {
                try
                {
                    privacyReasons.add( OutOfComplianceCharacteristic.values()[ item ].getLocalizedString( context ) );
                }
                catch ( final Exception e )
                {
                    privacyReasons.add( OutOfComplianceCharacteristic.UNKNOWN.getLocalizedString( null ) );
                }
            }
        }

        return privacyReasons;
    }

    /**
     * Clamps above 100 to 100 and any negative to -1, then bands the result: -1 UNKNOWN, 0 to 32
     * LOW, 33 to 66 MEDIUM, 67 to 100 HIGH. For example 150 becomes 100 and HIGH, -7 becomes -1
     * and UNKNOWN, 40 gives MEDIUM.
     */
    private void setPrivacyScore( final int privacyScore )
    {
        int score = privacyScore;
        if ( score > 100 )
        {
            score = 100;
        }
        else if ( score < 0 )
        {
            score = -1;
        }

        this.privacyScore = score;

        if ( whitelisted )
        {
            privacyRisk = AppRiskLevel.TRUSTED;
        }
        else if ( this.privacyScore < 0 )
        {
            privacyRisk = AppRiskLevel.UNKNOWN;
        }
        else if ( this.privacyScore <= 32 )
        {
            privacyRisk = AppRiskLevel.LOW;
        }
        else if ( this.privacyScore > 66 )
        {
            privacyRisk = AppRiskLevel.HIGH;
        }
        else
        {
            privacyRisk = AppRiskLevel.MEDIUM;
        }
    }

    @Override
    public int getPrivacyScore()
    {
        // Reports 0 while whitelisted but keeps the stored score, which setWhitelisted(false)
        // needs to restore the level.
        if ( whitelisted )
        {
            return 0;
        }

        return privacyScore;
    }

    @Override
    public AppRiskLevel getPrivacyRisk()
    {
        return privacyRisk;
    }

    /**
     * Copies into the existing list rather than keeping the caller's list.
     */
    private void setPrivacyTriggers( final List<Integer> triggers )
    {
        privacyTriggers.clear();
        privacyTriggers.addAll( triggers );
    }

    /**
     * Same whitelist check, caching and UNKNOWN fallback as getPrivacyReasons, applied to
     * securityTriggers.
     */
    @Override
    public List<String> getSecurityReasons( final Context context )
    {
        if ( whitelisted )
        {
            return new ArrayList<String>();
        }

        if ( securityReasons == null )
        {
            securityReasons = new ArrayList<String>();
            for ( final Integer item : securityTriggers )
            {
                try
                {
                    securityReasons.add( OutOfComplianceCharacteristic.values()[ item ].getLocalizedString( context ) );
                }
                catch ( final Exception e )
                {
                    securityReasons.add( OutOfComplianceCharacteristic.UNKNOWN.getLocalizedString( null ) );
                }
            }
        }

        return securityReasons;
    }

    @Override
    public int getSecurityScore()
    {
        // As with the privacy score, 0 is only reported; the stored value survives for a later
        // un-whitelisting.
        if ( whitelisted )
        {
            return 0;
        }

        return securityScore;
    }

    @Override
    public AppRiskLevel getSecurityRisk()
    {
        return securityRisk;
    }

    private void setSecurityTriggers( final List<Integer> triggers )
    {
        // Copies the values, so later changes to the caller's list do not reach this object.
        securityTriggers.clear();
        securityTriggers.addAll( triggers );
    }

    @Override
    public String getIconUrl()
    {
        // Maps both null and the literal text "null" to empty.
        if ( iconUrl == null || iconUrl.equals( "null" ) )
        {
            return "";
        }

        return iconUrl;
    }

    private void setIconUrl( final String iconUrl )
    {
        if ( TextUtils.isEmpty( iconUrl ) == false )
        {
            if ( iconUrl.startsWith( "http://" ) || iconUrl.startsWith( "https://" ) )
            {
                this.iconUrl = iconUrl;
            }
        }
        else
        {
            this.iconUrl = iconUrl;
        }
    }

    /**
     * Same clamping and bands as setPrivacyScore: 33 gives MEDIUM, 67 gives HIGH.
     */
    private void setSecurityScore( final int securityScore )
    {
        int score = securityScore;

        if ( score > 100 )
        {
            score = 100;
        }
        else if ( score < 0 )
        {
            score = -1;
        }

        this.securityScore = score;

        if ( whitelisted )
        {
            securityRisk = AppRiskLevel.TRUSTED;
        }
        else if ( this.securityScore < 0 )
        {
            securityRisk = AppRiskLevel.UNKNOWN;
        }
        else if ( this.securityScore <= 32 )
        {
            securityRisk = AppRiskLevel.LOW;
        }
        else if ( this.securityScore > 66 )
        {
            securityRisk = AppRiskLevel.HIGH;
        }
        else
        {
            securityRisk = AppRiskLevel.MEDIUM;
        }
    }

    /**
     * Same prefix rule as setIconUrl; getMarketUrl returns the value unfiltered, so a null passed
     * here reaches callers.
     */
    private void setMarketUrl( final String marketUrl )
    {
        if ( TextUtils.isEmpty( marketUrl ) == false )
        {
            if ( marketUrl.startsWith( "http://" ) == false &&
                    marketUrl.startsWith( "https://" ) == false )
            {
                return;
            }

            this.marketUrl = marketUrl;
        }
        else
        {
            this.marketUrl = marketUrl;
        }
    }

    public boolean isWhitelisted()
    {
        return whitelisted;
    }

    @Override
    public String getMarketUrl()
    {
        return marketUrl;
    }

    /**
     * Built from the getters, so an empty label and the TRUSTED levels of a whitelisted app show
     * as callers see them.
     */
    @Override
    public String toString()
    {
        return "Package: " + getPackageName() + " label: " + getAppLabel() + " Security: " + getSecurityRisk() + " Privacy: " + getPrivacyRisk();
    }

}
