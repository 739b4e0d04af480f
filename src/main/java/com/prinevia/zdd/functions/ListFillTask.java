package com.prinevia.zdd.functions;

import java.util.List;
import java.util.concurrent.Callable;

class ListFillTask implements Callable {
    private final MalwareFunctions owner;
    private final List items;
    private final String key;
    private final String value;

    public ListFillTask(MalwareFunctions obj, List list, String k, String v) {
        owner = obj;
        items = list;
        key = k;
        value = v;
    }

    @Override
    public Object call() {
        // Returns the list it was given, after filterKnownPackages has run on it with key and
        // value.
        owner.filterKnownPackages(items, key, value);
        return items;
    }
}
