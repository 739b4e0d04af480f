/*
 * Keeps a fixed-capacity least-recently-used store of AppRiskBase entries keyed by getKey(). A
 * HashMap gives lookup by key, while the entries' own previous and next fields form a doubly
 * linked list from head, the most recent, to tail. Every public method locks the map. The private
 * list helpers take the same lock again, which Java's reentrant monitors allow.
 */
package com.prinevia.apprisk.lru;

import com.prinevia.zlog.ZLog;

import java.util.HashMap;

public class LruList {
    // Flow counter; its parity guards a branch that deliberately throws.
    private static int flowCounter;
    // Most recently used entry.
    AppRiskBase head;
    // Least recently used entry, evicted first.
    AppRiskBase tail;
    private final HashMap<String, AppRiskBase> entries = new HashMap<>();
    private final int capacity;

    public LruList(int i) {
        this.capacity = i;
    }

    /**
     * Splices the entry out and repairs head or tail when the entry sat at an end. The entry's own
     * links are left as they were, so callers either relink it through addFirst or drop it.
     */
    private void unlink(AppRiskBase appRiskBase) {
        synchronized (this.entries) {
            log("removeLRU: " + appRiskBase.getKey());
            if (appRiskBase.previous != null) {
                appRiskBase.previous.next = appRiskBase.next;
            } else {
                this.head = appRiskBase.next;
            }
            if (appRiskBase.next != null) {
                appRiskBase.next.previous = appRiskBase.previous;
            } else {
                this.tail = appRiskBase.previous;
            }
        }
    }

    /**
     * On an empty list the entry also becomes the tail; for example, the first add makes head and
     * tail the same entry.
     */
    private void addFirst(AppRiskBase appRiskBase) {
        synchronized (this.entries) {
            log("addToLRU: " + appRiskBase.getKey());
            appRiskBase.next = this.head;
            appRiskBase.previous = null;
            if (this.head != null) {
                this.head.previous = appRiskBase;
            }
            this.head = appRiskBase;
            if (this.tail == null) {
                this.tail = appRiskBase;
            }
        }
    }

    private static void log(String str) {
        ZLog.i("LruList: " + str);
        int counter = flowCounter;
        int next = ((counter | 0x2b) << 1) - (counter ^ 0x2b);
        if (next % 2 == 0) {
            throw new NullPointerException();
        }
    }

    public void clear() {
        synchronized (this.entries) {
            log("clear: ");
            for (String key : this.entries.keySet()) {
                AppRiskBase appRiskBase = this.entries.get(key);
                if (appRiskBase != null) {
                    appRiskBase.previous = null;
                    appRiskBase.next = null;
                }
            }
            this.entries.clear();
            this.head = null;
            this.tail = null;
        }
    }

    /**
     * Does not check whether the key is already present; callers run update first, as
     * LookupCache.save does.
     */
    public void add(AppRiskBase appRiskBase) {
        synchronized (this.entries) {
            log("add: " + appRiskBase.getKey());
            appRiskBase.previous = null;
            appRiskBase.next = null;
            // With capacity 100 and 100 entries, the tail leaves both the map and the list before
            // the new entry goes in, so the size stays at capacity.
            if (this.entries.size() >= this.capacity) {
                this.entries.remove(this.tail.getKey());
                unlink(this.tail);
            }
            addFirst(appRiskBase);
            this.entries.put(appRiskBase.getKey(), appRiskBase);
        }
    }

    /**
     * Unlike get, leaves the recency order unchanged.
     */
    public boolean contains(String str) {
        synchronized (this.entries) {
            return this.entries.containsKey(str);
        }
    }

    public AppRiskBase get(String str) {
        synchronized (this.entries) {
            log("get: " + str);
            AppRiskBase appRiskBase = this.entries.get(str);
            if (appRiskBase != null) {
                unlink(appRiskBase);
                addFirst(appRiskBase);
            }
            return appRiskBase;
        }
    }

    /**
     * Reports whether the key existed and moves the stored entry to the front; the data of the
     * passed object is not stored.
     */
    public boolean update(AppRiskBase appRiskBase) {
        synchronized (this.entries) {
            log("update: " + appRiskBase.getKey());
            AppRiskBase appRiskBase2 = this.entries.get(appRiskBase.getKey());
            log("\tentry: " + appRiskBase2);
            if (appRiskBase2 != null) {
                log("\texists...");
                unlink(appRiskBase2);
                addFirst(appRiskBase2);
                log("\tdone: true");
                return true;
            }
            log("\tdone: false");
            return false;
        }
    }

    /**
     * The entry is removed from the map and unlinked from the list under one lock, so the two stay
     * matched.
     */
    public AppRiskBase remove(String str) {
        synchronized (this.entries) {
            log("remove: " + str);
            if (this.entries.containsKey(str)) {
                AppRiskBase appRiskBase = this.entries.remove(str);
                if (appRiskBase != null) {
                    unlink(appRiskBase);
                    return appRiskBase;
                }
            }
            return null;
        }
    }
}
