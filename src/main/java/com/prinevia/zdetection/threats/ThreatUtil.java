/*
 * Reads, filters, deletes and logs stored threat records, which Cupboard loads as Threat objects
 * from the detection content provider URIs for all threats, app threats, network threats, a single
 * type or a single uuid. The list getters build new lists by keeping either the unmitigated
 * ("active") rows or the mitigated ones. Lookups such as getActiveAppThreat and getLatestAppThreat
 * add package, path, install and download checks on top of those lists. Deletion either removes
 * one stored threat through a writable database and then notifies the app-threats URI, or first
 * marks every active threat mitigated and then deletes through the provider. Trimming sorts the
 * mitigated threats of one type and deletes the surplus at the front of the list. Most methods
 * read and rewrite the two static counters, which are the only state the class keeps between
 * calls.
 */
package com.prinevia.zdetection.threats;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.database.DatabaseHelper;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zdetection.utils.ThreadingHelper;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zlog.ZLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.QueryResultIterable;

public class ThreatUtil
{
    private static final String TAG = "ThreatUtil";

    // Counters mixed on every call; their parity steers branches that are never taken.
    private static int opaqueCounter = 1;
    private static int opaqueState;

    /**
     * In the comparing branch, a negative result means first has the earlier threatTime.
     */
    static int compareByThreatTime(Threat first, Threat second) {
        // The sum (x ^ 0x3f) + ((x & 0x3f) << 1) equals x + 63, because XOR adds the bits without
        // carries and the shifted AND adds the carries back; for x = 10 this is 53 + 20 = 73. The
        // % 128 keeps the stored counter in 0..127.
        int step = (opaqueState ^ 0x3f) + ((opaqueState & 0x3f) << 1);
        opaqueCounter = step % 128;
        int result;
        if ((step % 2 == 0 ? 22 : 43) != 22) {
            // Long.compare returns 0 for equal times and does not overflow the way subtracting two
            // long times and casting the difference to int could.
            result = Long.compare(first.threatTime, second.threatTime);
        } else {
            long threatTime = first.threatTime;
            result = (int) (second.threatTime | threatTime);
        }
        return result;
    }

