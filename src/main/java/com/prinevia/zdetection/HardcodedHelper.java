/*
 * Fills placeholder tokens in threat message templates with values from a Threat and from the host
 * app, giving either a plain string or HTML-escaped text parsed into a Spanned. Both public entry
 * points go through one private worker. That worker runs a fixed sequence of literal token
 * replacements, then resolves any [[key]] tokens from the threat's dynamic forensic JSON. The
 * htmlEncode flag escapes only threat-supplied values; app names, dates and malware family names
 * go in unescaped.
 */
package com.prinevia.zdetection;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.MalwareClassification;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.zcloud.ZipsZcloud;

import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class HardcodedHelper {

    /**
     * Escapes threat values before Html.fromHtml, so markup inside them shows as text while the
     * template's own markup is still rendered.
     */
    public static Spanned replaceVariables(Threat threat, String str) {
        Spanned fromHtml = Html.fromHtml(replaceVariablesWithString(threat, str, true));
        return fromHtml;
    }

    public static String replaceVariablesWithString(Threat threat, String str) {
        return replaceVariablesWithString(threat, str, false);
    }

    private static String encodeValue(String value, boolean htmlEncode) {
        return htmlEncode ? TextUtils.htmlEncode(value) : value;
    }

    private static String replaceVariablesWithString(Threat threat, String str, boolean htmlEncode) {
        Context appContext = ZDetectionInternal.getAppContext();
        // Stays empty if the app_name resource can't be read, in which case [ziap_name] and "zIPS"
        // are simply erased from the text.
        String str2 = "";
        try {
            str2 = appContext.getString(AppStrings.app_name);
        } catch (Exception unused) {
        }

        // The token is removed for every threat type, becoming empty unless the threat is out of
        // compliance; names are joined with " and ", so A, B, C gives "A and B and C".
        if (str.contains("[ooc_policy_names]")) {
            StringBuilder sb = new StringBuilder();
            if (threat.getThreatType() == ThreatType.OUT_OF_COMPLIANCE_APP) {
                Iterator<String> it = threat.getOocPolicyNames().iterator();
                while (it.hasNext()) {
                    String next = it.next();
                    if (sb.length() > 0) {
                        sb.append(" and ");
                    }
                    sb.append(encodeValue(next, htmlEncode));
                }
            }
            str = str.replace("[ooc_policy_names]", sb.toString());
        }
        // For other threat types this token is left in the text as is. The family whose score is
        // strictly highest wins; ties keep the first seen, and if no score is above zero the token
        // becomes empty. With scores 0.4 and 0.9, the 0.9 family is used.
        if (threat.getThreatType() == ThreatType.APK_SUSPECTED && str.contains("[malware_classification]")) {
            // Use the family of the classification with the highest score
            double score = 0.0;
            String str3 = "";
            for (MalwareClassification malwareClassification : threat.getMalwareClassifications()) {
                if (malwareClassification.getScore() > score) {
                    score = malwareClassification.getScore();
                    str3 = malwareClassification.getFamily().name();
                }
            }
            str = str.replace("[malware_classification]", str3);
        }
        if (str.contains("[ziap_name]")) {
            str = str.replace("[ziap_name]", str2);
        }
        // Replaces every literal "zIPS" anywhere in the template, not just a bracketed token, with
        // the app name.
        if (str.contains("zIPS")) {
            str = str.replace("zIPS", str2);
        }
        if (str.contains("[wifi_ssid]")) {
            str = str.replace("[wifi_ssid]", encodeValue(threat.getSSID(), htmlEncode));
        }
        if (str.contains("[date]")) {
            // Attack time is read as epoch milliseconds and formatted by Date.toString in the
            // default time zone.
            str = str.replace("[date]", new Date(threat.getAttackTime()).toString());
        }
        if (str.contains("[ip]")) {
            // Network configuration changes report the new address instead of the attacker's
            if (threat.threatInternalId == ZipsZcloud.threat_type.GATEWAY_CHANGE.getNumber()
                    || threat.threatInternalId == ZipsZcloud.threat_type.DNS_CHANGE.getNumber()
                    || threat.threatInternalId == ZipsZcloud.threat_type.PROXY_CHANGE.getNumber()) {
                str = str.replace("[ip]", encodeValue(threat.getConfIpAfter(), htmlEncode));
            } else {
                str = str.replace("[ip]", encodeValue(threat.getAttackerIP(), htmlEncode));
            }
        }
        if (str.contains("[system_process_name]")) {
            str = str.replace("[system_process_name]", encodeValue(threat.getProcessName(), htmlEncode));
        }
        if (str.contains("[app_name]")) {
            str = str.replace("[app_name]", encodeValue(threat.getAppName(), htmlEncode));
        }
        if (str.contains("[os_version]")) {
            str = str.replace("[os_version]", encodeValue(threat.getOsVersion(), htmlEncode));
            // Removes every "()" in the whole string, so the empty parentheses left around a
            // missing version disappear.
            if (TextUtils.isEmpty(threat.getOsVersion())) {
                str = str.replace("()", "");
            }
        }
        if (str.contains("[host_app_name]")) {
            try {
                // Overwrites str2 with the host app's label; if the lookup throws, the earlier app
                // name is used instead.
                str2 = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
                str = str.replace("[host_app_name]", str2);
            } catch (Exception unused) {
                // Fall back to the app name resolved above
                str = str.replace("[host_app_name]", str2);
            }
        }
        if (str.contains("[malicious_url]")) {
            str = str.replace("[malicious_url]", encodeValue(threat.getMaliciousUrl(), htmlEncode));
        }
        if (str.contains("[nearby_ssids]")) {
            str = str.replace("[nearby_ssids]", encodeValue(threat.getDangerZoneNearbyNetwork(), htmlEncode));
        }
        if (str.contains("[blocked_domain]")) {
            str = str.replace("[blocked_domain]", encodeValue(threat.getBlockedDomain(), htmlEncode));
        }
        if (str.contains("[sideloaded_developer]")) {
            str = str.replace("[sideloaded_developer]", encodeValue(threat.getSideloadedAppDeveloper(), htmlEncode));
        }
        if (str.contains("[sideloaded_app]")) {
            str = str.replace("[sideloaded_app]", encodeValue(threat.getSideloadedAppName(), htmlEncode));
        }
        if (str.contains("[sideloaded_package]")) {
            str = str.replace("[sideloaded_package]", encodeValue(threat.getPackageName(), htmlEncode));
        }
        // [[key]] placeholders are filled from the dynamic forensic JSON, "??" when the key is absent
        try {
            // Each pass replaces only the first matching token. A "[[" that doesn't fit the
            // pattern, such as "[[a1]]", ends the method early rather than looping forever. The
            // JSON is parsed again on each pass; if parsing throws, the text is returned with the
            // replacements made so far.
            while (str.contains("[[")) {
                Matcher matcher = Pattern.compile("\\[\\[[a-zA-Z_-]+]]").matcher(str);
                if (!matcher.find()) {
                    return str;
                }
                // Strips the brackets, e.g. "[[user_name]]" becomes the lookup key "user_name".
                String replaceAll = matcher.group().replaceAll("\\[\\[", "").replaceAll("]]", "");
                Object opt = new JSONObject(threat.getDynamicForensicJson()).opt(replaceAll);
                String replacement = opt != null ? encodeValue(opt.toString(), htmlEncode) : "??";
                // quoteReplacement keeps any $ or \ in the value literal, instead of letting
                // replaceFirst read them as group references.
                str = matcher.replaceFirst(Matcher.quoteReplacement(replacement));
            }
            return str;
        } catch (Exception unused) {
            return str;
        }
    }
}
