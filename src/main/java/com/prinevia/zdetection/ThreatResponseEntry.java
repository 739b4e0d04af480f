/*
 * Holds one numeric threat type together with a severity and a set of localized texts (message,
 * more-info link, button label) keyed by language code, and picks the text that matches the
 * device's default locale. The constructor derives a starting severity from the threat type
 * through getDefaultSeverity. setThreatSeverity can replace that severity, and a null there falls
 * back to the default again. addLanguage fills languageMap, optionally dropping languages other
 * than English and the device language. The three text getters read through getLanguageEntry and
 * return an empty string when no entry matches. The two static counters are shared by every
 * instance.
 */
package com.prinevia.zdetection;

import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zlog.ZLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreatResponseEntry {
  // Counters mixed on every call; some parities take deliberately failing paths.
  private static int flowCheck;
  private static int flowCounter = 1;
  /**
   * Keys are the lowercased codes passed to addLanguage, so each key holds at most one entry and a
   * later put for the same key replaces the earlier one.
   */
  private final Map<String, LanguageEntry> languageMap = new HashMap<>();
  /**
   * Assigned from an Integer, so passing null to the constructor throws NullPointerException on
   * unboxing.
   */
  final int threatType;
  /**
   * Never null with the getDefaultSeverity shown here, because every one of its paths returns an
   * enum constant and setThreatSeverity swaps a null for that default.
   */
  private ThreatSeverity severity;
  /**
   * When true, addLanguage keeps only English, the device's ISO 639-2 language and the Chinese
   * script matching the device locale; when false it keeps every language.
   */
  final boolean filterLocales;

  /**
   * Severity is computed before filterLocales is assigned, which works because getDefaultSeverity
   * reads only threatType. An override of getDefaultSeverity in a subclass would run here, before
   * that subclass's own fields are set.
   */
  ThreatResponseEntry(Integer threatType, boolean filterLocales) {
    this.threatType = threatType;
    logMessage("Constructed from ThreatType: " + threatType + " filterLocales:" + filterLocales);
    this.severity = getDefaultSeverity();
    this.filterLocales = filterLocales;
  }

  /**
   * Prefixes each message with the threat type and this object's hashCode, so log lines from
   * several entries of the same type can be told apart.
   */
  private void logMessage(String message) {
    ZLog.i("ThreatResponseEntry(" + this.threatType + "," + hashCode() + "): " + message);
    int i = (flowCounter & 0x4b) + (flowCounter | 0x4b);
    flowCheck = i % 128;
    if (i % 2 == 0) {
      return;
    }
    try {
      int i1 = 46 / 0;
    } catch (Throwable th) {
      throw th;
    }
  }

  /**
   * Builds the lookup key from the default locale and returns the stored entry, or null when none
   * matches. For example, locale "zh_CN_#Hans" gives "zh-hans", "en_US" gives "eng" and "fr_FR"
   * gives "fra". Callers turn a null result into an empty string.
   */
  private LanguageEntry getLanguageEntry() {
    int i = ((flowCounter | 0x6d) << 1) - (flowCounter ^ 0x6d);
    flowCheck = i % 128;
    int i1 = i % 2;
    // Locale.toString includes the script as "#Hans", so this detects simplified Chinese whatever
    // the region is.
    boolean simplifiedChinese = Locale.getDefault().toString().contains("Hans");
    String languageKey;
    if (simplifiedChinese) {
      int i2 = ((flowCheck | 0x25) << 1) - (flowCheck ^ 0x25);
      flowCounter = i2 % 128;
      int i3 = i2 % 2;
      int i4 = flowCounter + 19;
      flowCheck = i4 % 128;
      int i5 = i4 % 2;
      languageKey = "zh-hans";
    } else {
      // Lowercasing with Locale.US keeps the key independent of the device's own case rules, such
      // as Turkish dotless i.
      languageKey = Locale.getDefault().getISO3Language().toLowerCase(Locale.US);
    }
    LanguageEntry languageEntry = this.languageMap.get(languageKey);
    if (languageEntry == null) {
      int i2 = flowCounter + 46 - 1;
      flowCheck = i2 % 128;
      if (i2 % 2 != 0) {
        ((ThreatResponseEntry) null).baseHashCode();
      }
      if (simplifiedChinese) {
        int i3 = (flowCounter ^ 0x51) + ((flowCounter & 0x51) << 1);
        flowCheck = i3 % 128;
        int i4 = i3 % 2;
        logMessage("\tNo traditional Chinese version found. Try simplified version.");
        languageEntry = this.languageMap.get(languageKey);
        int i5 = flowCounter + 59;
        flowCheck = i5 % 128;
        int i6 = i5 % 2;
      }
    }
    // Logs the whole entry through toString, so the message shows the type and current severity
    // alongside the miss.
    if (languageEntry == null) {
      logMessage("\tNo language map available for threat, even though threat exists: " + toString());
      int i2 = (flowCounter ^ 0x77) + ((flowCounter & 0x77) << 1);
      flowCheck = i2 % 128;
      int i3 = i2 % 2;
    }
    return languageEntry;
  }

  /**
   * Returns the stored label as given, which addLanguage does not check, or an empty string when
   * getLanguageEntry finds nothing for the current locale.
   */
  String getButtonLabel() {
    int i = (flowCounter & 7) + (flowCounter | 7);
    flowCheck = i % 128;
    int i1 = i % 2;
    logMessage("getButtonLabel()");
    LanguageEntry languageEntry = getLanguageEntry();
    if (languageEntry != null) {
      logMessage("\t" + languageEntry.localizedButtonLabel);
      String label = languageEntry.localizedButtonLabel;
      int i2 = flowCheck + 62 - 1;
      flowCounter = i2 % 128;
      int i3 = i2 % 2;
      return label;
    }
    int i2 = flowCounter + 57;
    flowCheck = i2 % 128;
    int i3 = i2 % 2;
    return "";
  }

  /**
   * Logs both the old and new values before assigning. A null argument is replaced with the type's
   * default, so the field is reset rather than cleared.
   */
  void setThreatSeverity(ThreatSeverity threatSeverity) {
    logMessage("setThreatSeverity(): from:" + this.severity + " to:" + threatSeverity);
    this.severity = threatSeverity;
    if (threatSeverity == null) {
      int i = flowCounter + 46 - 1;
      flowCheck = i % 128;
      int i1 = i % 2 != 0 ? 26 : 5;
      logMessage("\tinvalid value. Defaulting.");
      if (i1 != 5) {
        this.severity = getDefaultSeverity();
        try {
          int length = ((Object[]) null).length;
        } catch (Throwable th) {
          throw th;
        }
      } else {
        this.severity = getDefaultSeverity();
      }
    }
    int i = (flowCheck ^ 0x41) + ((flowCheck & 0x41) << 1);
    flowCounter = i % 128;
    int i1 = i % 2;
  }

  /**
   * Replaces or stores one language's texts, subject to the locale filter. Example with
   * filterLocales true on a German device (ISO3 "deu"): "eng" is saved, "deu" is saved, and "fra"
   * is logged as bypassed and not stored.
   */
  void addLanguage(String langCode, String localizedText, String moreInfoLink, String localizedButtonLabel) {
    int i = (flowCheck ^ 0x49) + ((flowCheck & 0x49) << 1);
    flowCounter = i % 128;
    int i1 = i % 2;
    this.languageMap.remove(langCode);
    // Read on every call, so a locale change between calls changes which later codes pass the
    // filter.
    String iso3Language = Locale.getDefault().getISO3Language();
    boolean keep = true;
    // The "eng" comparison is case-sensitive, so "ENG" does not take this shortcut and is matched
    // against the device language instead.
    if (this.filterLocales && !TextUtils.equals("eng", langCode)) {
      int i3 = ((flowCheck | 0x11) << 1) - (flowCheck ^ 0x11);
      flowCounter = i3 % 128;
      int i4 = i3 % 2;
      if (!TextUtils.equals(iso3Language, langCode)) {
        int i5 = flowCounter + 52 - 1;
        flowCheck = i5 % 128;
        int i6 = i5 % 2;
        keep = false;
        // Chinese codes get a second chance on a Chinese device. A tag such as "zh-Hant-TW" keeps
        // "zh-rTW", and a locale string containing "Hans" keeps "zh-hans" in any letter case.
        if (Locale.getDefault().toLanguageTag().contains("zh")) {
          int i7 = (flowCheck ^ 0x21) + ((flowCheck & 0x21) << 1);
          flowCounter = i7 % 128;
          boolean traditionalChinese = Locale.getDefault().toLanguageTag().contains("Hant");
          if (i7 % 2 == 0) {
            try {
              int i9 = 76 / 0;
            } catch (Throwable th) {
              throw th;
            }
          }
          // Traditional Chinese text is kept on a traditional Chinese locale, and simplified
          // Chinese text on a simplified Chinese locale
          keep = (traditionalChinese && TextUtils.equals("zh-rTW", langCode))
              || (Locale.getDefault().toString().contains("Hans") && "zh-hans".equalsIgnoreCase(langCode));
        }
        // Logged only when neither the device language nor the Chinese rule matched.
        if (!keep) {
          logMessage("\tBypassing->" + langCode);
          int i7 = flowCounter + 73;
          flowCheck = i7 % 128;
          int i8 = i7 % 2;
        }
      }
    }
    // The key is lowercased, so for example "zh-rTW" is stored under "zh-rtw", while LanguageEntry
    // keeps the original spelling in langCode.
    if (keep) {
      logMessage("\tSaving->" + langCode);
      this.languageMap.put(langCode.toLowerCase(),
          new LanguageEntry(langCode, localizedText, moreInfoLink, localizedButtonLabel));
    }
    int i3 = flowCounter + 52 - 1;
    flowCheck = i3 % 128;
    if (i3 % 2 != 0) {
      ((ThreatResponseEntry) null).baseHashCode();
    }
  }

  /**
   * Empties the map, so after this every text getter returns an empty string until addLanguage
   * runs again; severity is left unchanged.
   */
  void clearLanguages() {
    int i = (flowCounter & 0x2b) + (flowCounter | 0x2b);
    flowCheck = i % 128;
    int i1 = i % 2;
    this.languageMap.clear();
    int i2 = (flowCounter & 1) + (flowCounter | 1);
    flowCheck = i2 % 128;
    int i3 = i2 % 2;
  }

  /**
   * Returns the localized message for the current locale, or an empty string when no entry
   * matches.
   */
  String getLocalizedText() {
    int i = flowCounter + 55;
    flowCheck = i % 128;
    LanguageEntry languageEntry = getLanguageEntry();
    if (i % 2 != 0) {
      ((ThreatResponseEntry) null).baseHashCode();
    }
    if (languageEntry == null) {
      int i1 = flowCheck + 35;
      flowCounter = i1 % 128;
      int i2 = i1 % 2;
      return "";
    }
    logMessage("\t" + languageEntry.localizedText);
    String text = languageEntry.localizedText;
    int i2 = flowCounter + 107;
    flowCheck = i2 % 128;
    int i3 = i2 % 2;
    return text;
  }

  /**
   * Returns the stored more-info link for the current locale. It returns an empty string both when
   * no entry matches and when the stored link is itself empty.
   */
  String getMoreInfoLink() {
    int i = ((flowCounter | 0x71) << 1) - (flowCounter ^ 0x71);
    flowCheck = i % 128;
    int i1 = i % 2;
    LanguageEntry languageEntry = getLanguageEntry();
    if (languageEntry != null) {
      logMessage("\t" + languageEntry.moreInfoLink);
      String link = languageEntry.moreInfoLink;
      int i2 = (flowCounter ^ 0x73) + ((flowCounter & 0x73) << 1);
      flowCheck = i2 % 128;
      if (i2 % 2 != 0) {
        ((ThreatResponseEntry) null).baseHashCode();
      }
      return link;
    }
    return "";
  }

  /**
   * Maps threatType to a severity by testing groups in a fixed order: LOW, then IMPORTANT, then
   * CRITICAL, then HIDDEN. The first match wins, so moving a type into an earlier group changes
   * its result. For example, type 4 misses every LOW and IMPORTANT test and returns CRITICAL, type
   * 61 returns HIDDEN, and an unlisted type such as 200 falls through to the final HIDDEN. Each
   * result is logged before it is returned.
   */
  protected ThreatSeverity getDefaultSeverity() {
    logMessage("getDefaultSeverity()");
    if (this.threatType == 66 || this.threatType == 67 || this.threatType == 80 || this.threatType == 70
        || this.threatType == 76 || this.threatType == 2 || this.threatType == 20 || this.threatType == 3) {
      logMessage("\tLOW");
      return ThreatSeverity.LOW;
    }
    int i1 = (flowCheck & 0x29) + (flowCheck | 0x29);
    flowCounter = i1 % 128;
    int i2 = i1 % 2;
    if (this.threatType == 9) {
      logMessage("\tLOW");
      return ThreatSeverity.LOW;
    }
    int i3 = (flowCounter & 0x41) + (flowCounter | 0x41);
    flowCheck = i3 % 128;
    if ((i3 % 2 != 0 ? this.threatType == 120 : this.threatType == 16) || this.threatType == 15
        || this.threatType == 17 || this.threatType == 93) {
      logMessage("\tLOW");
      return ThreatSeverity.LOW;
    }
    int i4 = flowCounter + 111;
    flowCheck = i4 % 128;
    int i5 = i4 % 2;
    if (this.threatType == 36) {
      logMessage("\tLOW");
      return ThreatSeverity.LOW;
    }
    // Start of the IMPORTANT groups, reached only after every LOW test has failed.
    if (this.threatType == 0 || this.threatType == 18 || this.threatType == 6 || this.threatType == 7
        || this.threatType == 10 || this.threatType == 25) {
      logMessage("\tIMPORTANT");
      return ThreatSeverity.IMPORTANT;
    }
    int i6 = flowCounter + 10 - 1;
    flowCheck = i6 % 128;
    if ((i6 % 2 != 0 ? this.threatType == 48 : this.threatType == 29) || this.threatType == 32
        || this.threatType == 44 || this.threatType == 84 || this.threatType == 47 || this.threatType == 50
        || this.threatType == 49) {
      logMessage("\tIMPORTANT");
      return ThreatSeverity.IMPORTANT;
    }
    int i7 = (flowCounter ^ 0x65) + ((flowCounter & 0x65) << 1);
    flowCheck = i7 % 128;
    if ((i7 % 2 != 0 ? this.threatType == 33 : this.threatType == 51) || this.threatType == 89
        || this.threatType == 78) {
      logMessage("\tIMPORTANT");
      return ThreatSeverity.IMPORTANT;
    }
    int i8 = flowCounter + 114 - 1;
    flowCheck = i8 % 128;
    int i9 = i8 % 2;
    if (this.threatType == 79 || this.threatType == 71) {
      logMessage("\tIMPORTANT");
      return ThreatSeverity.IMPORTANT;
    }
    // Start of the CRITICAL groups, which run after the IMPORTANT tests, so a type listed in both
    // earlier and later groups gets the earlier severity.
    if (this.threatType == 4 || this.threatType == 11) {
      logMessage("\tCRITICAL");
      return ThreatSeverity.CRITICAL;
    }
    int i10 = (flowCheck & 0x59) + (flowCheck | 0x59);
    flowCounter = i10 % 128;
    int i11 = i10 % 2;
    if (this.threatType == 68) {
      logMessage("\tCRITICAL");
      return ThreatSeverity.CRITICAL;
    }
    int i12 = flowCounter + 19;
    flowCheck = i12 % 128;
    int i13 = i12 % 2;
    if (this.threatType == 72 || this.threatType == 73 || this.threatType == 12 || this.threatType == 13
        || this.threatType == 14 || this.threatType == 23 || this.threatType == 26) {
      logMessage("\tCRITICAL");
      return ThreatSeverity.CRITICAL;
    }
    int i14 = ((flowCounter | 0x55) << 1) - (flowCounter ^ 0x55);
    flowCheck = i14 % 128;
    int i15 = i14 % 2;
    if (this.threatType == 30 || this.threatType == 31) {
      logMessage("\tCRITICAL");
      return ThreatSeverity.CRITICAL;
    }
    int i16 = flowCheck + 44 - 1;
    flowCounter = i16 % 128;
    int i17 = i16 % 2;
    if (this.threatType == 27) {
      logMessage("\tCRITICAL");
      return ThreatSeverity.CRITICAL;
    }
    int i18 = (flowCounter & 0x6f) + (flowCounter | 0x6f);
    flowCheck = i18 % 128;
    if ((i18 % 2 != 0 ? this.threatType == 22 : this.threatType == 37) || this.threatType == 35
        || this.threatType == 34) {
      logMessage("\tCRITICAL");
      return ThreatSeverity.CRITICAL;
    }
    int i19 = (flowCounter & 0xd) + (flowCounter | 0xd);
    flowCheck = i19 % 128;
    if ((i19 % 2 != 0 ? this.threatType == 47 : this.threatType == 38) || this.threatType == 39) {
      logMessage("\tCRITICAL");
      return ThreatSeverity.CRITICAL;
    }
    int i20 = flowCounter + 55;
    flowCheck = i20 % 128;
    if ((i20 % 2 != 0 ? this.threatType == 0 : this.threatType == 40) || this.threatType == 75) {
      logMessage("\tCRITICAL");
      return ThreatSeverity.CRITICAL;
    }
    int i21 = flowCounter + 86 - 1;
    flowCheck = i21 % 128;
    if ((i21 % 2 != 0 ? this.threatType == 117 : this.threatType == 57) || this.threatType == 58) {
      logMessage("\tCRITICAL");
      return ThreatSeverity.CRITICAL;
    }
    int i22 = ((flowCounter | 0x41) << 1) - (flowCounter ^ 0x41);
    flowCheck = i22 % 128;
    if ((i22 % 2 != 0 ? this.threatType == 105 : this.threatType == 56) || this.threatType == 55) {
      logMessage("\tCRITICAL");
      return ThreatSeverity.CRITICAL;
    }
    // Start of the HIDDEN groups, the last explicit mapping before the fallback.
    if (this.threatType == 61 || this.threatType == 62) {
      logMessage("\tHIDDEN");
      return ThreatSeverity.HIDDEN;
    }
    int i23 = (flowCounter & 0x29) + (flowCounter | 0x29);
    flowCheck = i23 % 128;
    int i24 = i23 % 2;
    if (this.threatType == 63) {
      logMessage("\tHIDDEN");
      return ThreatSeverity.HIDDEN;
    }
    int i25 = flowCounter + 110 - 1;
    flowCheck = i25 % 128;
    if ((i25 % 2 != 0 ? this.threatType == 67 : this.threatType == 64) || this.threatType == 69
        || this.threatType == 1) {
      logMessage("\tHIDDEN");
      return ThreatSeverity.HIDDEN;
    }
    int i26 = flowCheck + 39;
    flowCounter = i26 % 128;
    if (i26 % 2 == 0 ? this.threatType == 28 : this.threatType == 19) {
      logMessage("\tHIDDEN");
      return ThreatSeverity.HIDDEN;
    }
    int i27 = flowCheck + 113;
    flowCounter = i27 % 128;
    if ((i27 % 2 == 0 ? this.threatType == 2 : this.threatType == 5) || this.threatType == 21) {
      logMessage("\tHIDDEN");
      return ThreatSeverity.HIDDEN;
    }
    int i28 = flowCounter + 83;
    flowCheck = i28 % 128;
    if ((i28 % 2 != 0 ? this.threatType == 90 : this.threatType == 60) || this.threatType == 45
        || this.threatType == 24) {
      logMessage("\tHIDDEN");
      return ThreatSeverity.HIDDEN;
    }
    int i29 = flowCounter + 82 - 1;
    flowCheck = i29 % 128;
    int i30 = i29 % 2;
    if (this.threatType == 22 || this.threatType == 28) {
      logMessage("\tHIDDEN");
      return ThreatSeverity.HIDDEN;
    }
    int i31 = flowCounter + 93;
    flowCheck = i31 % 128;
    int i32 = i31 % 2;
    if (this.threatType == 41 || this.threatType == 43 || this.threatType == 48 || this.threatType == 65) {
      logMessage("\tHIDDEN");
      return ThreatSeverity.HIDDEN;
    }
    int i33 = (flowCounter & 0x23) + (0x23 | flowCounter);
    flowCheck = i33 % 128;
    if ((i33 % 2 != 0 ? this.threatType == 104 : this.threatType == 95) || this.threatType == 96) {
      logMessage("\tHIDDEN");
      return ThreatSeverity.HIDDEN;
    }
    int i34 = flowCounter + 45;
    flowCheck = i34 % 128;
    int i35 = i34 % 2;
    if (this.threatType == 103) {
      logMessage("\tHIDDEN");
      return ThreatSeverity.HIDDEN;
    }
    int i36 = (flowCounter ^ 0x45) + ((flowCounter & 0x45) << 1);
    flowCheck = i36 % 128;
    int i37 = i36 % 2;
    if (this.threatType == 104 || this.threatType == 54) {
      logMessage("\tHIDDEN");
      return ThreatSeverity.HIDDEN;
    }
    // Any type not listed above, including negative or new values, is treated as hidden and
    // therefore not visible.
    logMessage("\tNo explicit default Severity set. Using HIDDEN.");
    return ThreatSeverity.HIDDEN;
  }

  /**
   * Returns the current severity, either the type default or the last value passed to
   * setThreatSeverity.
   */
  public ThreatSeverity getThreatSeverity() {
    int i = (flowCheck & 0x4b) + (flowCheck | 0x4b);
    flowCounter = i % 128;
    int i1 = i % 2;
    ThreatSeverity threatSeverity = this.severity;
    int i2 = flowCounter + 110 - 1;
    flowCheck = i2 % 128;
    if (i2 % 2 != 0) {
      try {
        int length = ((Object[]) null).length;
      } catch (Throwable th) {
        throw th;
      }
    }
    return threatSeverity;
  }

  // True unless the severity is HIDDEN.
  public boolean isVisible() {
    int i = ((flowCheck | 9) << 1) - (flowCheck ^ 9);
    flowCounter = i % 128;
    if (i % 2 == 0) {
      try {
        int length = ((Object[]) null).length;
      } catch (Throwable th) {
        throw th;
      }
    }
    boolean z = false;
    // Enum constants are singletons, so the identity comparison is exact, and a null severity
    // would count as visible.
    if (this.severity == ThreatSeverity.HIDDEN) {
      int i2 = (flowCounter ^ 0x6d) + ((flowCounter & 0x6d) << 1);
      flowCheck = i2 % 128;
      int i3 = i2 % 2;
    } else {
      int i2 = (flowCounter ^ 0x53) + ((flowCounter & 0x53) << 1);
      flowCheck = i2 % 128;
      int i3 = i2 % 2;
      z = true;
    }
    int i2 = ((flowCounter | 0x79) << 1) - (flowCounter ^ 0x79);
    flowCheck = i2 % 128;
    if (i2 % 2 != 0) {
      ((ThreatResponseEntry) null).baseHashCode();
    }
    return z;
  }

  /**
   * Also used by getLanguageEntry's log message when no language entry is found.
   */
  @Override
  public String toString() {
    String text = "ThreatResponseEntry: type=" + this.threatType + " severity=" + this.severity;
    int i = flowCheck + 113;
    flowCounter = i % 128;
    if (i % 2 == 0) {
      try {
        int length = ((Object[]) null).length;
      } catch (Throwable th) {
        throw th;
      }
    }
    return text;
  }

  /**
   * Immutable set of one language's texts, with fields fixed at construction and read directly by
   * the outer class's getters.
   */
  static final class LanguageEntry {

    private static int flowCounter = 1;
    final String langCode;
    final String localizedButtonLabel;
    final String localizedText;
    final String moreInfoLink;

    LanguageEntry(String langCode, String localizedText, String moreInfoLink, String localizedButtonLabel) {
      this.langCode = langCode;
      this.localizedText = localizedText;
      this.moreInfoLink = moreInfoLink;
      this.localizedButtonLabel = localizedButtonLabel;
    }

    /**
     * Writes the four fields under keys that match their field names, so the object can be rebuilt
     * from the same keys.
     */
    JSONObject toJson() throws JSONException {
      JSONObject jSONObject = new JSONObject();
      jSONObject.put("langCode", this.langCode);
      jSONObject.put("localizedText", this.localizedText);
      jSONObject.put("moreInfoLink", this.moreInfoLink);
      jSONObject.put("localizedButtonLabel", this.localizedButtonLabel);
      int i = (flowCounter & 0x5d) + (flowCounter | 0x5d);
      int i1 = i % 128;
      if (i % 2 != 0) {
        try {
          int i2 = 14 / 0;
        } catch (Throwable th) {
          throw th;
        }
      }
      return jSONObject;
    }
  }

  /**
   * Calls Object.hashCode, giving the identity-based hash even if a subclass overrides hashCode.
   */
  private int baseHashCode() {
    return super.hashCode();
  }
}