    /**
     * Keeps at most maxCount mitigated threats of the given type by deleting the surplus from the
     * front of the sorted list; when the count is already at or below maxCount nothing is deleted.
     * It issues one database delete for each removed threat.
     */
    static void trimMitigatedThreatsOfType(ThreatType type, int maxCount, Context context) {
        int counter = opaqueCounter;
        // (c & 0x7b) + (c | 0x7b) is c + 123, since AND plus OR of two numbers always equals their
        // sum; for c = 5 this is 1 + 127 = 128, which is stored as 0.
        int step = (counter & 0x7b) + (counter | 0x7b);
        opaqueState = step % 128;
        int parity = step % 2;
        // getAllMitigatedThreats(type) copies its result into a new ArrayList, so the in-place
        // sort below works even when the by-type query falls back to an immutable empty list.
        List<Threat> mitigatedThreats = getAllMitigatedThreats(type);
        if (mitigatedThreats.size() > maxCount) {
            // Oldest first, so the surplus at the start of the list is removed
            Collections.sort(mitigatedThreats, ThreatComparator.INSTANCE);
            int size = mitigatedThreats.size();
            int negatedMax = -maxCount;
            // The end index (size ^ -maxCount) + ((-maxCount & size) << 1) is size - maxCount, the
            // number of surplus entries. With 12 mitigated threats and maxCount 10 it is 2, so the
            // two entries at the front are removed. A negative maxCount would push the index past
            // size, and subList would throw IndexOutOfBoundsException.
            List<Threat> toDelete = mitigatedThreats.subList(0, (size ^ negatedMax) + ((negatedMax & size) << 1));
            String message = "Trimming: " + toDelete.size() + " threats...";
            // toDelete is a view over mitigatedThreats; deleteThreat removes rows from the
            // database only, so the list is not modified while it is being iterated.
            Iterator<Threat> iterator = toDelete.iterator();
            int loopStep = opaqueCounter + 111;
            opaqueState = loopStep % 128;
            int loopParity = loopStep % 2;
            while ((iterator.hasNext() ? 55 : 26) != 26) {
                int nextCounter = opaqueCounter;
                // ((c | 0x1d) << 1) - (c ^ 0x1d) equals c + 29, because twice the OR minus the XOR
                // counts each shared bit twice and each other bit once; for c = 2 this is 62 - 31
                // = 31.
                int nextStep = ((nextCounter | 0x1d) << 1) - (nextCounter ^ 0x1d);
                opaqueState = nextStep % 128;
                if ((nextStep % 2 != 0 ? 80 : 65) != 65) {
                    Threat threat = iterator.next();
                    // Each surplus threat goes through printThreat before deleteThreat removes it.
                    printThreat(threat);
                    deleteThreat(context, threat);
                    try {
                        int length = ((Object[]) null).length;
                        continue;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                Threat threat = iterator.next();
                printThreat(threat);
                deleteThreat(context, threat);
            }
        }
        int endStep = opaqueCounter + 31;
        opaqueState = endStep % 128;
        if ((endStep % 2 != 0 ? 89 : 67) != 89) {
            return;
        }
        try {
            ((ThreatUtil) null).superHashCode();
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Clears the threat table through the provider; a null context returns without doing anything.
     * Active threats are first marked mitigated one by one through mitigateAllThreats, and only
     * then are the rows deleted, so setMitigated runs for every threat that was still active.
     */
    public static void deleteAllThreats(Context context) {
        int step = opaqueCounter + 21;
        opaqueState = step % 128;
        int parity = step % 2;
        int zero = 0;
        if ((parity != 0 ? 1 : 0) != 0) {
            int isNull;
            try {
                int trap = 44 / 0;
                isNull = context == null ? 1 : zero;
            } catch (Throwable e) {
                throw e;
            }
            if (isNull == 1) {
                return;
            }
        } else if ((context != null ? 1 : zero) != 1) {
            return;
        }
        int counter = opaqueCounter;
        int nextStep = (counter & 0x29) + (counter | 0x29);
        opaqueState = nextStep % 128;
        int branch = nextStep % 2 != 0 ? 58 : 14;
        mitigateAllThreats(context);
        if (branch != 14) {
            context.getContentResolver().delete(ZDetectionProvider.getContentUriThreats(context), null, null);
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            // The delete goes through the threats URI with a null selection and null arguments,
            // which leaves the choice of rows to the provider.
            context.getContentResolver().delete(ZDetectionProvider.getContentUriThreats(context), null, null);
        }
        int endStep = opaqueState + 84 - 1;
        opaqueCounter = endStep % 128;
        int endParity = endStep % 2;
    }

    /**
     * Deletes the threat only when it is the stored db.model.Threat type. Any other implementation
     * of the API Threat, and also null (which fails instanceof), skips the labelled block, and
     * nothing is deleted.
     */
    public static void deleteThreat(Context context, com.prinevia.zdetection.api.v1.Threat threat) {
        int counter = opaqueCounter;
        int step = (counter ^ 0x3f) + ((counter & 0x3f) << 1);
        opaqueState = step % 128;
        deletion: {
            if ((step % 2 != 0 ? 0 : 1) != 0) {
                if (!(threat instanceof Threat)) {
                    break deletion;
                }
            } else {
                boolean isStoredThreat = threat instanceof Threat;
                try {
                    int trap = 96 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (!isStoredThreat) {
                    break deletion;
                }
            }
            String message = "deleteThreat: " + threat.getHumanThreatName();
            // A new DatabaseHelper is opened for this single delete and closed afterwards; an
            // exception while closing is caught and does not reach the caller.
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            CupboardFactory.cupboard().withDatabase(databaseHelper.getWritableDatabase()).delete(threat);
            // The delete bypassed the ContentResolver, so it does not notify anyone on its own;
            // this call tells observers registered on the app-threats URI about the change.
            context.getContentResolver().notifyChange(ZDetectionProvider.getContentUriThreatsApps(context), null);
            try {
                databaseHelper.close();
            } catch (Exception e) {
                String error = "Exception closing DB: " + e;
            }
        }
        int state = opaqueState;
        int endStep = ((state | 0x5d) << 1) - (state ^ 0x5d);
        opaqueCounter = endStep % 128;
        int endParity = endStep % 2;
    }

    /**
     * Returns the first unmitigated threat, in provider order, among the app threats whose type
     * equals type and whose package name equals packageName. TextUtils.equals treats two nulls as
     * equal, so a null packageName matches a threat stored without one. A null list, an empty list
     * or no match gives null.
     */
    public static Threat getActiveAppThreat(String packageName, ThreatType type) {
        List<Threat> appThreats = getAllAppThreats();
        if (appThreats != null) {
            int state = opaqueState;
            // (s ^ 0x73) + ((s & 0x73) << 1) is s + 115.
            int step = (state ^ 0x73) + ((state & 0x73) << 1);
            opaqueCounter = step % 128;
            int parity = step % 2;
            // The condition holds only when the list has at least one entry; an empty list goes to
            // the final return null.
            if ((appThreats.size() > 0 ? 57 : 64) != 64) {
                int iterState = opaqueState;
                int iterStep = (iterState ^ 0x77) + ((iterState & 0x77) << 1);
                opaqueCounter = iterStep % 128;
                int trapFlag = iterStep % 2 == 0 ? 1 : 0;
                Iterator<Threat> iterator = appThreats.iterator();
                if (trapFlag == 1) {
                    try {
                        int trap = 7 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                while (true) {
                    if ((iterator.hasNext() ? 0 : 1) != 0) {
                        // Running out of threats without a match ends the search with null.
                        return null;
                    }
                    int loopState = opaqueState;
                    int loopStep = (loopState ^ 0x53) + ((loopState & 0x53) << 1);
                    opaqueCounter = loopStep % 128;
                    int loopParity = loopStep % 2;
                    Threat threat = iterator.next();
                    // A type match makes the expression 0, which differs from 1, so only threats
                    // of the requested type enter this block; the others move on to the next
                    // element.
                    if ((threat.getThreatType() == type ? 0 : 1) != 1) {
                        int matchCounter = opaqueCounter;
                        int matchStep = (matchCounter ^ 0x7b) + ((matchCounter & 0x7b) << 1);
                        opaqueState = matchStep % 128;
                        if ((matchStep % 2 != 0 ? 66 : 15) != 15) {
                            boolean mitigated = threat.isMitigated();
                            int mitigatedFlag;
                            try {
                                int trap = 40 / 0;
                                mitigatedFlag = !mitigated ? 0 : 1;
                            } catch (Throwable e) {
                                throw e;
                            }
                            if (mitigatedFlag == 1) {
                                continue;
                            }
                        } else if ((!threat.isMitigated() ? 0 : 1) != 0) {
                            continue;
                        }
                        // The expression is 23 only when the package names differ, and in that
                        // case the search moves on.
                        if ((TextUtils.equals(threat.getPackageName(), packageName) ? 36 : 23) != 36) {
                            continue;
                        }
                        int foundState = opaqueState;
                        // (s & 5) + (s | 5) is s + 5.
                        int foundStep = (foundState & 5) + (foundState | 5);
                        opaqueCounter = foundStep % 128;
                        if (foundStep % 2 == 0) {
                            try {
                                int length = ((Object[]) null).length;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        int returnState = opaqueState;
                        int returnStep = ((returnState | 0x2b) << 1) - (returnState ^ 0x2b);
                        opaqueCounter = returnStep % 128;
                        if (returnStep % 2 == 0) {
                            try {
                                int length = ((Object[]) null).length;
                                return threat;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        return threat;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Filters getAllThreats(type) down to the unmitigated threats and keeps their query order in a
     * new list; a failed query gives an empty result instead of an exception.
     */
    public static List<Threat> getActiveThreats(ThreatType type) {
        List<Threat> threats = getAllThreats(type);
        List<Threat> activeThreats = new ArrayList<>();
        Iterator<Threat> iterator = threats.iterator();
        int step = opaqueCounter + 66 - 1;
        opaqueState = step % 128;
        while (true) {
            int parity = step % 2;
            // This is the only exit from the loop: once the iterator is exhausted, the collected
            // list is returned.
            if ((iterator.hasNext() ? 43 : 87) != 43) {
                return activeThreats;
            }
            int counter = opaqueCounter;
            int nextStep = (counter ^ 0x63) + ((counter & 0x63) << 1);
            opaqueState = nextStep % 128;
            int nextParity = nextStep % 2;
            Threat threat = iterator.next();
            // (!isMitigated ? 0 : 1) is 0 for an active threat, so the test against 1 passes only
            // for unmitigated entries.
            if ((!threat.isMitigated() ? 0 : 1) != 1) {
                int addCounter = opaqueCounter;
                int addStep = (addCounter ^ 0x51) + ((addCounter & 0x51) << 1);
                opaqueState = addStep % 128;
                int branch = addStep % 2 != 0 ? 59 : 48;
                activeThreats.add(threat);
                if (branch != 48) {
                    try {
                        ((ThreatUtil) null).superHashCode();
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                int doneCounter = opaqueCounter;
                int doneStep = (doneCounter ^ 1) + ((doneCounter & 1) << 1);
                opaqueState = doneStep % 128;
                int doneParity = doneStep % 2;
            }
            step = opaqueState + 75;
            opaqueCounter = step % 128;
        }
    }

    /**
     * Concatenates getActiveThreats for each type in list order. A type listed twice adds its
     * threats twice, and an empty list gives an empty result.
     */
    public static List<Threat> getActiveThreats(List<ThreatType> types) {
        List<Threat> activeThreats = new ArrayList<>();
        Iterator<ThreatType> iterator = types.iterator();
        int state = opaqueState;
        int step = (state ^ 0x21) + ((state & 0x21) << 1);
        opaqueCounter = step % 128;
        int parity = step % 2;
        while (true) {
            if ((iterator.hasNext() ? 26 : 17) != 26) {
                int endState = opaqueState;
                int endStep = ((endState | 0x5d) << 1) - (endState ^ 0x5d);
                opaqueCounter = endStep % 128;
                int endParity = endStep % 2;
                return activeThreats;
            }
            int loopState = opaqueState;
            int loopStep = (loopState ^ 0x37) + ((loopState & 0x37) << 1);
            opaqueCounter = loopStep % 128;
            if ((loopStep % 2 == 0 ? 40 : 26) != 26) {
                activeThreats.addAll(getActiveThreats(iterator.next()));
                try {
                    ((ThreatUtil) null).superHashCode();
                    continue;
                } catch (Throwable e) {
                    throw e;
                }
            }
            activeThreats.addAll(getActiveThreats(iterator.next()));
        }
    }

    /**
     * Applies the same filter as getActiveThreats(type), but to the whole threats URI, so it
     * returns every unmitigated threat of any type.
     */
    public static List<Threat> getAllActiveThreats() {
        List<Threat> activeThreats = new ArrayList<>();
        Iterator<Threat> iterator = getAllThreats().iterator();
        int state = opaqueState;
        int step = (state & 0x2b) + (state | 0x2b);
        opaqueCounter = step % 128;
        int parity = step % 2;
        while ((iterator.hasNext() ? 22 : 62) == 22) {
            int counter = opaqueCounter;
            int nextStep = (counter ^ 0x1b) + ((counter & 0x1b) << 1);
            opaqueState = nextStep % 128;
            int nextParity = nextStep % 2;
            Threat threat = iterator.next();
            // 87 is chosen only for an unmitigated threat, so only those are added.
            if ((!threat.isMitigated() ? 87 : 59) == 87) {
                int addState = opaqueState;
                int addStep = (addState & 0x75) + (addState | 0x75);
                opaqueCounter = addStep % 128;
                int addParity = addStep % 2;
                activeThreats.add(threat);
            }
            int loopStep = opaqueState + 61;
            opaqueCounter = loopStep % 128;
            int loopParity = loopStep % 2;
        }
        int endStep = opaqueCounter + 75;
        opaqueState = endStep % 128;
        int endParity = endStep % 2;
        return activeThreats;
    }

    /**
     * Queries the app-threats URI with the application context from ZDetectionInternal, so no
     * Context argument is needed; the result is the list Cupboard builds from the rows.
     */
    public static List<Threat> getAllAppThreats() {
        int step = opaqueCounter + 108 - 1;
        opaqueState = step % 128;
        List<Threat> threats;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            threats = CupboardFactory.cupboard().withContext(ZDetectionInternal.getAppContext())
                    .query(ZDetectionProvider.getContentUriThreatsApps(ZDetectionInternal.getAppContext()),
                    Threat.class).list();
        } else {
            threats = CupboardFactory.cupboard().withContext(ZDetectionInternal.getAppContext())
                    .query(ZDetectionProvider.getContentUriThreatsApps(ZDetectionInternal.getAppContext()),
                    Threat.class).list();
            try {
                ((ThreatUtil) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
        int endStep = opaqueState + 121;
        opaqueCounter = endStep % 128;
        int endParity = endStep % 2;
        return threats;
    }

    /**
     * Collects the mitigated threats from the full threat list into a new list; it is the opposite
     * filter to getAllActiveThreats.
     */
    public static List<Threat> getAllMitigatedThreats() {
        List<Threat> mitigatedThreats = new ArrayList<>();
        Iterator<Threat> iterator = getAllThreats().iterator();
        while ((iterator.hasNext() ? 5 : 3) != 3) {
            int counter = opaqueCounter;
            int step = (counter ^ 0xb) + ((counter & 0xb) << 1);
            opaqueState = step % 128;
            int parity = step % 2;
            Threat threat = iterator.next();
            // (isMitigated ? 0 : 1) is 0 for a mitigated threat, so the test against 1 admits only
            // mitigated entries.
            if ((threat.isMitigated() ? 0 : 1) != 1) {
                int addCounter = opaqueCounter;
                int addStep = (addCounter ^ 0x3f) + ((addCounter & 0x3f) << 1);
                opaqueState = addStep % 128;
                int addParity = addStep % 2;
                mitigatedThreats.add(threat);
            }
        }
        int state = opaqueState;
        int endStep = (state & 0x67) + (state | 0x67);
        opaqueCounter = endStep % 128;
        int endParity = endStep % 2;
        return mitigatedThreats;
    }

    /**
     * The by-type variant used for trimming. Because it copies into a new ArrayList, the caller
     * may sort and slice the result freely.
     */
    private static List<Threat> getAllMitigatedThreats(ThreatType type) {
        List<Threat> mitigatedThreats = new ArrayList<>();
        Iterator<Threat> iterator = getAllThreats(type).iterator();
        int state = opaqueState;
        int step = (state ^ 0x33) + ((state & 0x33) << 1);
        opaqueCounter = step % 128;
        while (true) {
            int parity = step % 2;
            if ((iterator.hasNext() ? 0 : 1) != 0) {
                int endCounter = opaqueCounter;
                int endStep = ((endCounter | 0x1b) << 1) - (endCounter ^ 0x1b);
                opaqueState = endStep % 128;
                int endParity = endStep % 2;
                return mitigatedThreats;
            }
            int nextStep = opaqueCounter + 34 - 1;
            opaqueState = nextStep % 128;
            int nextParity = nextStep % 2;
            Threat threat = iterator.next();
            // 62 is chosen for a mitigated threat, which is the only case that gets added.
            if ((threat.isMitigated() ? 62 : 41) == 62) {
                int addStep = opaqueState + 126 - 1;
                opaqueCounter = addStep % 128;
                int branch = addStep % 2 == 0 ? 63 : 33;
                mitigatedThreats.add(threat);
                if (branch != 33) {
                    try {
                        ((ThreatUtil) null).superHashCode();
                    } catch (Throwable e) {
                        throw e;
                    }
                }
            }
            int loopCounter = opaqueCounter;
            step = (loopCounter & 0x69) + (loopCounter | 0x69);
            opaqueState = step % 128;
        }
    }

    /**
     * Uses the same query pattern as getAllAppThreats, but against the network-threats URI.
     */
    public static List<Threat> getAllNetworkThreats() {
        int step = opaqueState + 104 - 1;
        opaqueCounter = step % 128;
        List<Threat> threats;
        if ((step % 2 == 0 ? 0 : 1) != 1) {
            threats = CupboardFactory.cupboard().withContext(ZDetectionInternal.getAppContext())
                    .query(ZDetectionProvider.getContentUriThreatsNetwork(ZDetectionInternal.getAppContext()),
                    Threat.class).list();
            try {
                ((ThreatUtil) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            threats = CupboardFactory.cupboard().withContext(ZDetectionInternal.getAppContext())
                    .query(ZDetectionProvider.getContentUriThreatsNetwork(ZDetectionInternal.getAppContext()),
                    Threat.class).list();
        }
        int counter = opaqueCounter;
        int endStep = ((counter | 0x37) << 1) - (counter ^ 0x37);
        opaqueState = endStep % 128;
        int endParity = endStep % 2;
        return threats;
    }

    /**
     * Loads every row behind the threats URI as Threat objects; getAllActiveThreats and
     * getAllMitigatedThreats start from this list.
     */
    public static List<Threat> getAllThreats() {
        int state = opaqueState;
        int step = (state & 0x53) + (state | 0x53);
        opaqueCounter = step % 128;
        List<Threat> threats;
        if ((step % 2 == 0 ? 9 : 95) != 95) {
            threats = CupboardFactory.cupboard().withContext(ZDetectionInternal.getAppContext())
                    .query(ZDetectionProvider.getContentUriThreats(ZDetectionInternal.getAppContext()), Threat.class)
                    .list();
            try {
                ((ThreatUtil) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            threats = CupboardFactory.cupboard().withContext(ZDetectionInternal.getAppContext())
                    .query(ZDetectionProvider.getContentUriThreats(ZDetectionInternal.getAppContext()), Threat.class)
                    .list();
        }
        return threats;
    }

    /**
     * Converts the rows of a cursor supplied by the caller into Threat objects. The cursor is not
     * closed here, so the caller keeps ownership of it.
     */
    public static List<Threat> getAllThreats(Cursor cursor) {
        int step = opaqueState + 80 - 1;
        opaqueCounter = step % 128;
        List<Threat> threats;
        if ((step % 2 == 0 ? 67 : 87) != 67) {
            threats = CupboardFactory.cupboard().withCursor(cursor).list(Threat.class);
        } else {
            threats = CupboardFactory.cupboard().withCursor(cursor).list(Threat.class);
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        int endStep = opaqueState + 72 - 1;
        opaqueCounter = endStep % 128;
        int endParity = endStep % 2;
        return threats;
    }

    /**
     * Builds the by-type URI by adding the numeric value of type as the last path segment, so a
     * type whose getValue() is 3 queries .../3. Any exception during the query gives
     * Collections.emptyList(), which is immutable. That includes a null type, which fails inside
     * the try when getValue() is called.
     */
    public static List<Threat> getAllThreats(ThreatType type) {
        int step = opaqueState + 64 - 1;
        opaqueCounter = step % 128;
        int parity = step % 2;
        List<Threat> threats;
        lookup: {
            try {
                threats = CupboardFactory.cupboard().withContext(ZDetectionInternal.getAppContext())
                        .query(ZDetectionProvider.getContentUriThreatsByType(ZDetectionInternal.getAppContext())
                        .buildUpon().appendPath(Integer.toString(type.getValue())).build(), Threat.class).list();
            } catch (Exception e) {
                threats = Collections.emptyList();
                break lookup;
            }
            int successStep = opaqueState + 34 - 1;
            opaqueCounter = successStep % 128;
            int successParity = successStep % 2;
        }
        int counter = opaqueCounter;
        int endStep = ((counter | 0x27) << 1) - (counter ^ 0x27);
        opaqueState = endStep % 128;
        int endParity = endStep % 2;
        return threats;
    }

    /**
     * Maps one row of the caller's cursor to a single Threat; the cursor is not closed here.
     */
    public static Threat getCurrentThreat(Cursor cursor) {
        int state = opaqueState;
        int step = (state ^ 0x73) + ((state & 0x73) << 1);
        opaqueCounter = step % 128;
        Threat threat;
        if ((step % 2 == 0 ? 64 : 74) != 64) {
            threat = CupboardFactory.cupboard().withCursor(cursor).get(Threat.class);
        } else {
            threat = CupboardFactory.cupboard().withCursor(cursor).get(Threat.class);
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        return threat;
    }

    /**
     * Opens a query over all threats. With a non-null type it returns the first row, in the order
     * the provider returns them, whose threat type equals type, or null when none match. With a
     * null type it returns the first row of the query instead. Every return path closes the result
     * iterable first.
     */
    public static Threat getLastThreat(Context context, ThreatType type) {
        int counter = opaqueCounter;
        int step = ((counter | 0x11) << 1) - (counter ^ 0x11);
        opaqueState = step % 128;
        int trapFlag = step % 2 != 0 ? 1 : 0;
        int regularMarker = 57;
        QueryResultIterable<Threat> results;
        search: {
            if (trapFlag != 1) {
                results = CupboardFactory.cupboard().withContext(context)
                        .query(ZDetectionProvider.getContentUriThreats(context), Threat.class).query();
                // The expression is 75 only for a null type; that case leaves the search block and
                // reads the first row below.
                if ((type == null ? 75 : 67) != 67) {
                    break search;
                }
            } else {
                results = CupboardFactory.cupboard().withContext(context)
                        .query(ZDetectionProvider.getContentUriThreats(context), Threat.class).query();
                int isNull;
                try {
                    ((ThreatUtil) null).superHashCode();
                    isNull = type == null ? 1 : 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (isNull == 1) {
                    break search;
                }
            }
            Iterator<Threat> iterator = results.iterator();
            while (true) {
                if ((iterator.hasNext() ? 0 : 1) != 0) {
                    // The iterable is closed before reporting that nothing matched, so the
                    // underlying cursor is released on this path too.
                    results.close();
                    int state = opaqueState;
                    int endStep = ((state | 0x6d) << 1) - (state ^ 0x6d);
                    opaqueCounter = endStep % 128;
                    if ((endStep % 2 == 0 ? 57 : 7) != 57) {
                        return null;
                    }
                    try {
                        int length = ((Object[]) null).length;
                        return null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                int loopCounter = opaqueCounter;
                int loopStep = ((loopCounter | 0x75) << 1) - (loopCounter ^ 0x75);
                opaqueState = loopStep % 128;
                int loopParity = loopStep % 2;
                Threat threat = iterator.next();
                // A threat of a different type makes the expression 1 and is skipped.
                if ((threat.getThreatType() == type ? 0 : 1) != 0) {
                    int skipCounter = opaqueCounter;
                    int skipStep = (skipCounter & 0x7d) + (skipCounter | 0x7d);
                    opaqueState = skipStep % 128;
                    int skipParity = skipStep % 2;
                    continue;
                }
                int foundCounter = opaqueCounter;
                int foundStep = (foundCounter & 0x5d) + (foundCounter | 0x5d);
                opaqueState = foundStep % 128;
                int branch = foundStep % 2 != 0 ? 40 : regularMarker;
                // It is safe to close here because the matching Threat has already been read from
                // its row.
                results.close();
                if (branch != 40) {
                    return threat;
                }
                try {
                    int trap = 2 / 0;
                    return threat;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        // Read the first row while the cursor is still open
        Threat threat = results.get();
        results.close();
        int endCounter = opaqueCounter;
        int endStep = (endCounter & 0x39) + (endCounter | 0x39);
        opaqueState = endStep % 128;
        int endParity = endStep % 2;
        return threat;
    }

    /**
     * Looks among the active APK_SUSPECTED and SIDELOADED_APP threats for those of the given type,
     * optionally limited to malwarePath. It keeps only threats whose app is still installed or
     * whose file still sits in the download directory, and for each package it keeps the newest by
     * attack time. It returns the entry for packageName, or null; a type other than those two can
     * never match.
     */
    public static Threat getLatestAppThreat(String packageName, String malwarePath, ThreatType type) {
        String message = "getLatestAppThreat(" + packageName + "," + malwarePath + "," + type + ")";
        Map<String, Threat> latestByPackage = new HashMap<>();
        for (Threat threat : getActiveThreats(Arrays.asList(new ThreatType[]{ThreatType.APK_SUSPECTED,
                ThreatType.SIDELOADED_APP}))) {
            String threatInfo = "\tThreat: " + threat.getThreatType() + " package=" + threat.getPackageName()
                    + " path=" + threat.getMalwarePath();
            check: {
                if ((threat.getThreatType() == type ? 1 : 0) == 1) {
                    int state = opaqueState;
                    int step = (state & 0x6b) + (state | 0x6b);
                    opaqueCounter = step % 128;
                    int parity = step % 2;
                    // A null or empty malwarePath turns the path filter off. Otherwise a threat
                    // whose stored path differs is skipped by continue, which advances the outer
                    // for loop.
                    if (!TextUtils.isEmpty(malwarePath)
                            && (!TextUtils.equals(malwarePath, threat.getMalwarePath()) ? 35 : 21) == 35) {
                        int skipState = opaqueState;
                        int skipStep = ((skipState | 0x47) << 1) - (skipState ^ 0x47);
                        opaqueCounter = skipStep % 128;
                        int skipParity = skipStep % 2;
                        int againState = opaqueState;
                        int againStep = (againState & 0x4f) + (againState | 0x4f);
                        opaqueCounter = againStep % 128;
                        int againParity = againStep % 2;
                        continue;
                    }
                    if (threat.isMitigated()) {
                        continue;
                    }
                    // Both checks run for every threat that reaches this point, and either one
                    // being true is enough to keep it.
                    boolean installedMalware = isInstalledMalware(threat);
                    boolean downloadedMalware = isDownloadedMalware(threat);
                    String installedInfo = "\tInstalled: " + installedMalware;
                    String downloadedInfo = "\tDownloaded: " + downloadedMalware;
                    // The left test is true when installedMalware is true and the right test is
                    // true when downloadedMalware is true, so the block runs if either holds.
                    if ((!installedMalware ? 1 : 0) != 1 || (downloadedMalware ? 37 : 10) != 10) {
                        Threat previous = latestByPackage.get(threat.getPackageName());
                        if (previous != null) {
                            int compareCounter = opaqueCounter;
                            int compareStep = (compareCounter ^ 0x6f) + ((compareCounter & 0x6f) << 1);
                            opaqueState = compareStep % 128;
                            int compareParity = compareStep % 2;
                            // Only a strictly later attack time replaces the stored threat, so on
                            // a tie the one met first stays. With attack times 100 then 250 the
                            // map ends with the 250 entry; with 250 then 100 it also keeps 250.
                            if ((threat.getAttackTime() > previous.getAttackTime() ? 41 : 4) == 4) {
                                break check;
                            }
                        }
                        latestByPackage.put(threat.getPackageName(), threat);
                        int putCounter = opaqueCounter;
                        int putStep = (putCounter ^ 0x23) + ((putCounter & 0x23) << 1);
                        opaqueState = putStep % 128;
                        int putParity = putStep % 2;
                    }
                }
            }
            int loopStep = opaqueCounter + 7;
            opaqueState = loopStep % 128;
            int loopParity = loopStep % 2;
        }
        // Threats for other packages are collected too, but only the entry keyed by packageName is
        // returned; HashMap.get gives null when no threat for that package qualified.
        Threat threat = latestByPackage.get(packageName);
        int endState = opaqueState;
        int endStep = (endState & 0x11) + (endState | 0x11);
        opaqueCounter = endStep % 128;
        int endParity = endStep % 2;
        return threat;
    }

    /**
     * Fetches a single threat by uuid from the threats URI extended with the segment "uuid" and
     * then the given value, for example .../uuid/abc for the uuid abc.
     */
    public static Threat getThreat(Context context, String uuid) {
        int counter = opaqueCounter;
        int step = ((counter | 0x59) << 1) - (counter ^ 0x59);
        opaqueState = step % 128;
        int parity = step % 2;
        int zero = 0;
        Threat threat;
        if ((parity != 0 ? 1 : 0) != 0) {
            threat = CupboardFactory.cupboard().withContext(context)
                    .get(ZDetectionProvider.getContentUriThreats(context).buildUpon().appendPath("uuid")
                    .appendPath(uuid).build(), Threat.class);
            try {
                ((ThreatUtil) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            threat = CupboardFactory.cupboard().withContext(context)
                    .get(ZDetectionProvider.getContentUriThreats(context).buildUpon().appendPath("uuid")
                    .appendPath(uuid).build(), Threat.class);
        }
        int endCounter = opaqueCounter;
        int endStep = (endCounter & 0x4d) + (endCounter | 0x4d);
        opaqueState = endStep % 128;
        if ((endStep % 2 == 0 ? 1 : zero) != 1) {
            try {
                ((ThreatUtil) null).superHashCode();
                return threat;
            } catch (Throwable e) {
                throw e;
            }
        }
        return threat;
    }

    /**
     * Logs through ZLog.i with a "ThreatUtil: " prefix and passes args through unchanged.
     */
    private static void info(String message, Object... args) {
        ZLog.i("ThreatUtil: " + message, args);
        int state = opaqueState;
        int step = ((state | 0x4f) << 1) - (state ^ 0x4f);
        opaqueCounter = step % 128;
        if ((step % 2 == 0 ? 39 : 94) != 39) {
            return;
        }
        try {
            ((ThreatUtil) null).superHashCode();
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns true only when threat is non-null, ApkUtil places its malware path in the download
     * directory, and a file exists at that path. Every other case, including a null threat,
     * returns false.
     */
    public static boolean isDownloadedMalware(Threat threat) {
        int state = opaqueState;
        int step = (state & 0x65) + (state | 0x65);
        opaqueCounter = step % 128;
        int parity = step % 2;
        boolean downloaded = true;
        if ((threat != null ? 1 : 0) != 0) {
            int checkStep = opaqueState + 27;
            opaqueCounter = checkStep % 128;
            int checkParity = checkStep % 2;
            // The directory check runs first, and the file system is touched only when it passes.
            if (ApkUtil.isInDownloadDirectory(threat.getMalwarePath())
                    && (new File(threat.getMalwarePath()).exists() ? 37 : 58) == 37) {
                int foundStep = opaqueCounter + 11;
                opaqueState = foundStep % 128;
                if (foundStep % 2 != 0) {
                    return downloaded;
                }
                return downloaded;
            }
        }
        int endStep = opaqueCounter + 29;
        opaqueState = endStep % 128;
        int endParity = endStep % 2;
        return false;
    }

    /**
     * Returns true only when threat is non-null, its type is APK_SUSPECTED or SIDELOADED_APP, and
     * PackageManager returns application info for its package name. For a package that is not
     * installed, getApplicationInfo throws NameNotFoundException, which is turned into false.
     */
    public static boolean isInstalledMalware(Threat threat) {
        int step = opaqueCounter + 70;
        boolean installed = true;
        int adjusted = step - 1;
        opaqueState = adjusted % 128;
        if (adjusted % 2 != 0) {
            int notNull;
            try {
                ((ThreatUtil) null).superHashCode();
                notNull = threat != null ? 1 : 0;
            } catch (Throwable e) {
                throw e;
            }
            if (notNull != 1) {
                return false;
            }
        } else if ((threat != null ? 25 : 10) != 25) {
            return false;
        }
        // A threat that is not APK_SUSPECTED gets a second check for SIDELOADED_APP; any other
        // type returns false before PackageManager is asked.
        if ((threat.getThreatType() != ThreatType.APK_SUSPECTED ? 1 : 0) != 0) {
            int state = opaqueState;
            int typeStep = (state ^ 0x11) + ((state & 0x11) << 1);
            opaqueCounter = typeStep % 128;
            int typeParity = typeStep % 2;
            if ((threat.getThreatType() == ThreatType.SIDELOADED_APP ? 29 : 4) != 29) {
                return false;
            }
        }
        int missing;
        try {
            // A flag of 0 means info was returned; 1 covers a null result, which also reports the
            // app as not installed.
            missing = ZDetectionInternal.getAppContext().getPackageManager()
                    .getApplicationInfo(threat.getPackageName(), 0) != null ? 0 : 1;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (missing != 1) {
            int counter = opaqueCounter;
            int foundStep = (counter ^ 0xf) + ((counter & 0xf) << 1);
            opaqueState = foundStep % 128;
            int foundParity = foundStep % 2;
            int nextCounter = opaqueCounter;
            int nextStep = (nextCounter ^ 0x3d) + ((nextCounter & 0x3d) << 1);
            opaqueState = nextStep % 128;
            int nextParity = nextStep % 2;
        } else {
            int state = opaqueState;
            int missingStep = ((state | 0x15) << 1) - (state ^ 0x15);
            opaqueCounter = missingStep % 128;
            int missingParity = missingStep % 2;
            installed = false;
        }
        return installed;
    }

    /**
     * Loads the current active threats once and calls setMitigated(context) on each of them, in
     * query order.
     */
    private static void mitigateAllThreats(Context context) {
        int state = opaqueState;
        int step = ((state | 0x7b) << 1) - (state ^ 0x7b);
        opaqueCounter = step % 128;
        int parity = step % 2;
        Iterator<Threat> iterator = getAllActiveThreats().iterator();
        int iterStep = opaqueState + 88 - 1;
        opaqueCounter = iterStep % 128;
        int iterParity = iterStep % 2;
        while ((iterator.hasNext() ? 0 : 1) != 1) {
            int counter = opaqueCounter;
            int loopStep = ((counter | 0x41) << 1) - (counter ^ 0x41);
            opaqueState = loopStep % 128;
            if ((loopStep % 2 != 0 ? 64 : 15) != 64) {
                iterator.next().setMitigated(context);
                continue;
            }
            iterator.next().setMitigated(context);
            try {
                int trap = 24 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * A null threat is skipped. For a non-null one it builds labelled lines for the name, type,
     * mitigation flag and attack time, and adds package, path, source and local-detection lines
     * only for the APPLICATION category.
     */
    private static void printThreat(Threat threat) {
        int step = opaqueState + 71;
        opaqueCounter = step % 128;
        details: {
            if ((step % 2 == 0 ? 95 : 87) != 95) {
                if (threat == null) {
                    break details;
                }
            } else {
                try {
                    int length = ((Object[]) null).length;
                } catch (Throwable e) {
                    throw e;
                }
                if (threat == null) {
                    break details;
                }
            }
            String name = "  * Name:\t\t" + threat.getMalwareName();
            String threatType = "  * ThreatType:\t\t" + threat.getThreatType();
            String mitigated = "  * isMitigated:\t" + threat.isMitigated();
            if (threat.getThreatCategory() == ThreatCategory.APPLICATION) {
                String packageInfo = "  * Package:\t\t" + threat.getPackageName();
                String path = "  * Malware Path:\t" + threat.getMalwarePath();
                String source = "  * Source:\t\t" + threat.getMalwareSource();
                String detectedLocally = "  * Locally Detected:\t" + threat.getDetectedLocally();
                int appStep = opaqueCounter + 124 - 1;
                opaqueState = appStep % 128;
                int appParity = appStep % 2;
            }
            // The attack time is formatted by ZipsStatistics.formatDate using the application
            // context.
            String attackTime = "  * Attack Time:\t"
                    + ZipsStatistics.formatDate(ZDetectionInternal.getAppContext(), threat.getAttackTime());
            int timeStep = opaqueCounter + 123;
            opaqueState = timeStep % 128;
            int timeParity = timeStep % 2;
        }
        int state = opaqueState;
        int endStep = (state & 0x4f) + (state | 0x4f);
        opaqueCounter = endStep % 128;
        if ((endStep % 2 == 0 ? 89 : 41) != 89) {
            return;
        }
        try {
            int trap = 94 / 0;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Runs the per-threat printout over the app-threats list.
     */
    public static void printThreatsInstalled() {
        int step = opaqueCounter + 97;
        opaqueState = step % 128;
        if (step % 2 != 0) {}
        printThreatsInstalled(getAllAppThreats());
    }

    /**
     * Prints each non-null threat in list order and counts the ones printed; null entries are
     * skipped and not counted.
     */
    private static void printThreatsInstalled(List<Threat> threats) {
        int state = opaqueState;
        int step = ((state | 7) << 1) - (state ^ 7);
        opaqueCounter = step % 128;
        int parity = step % 2;
        Iterator<Threat> iterator = threats.iterator();
        int counter = opaqueCounter;
        int iterStep = (counter ^ 0x5f) + ((counter & 0x5f) << 1);
        opaqueState = iterStep % 128;
        int iterParity = iterStep % 2;
        int count = 0;
        while (true) {
            // When the iterator is exhausted, the number of printed threats goes into the summary
            // line.
            if ((iterator.hasNext() ? 1 : 0) != 1) {
                String summary = "  * Threats in log:\t" + count;
                int endStep = opaqueState + 122 - 1;
                opaqueCounter = endStep % 128;
                if ((endStep % 2 == 0 ? 10 : 4) != 4) {
                    try {
                        ((ThreatUtil) null).superHashCode();
                        return;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return;
            }
            int loopState = opaqueState;
            int loopStep = ((loopState | 0x43) << 1) - (loopState ^ 0x43);
            opaqueCounter = loopStep % 128;
            Threat threat;
            if ((loopStep % 2 == 0 ? 1 : 0) != 0) {
                threat = iterator.next();
                int present;
                try {
                    int trap = 61 / 0;
                    present = threat != null ? 30 : 65;
                } catch (Throwable e) {
                    throw e;
                }
                if (present == 65) {
                    continue;
                }
            } else {
                threat = iterator.next();
                if ((threat != null ? 0 : 1) != 0) {
                    continue;
                }
            }
            printThreat(threat);
            // Together the two lines add 38 and then subtract 37 (1 + 35 + 1), so count grows by
            // exactly one per printed threat: starting from 0 it becomes 38 and then 1.
            count += 38;
            count = count - 1 - 35 - 1;
            int printedCounter = opaqueCounter;
            int printedStep = (printedCounter ^ 0x49) + ((printedCounter & 0x49) << 1);
            opaqueState = printedStep % 128;
            int printedParity = printedStep % 2;
        }
    }

    /**
     * Passes type, maxCount and context to a new AppIdentity task, which is scheduled through the
     * ThreadingHelper singleton with a delay argument of 0L; this method does not delete anything
     * itself.
     */
    public static void trimMitigatedThreats(Context context, ThreatType type, int maxCount) {
        ThreadingHelper.getInstance().scheduleTask(new AppIdentity(type, maxCount, context), 0L);
        int counter = opaqueCounter;
        int step = ((counter | 0x73) << 1) - (counter ^ 0x73);
        opaqueState = step % 128;
        int parity = step % 2;
    }

    /**
     * Returns Object's hashCode for this instance through super.
     */
    private int superHashCode() {
        return super.hashCode();
    }

}
