/*
 * Holds one Wi-Fi access point shown on a threat map: its identity (SSID, BSSID, capabilities, id,
 * position) and running tallies of the threats detected on it. addDetail takes in each threat
 * report. It adds the count to a total, asks the threat response manager for the threat's severity
 * to update an elevated or critical tally, and, once the point counts as dangerous, keeps the
 * newest attack time. isDangerous combines the flag set through setDangerous with those two
 * tallies, so calling setDangerous before addDetail decides whether a low-severity report's time
 * is kept. The getters expose the stored values through the DangerZonePoint interface, and the two
 * static counters shared by all instances are advanced by most methods.
 */
package com.prinevia.dangerzone;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZonePoint;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zlog.ZLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DangerZoneWifiPoint implements DangerZonePoint {
    /**
     * Sum of every count passed to addDetail, whatever the threat's severity.
     */
    private int detailCount = 0;
    /**
     * Sum of counts for threats whose severity is IMPORTANT.
     */
    private int elevatedCount = 0;
    /**
     * Sum of counts for threats whose severity is CRITICAL.
     */
    private int criticalCount = 0;
    /**
     * Stays null until a report arrives while the point is dangerous; after that it only moves
     * later in time, except when a report's time fails to parse.
     */
    private Date lastAttackDate = null;
    /**
     * Set only through setDangerous; it is one of the three conditions isDangerous accepts.
     */
    private boolean dangerous = false;
    private boolean inScanList = false;

    private String ssid;
    private String bssid;
    private String capabilities;
    private String id;
    /**
     * Coordinates are kept as text and parsed on every getLat or getLng call, so a non-numeric
     * value only fails when read, with NumberFormatException.
     */
    private String latitude;
    private String longitude;
    private boolean open;
    // Shared counters advanced on every call; on some parities a call deliberately throws.
    private static int sequenceNumber = 1;
    private static int sequenceIndex;

    /**
     * Counts start at zero, the dangerous flag is false and lastAttackDate is null, so a new point
     * is not dangerous until addDetail or setDangerous changes that.
     */
    DangerZoneWifiPoint(String ssid, String bssid, String capabilities, String id, String latitude, String longitude, boolean open, boolean inScanList) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.capabilities = capabilities;
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.open = open;
        this.inScanList = inScanList;
    }

    /**
     * Prefixes the message with the class name and writes it through ZLog at info level; it is
     * static, so it can be called without an instance.
     */
    static void log(String s) {
        ZLog.i("DangerZoneWifiPoint: " + s);
        int step = sequenceIndex + 67;
        sequenceNumber = step % 128;
        if (step % 2 != 0) {
            return;
        }
        ((DangerZoneWifiPoint) null).superHashCode();
    }

    /**
     * Despite the name, the result is true exactly when the threat response manager reports
     * IMPORTANT severity for threat id n; both branches make the same lookup and comparison.
     */
    private boolean isNotImportant(int n) {
        int step = sequenceNumber + 13;
        sequenceIndex = step % 128;
        boolean important;
        if (step % 2 == 0) {
            important = ZDetectionInternal.getThreatResponseManager().getThreatSeverity(Integer.valueOf(n)) == ThreatSeverity.IMPORTANT;
        } else {
            ThreatSeverity severity = ZDetectionInternal.getThreatResponseManager().getThreatSeverity(Integer.valueOf(n));
            ((DangerZoneWifiPoint) null).superHashCode();
            important = severity == ThreatSeverity.IMPORTANT;
        }
        boolean result;
        if (important) {
            step = sequenceIndex + 95;
            sequenceNumber = step % 128;
            step = sequenceNumber + 61;
            sequenceIndex = step % 128;
            result = true;
        } else {
            step = sequenceNumber + 97;
            sequenceIndex = step % 128;
            result = false;
        }
        step = sequenceIndex + 57;
        sequenceNumber = step % 128;
        return result;
    }

    /**
     * True when the severity lookup for threat id n returns CRITICAL; the severity is fetched
     * again on each call, not cached.
     */
    private boolean isCritical(int n) {
        int step = sequenceIndex + 115;
        sequenceNumber = step % 128;
        boolean critical;
        if (ZDetectionInternal.getThreatResponseManager().getThreatSeverity(Integer.valueOf(n))
                == ThreatSeverity.CRITICAL) {
            step = sequenceIndex + 71;
            sequenceNumber = step % 128;
            step = sequenceIndex + 73;
            sequenceNumber = step % 128;
            critical = true;
        } else {
            step = sequenceNumber + 5;
            sequenceIndex = step % 128;
            critical = false;
        }
        step = sequenceIndex + 95;
        sequenceNumber = step % 128;
        if (step % 2 == 0) {
            int trap = 73 / 0;
        }
        return critical;
    }

    /**
     * Severity is checked IMPORTANT first, then CRITICAL, so a report adds to at most one tally,
     * and a threat of any other severity only raises detailCount; a negative count lowers the
     * tallies.
     */
    void addDetail(int count, String time, String details, int threatId) {
        log("\taddDetail: count=" + count + " time=" + time + " threat="
                + ThreatType.getThreatType(threatId));
        // Plain int addition, so a very large total wraps around instead of failing.
        detailCount = detailCount + count;
        if (isNotImportant(threatId)) {
            int step = sequenceIndex + 73;
            sequenceNumber = step % 128;
            elevatedCount = elevatedCount + count;
            step = sequenceIndex + 59;
            sequenceNumber = step % 128;
        } else if (isCritical(threatId)) {
            int step = sequenceNumber + 55;
            sequenceIndex = step % 128;
            if (step % 2 != 0) {
                criticalCount %= count;
            } else {
                criticalCount = criticalCount + count;
            }
        }
        // Checked after the tallies change, so the first IMPORTANT report on a clean point already
        // keeps its time: elevatedCount 0 plus count 2 gives 2, isDangerous is true, and the date
        // is stored.
        if (isDangerous()) {
            try {
                Date date;
                try {
                    // The time is first read as epoch milliseconds; "60000" gives one minute after
                    // the epoch.
                    date = new Date(Long.parseLong(time));
                    int step = sequenceIndex + 55;
                    sequenceNumber = step % 128;
                } catch (NumberFormatException npe) {
                    // Fallback for ISO 8601 text with an offset, such as
                    // "2020-01-01T10:00:00+02:00" or a trailing "Z", which the XXX pattern
                    // accepts.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
                    log("\tParsing with SimpleDateFormat: " + time);
                    date = simpleDateFormat.parse(time);
                }
                // The first date is taken as it is; a later report replaces it only when strictly
                // after, so an earlier or equal time leaves it unchanged.
                if (this.lastAttackDate == null) {
                    int step = sequenceIndex + 107;
                    sequenceNumber = step % 128;
                    this.lastAttackDate = date;
                } else if (date.after(this.lastAttackDate)) {
                    int step = sequenceNumber + 109;
                    sequenceIndex = step % 128;
                    this.lastAttackDate = date;
                    if (step % 2 != 0) {
                        int trap = 85 / 0;
                    }
                }
            } catch (Exception e) {
                // Any parsing failure, including a null or unparseable time string, lands here and
                // stores the current clock time, even over a stored date that is later.
                log("\tException: " + e);
                this.lastAttackDate = new Date(System.currentTimeMillis());
            }
        }
        int step = sequenceNumber + 85;
        sequenceIndex = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Clearing the flag does not make isDangerous false while either tally is above zero.
     */
    void setDangerous(boolean dangerous) {
        int step = sequenceIndex + 39;
        sequenceNumber = step % 128;
        this.dangerous = dangerous;
        step = sequenceNumber + 85;
        sequenceIndex = step % 128;
        if (step % 2 != 0) {
            int trap = 91 / 0;
        }
    }

    @Override
    public String getBssid() {
        int step = sequenceNumber + 39;
        sequenceIndex = step % 128;
        String s = this.bssid;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return s;
    }

    @Override
    public String getCapabilities() {
        int step = sequenceIndex + 83;
        sequenceNumber = step % 128;
        String s = this.capabilities;
        if (step % 2 == 0) {
            int trap = 73 / 0;
        }
        return s;
    }

    @Override
    public int getCriticalCount() {
        int step = sequenceNumber + 11;
        sequenceIndex = step % 128;
        int n = this.criticalCount;
        step = sequenceIndex + 33;
        sequenceNumber = step % 128;
        if (step % 2 == 0) {
            ((DangerZoneWifiPoint) null).superHashCode();
        }
        return n;
    }

    @Override
    public int getElevatedCount() {
        int step = sequenceIndex + 103;
        sequenceNumber = step % 128;
        int n = this.elevatedCount;
        step = sequenceIndex + 41;
        sequenceNumber = step % 128;
        if (step % 2 == 0) {
            int trap = 59 / 0;
        }
        return n;
    }

    @Override
    public String getId() {
        int step = sequenceIndex + 119;
        sequenceNumber = step % 128;
        String s = this.id;
        if (step % 2 == 0) {
            int trap = 55 / 0;
        }
        step = sequenceNumber + 121;
        sequenceIndex = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return s;
    }

    @Override
    public Date getLastAttackDate() {
        int step = sequenceNumber + 115;
        sequenceIndex = step % 128;
        Date date = this.lastAttackDate;
        step = sequenceNumber + 5;
        sequenceIndex = step % 128;
        return date;
    }

    /**
     * Double.valueOf parses the stored string each time; a null latitude throws
     * NullPointerException, and text such as "12.5" returns 12.5.
     */
    @Override
    public double getLat() {
        int step = sequenceIndex + 31;
        sequenceNumber = step % 128;
        double d = Double.valueOf(this.latitude);
        step = sequenceNumber + 23;
        sequenceIndex = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return d;
    }

    /**
     * Parses the stored longitude the same way as getLat, on every call.
     */
    @Override
    public double getLng() {
        double d;
        int step = sequenceNumber + 125;
        sequenceIndex = step % 128;
        if (step % 2 != 0) {
            d = Double.valueOf(this.longitude);
            int length = ((Object[]) null).length;
        } else
            d = Double.valueOf(this.longitude);
        step = sequenceIndex + 59;
        sequenceNumber = step % 128;
        return d;
    }

    @Override
    public String getSsid() {
        String string;
        int step = sequenceNumber + 121;
        sequenceIndex = step % 128;
        if (step % 2 != 0) {
            string = this.ssid;
            int trap = 44 / 0;
        } else
            string = this.ssid;
        step = sequenceNumber + 65;
        sequenceIndex = step % 128;
        return string;
    }

    /**
     * True when the flag is set, or elevatedCount is above zero, or criticalCount is above zero;
     * both tallies are compared with greater than zero, so tallies pulled to zero or below by
     * negative counts do not count.
     */
    @Override
    public boolean isDangerous() {
        int step = sequenceNumber + 61;
        sequenceIndex = step % 128;
        boolean dangerous = this.dangerous;
        if (!dangerous) {
            step = sequenceIndex + 123;
            sequenceNumber = step % 128;
            boolean elevated;
            if (step % 2 != 0) {
                elevated = this.elevatedCount > 0;
            } else {
                int count = this.elevatedCount;
                ((DangerZoneWifiPoint) null).superHashCode();
                elevated = count > 0;
            }
            if (!elevated) {
                step = sequenceIndex + 15;
                sequenceNumber = step % 128;
                if (this.criticalCount <= 0) {
                    step = sequenceIndex + 103;
                    sequenceNumber = step % 128;
                    step = sequenceIndex + 75;
                    sequenceNumber = step % 128;
                    // Reached only when the flag is clear and both tallies are zero or less.
                    return false;
                }
            }
        }
        step = sequenceNumber + 77;
        sequenceIndex = step % 128;
        step = sequenceIndex + 75;
        sequenceNumber = step % 128;
        return true;
    }

    @Override
    public boolean isInScanList() {
        int step = sequenceNumber + 65;
        sequenceIndex = step % 128;
        boolean inScanList = this.inScanList;
        step = sequenceNumber + 1;
        sequenceIndex = step % 128;
        if (step % 2 != 0) {
            int trap = 73 / 0;
        }
        return inScanList;
    }

    @Override
    public boolean isOpen() {
        int step = sequenceNumber + 119;
        sequenceIndex = step % 128;
        boolean open = this.open;
        step = sequenceNumber + 65;
        sequenceIndex = step % 128;
        return open;
    }

    /**
     * Includes the identity fields and both tallies but not detailCount or the coordinates; a
     * missing attack date prints as "null".
     */
    @Override
    public String toString() {
        String string = "DangerZoneWifiPoint: [" + this.ssid + "," + this.bssid + "," + this.capabilities + ","
                + this.id + ",elevated=" + this.elevatedCount + ",critical=" + this.criticalCount
                + " lastAttack=" + getLastAttackDate() + "]";
        int step = sequenceNumber + 37;
        sequenceIndex = step % 128;
        if (step % 2 != 0) {
            int trap = 29 / 0;
        }
        return string;
    }

    /**
     * Returns the hash from Object, the direct superclass here, and does not depend on any field.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
