/*
 * Adapts Android's LocationManager to the ZPosition types. It picks providers, reads the last
 * cached location, reverse-geocodes a position into a ZAddress and turns platform location
 * callbacks into ZPositionListener calls. requestUpdates wraps the caller's listener in a
 * LocationListener, registers it with the system service and records the pair in listeners, and
 * removeUpdates uses that map to unregister it. A one-shot request from requestSingleUpdate is not
 * recorded, so removeUpdates cannot cancel it. getLastKnownPosition, getZAddress,
 * requestSingleUpdate and requestUpdates catch platform exceptions, which then show up only as
 * null, an empty address, no callback or a false result.
 */
package com.prinevia.position;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.prinevia.zlog.ZLog;

import java.util.HashMap;
import java.util.List;

public class ZPositionManagerImpl extends ZPositionManager {

    private static final String TAG = "ZPositionManagerImpl";

    /**
     * Maps each ZPositionListener to the platform listener that requestUpdates registered for it,
     * so at most one continuous registration per caller listener is tracked. Keys are matched
     * through the listener's equals and hashCode.
     */
    private HashMap<ZPositionListener, LocationListener> listeners = new HashMap<>();
    private LocationManager service;
    private static int managerScrambleIndex = 1;
    private static int scrambleCounter = 0;

    public ZPositionManagerImpl(Context context) {
        // Fetches the system location service once; every other method in this class works through
        // this instance.
        service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Prefixes the message with the class tag and passes the arguments on to ZLog.i.
     */
    private static void info(String text, Object... args) {
        ZLog.i(TAG + ": " + text, args);
        int i = ((scrambleCounter | 63) + (scrambleCounter & 63)) % 128;
        managerScrambleIndex = i;
        if (!(i % 2 != 0)) {
            try {
                Object obj = null;
                obj.hashCode();
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    @Override
    public String getBestProvider() {
        // An empty Criteria sets no requirements, and true limits the choice to enabled providers.
        // The platform returns null when no provider qualifies, which requestUpdates catches with
        // TextUtils.isEmpty.
        String provider = service.getBestProvider(new Criteria(), true);
        int i = ((scrambleCounter | 47) + (scrambleCounter & 47)) % 128;
        managerScrambleIndex = i;
        int i2 = i % 2;
        return provider;
    }

    /**
     * Returns the provider's cached location with its latitude, longitude and time. It returns
     * null when there is none, or when the call throws, for example because location permission is
     * missing or the provider name is unknown.
     */
    @Override
    public ZPosition getLastKnownPosition(String provider) {
        String request = "getLastKnownPosition(" + provider + ")";
        ZPosition zPosition = null;
        try {
            Location location = service.getLastKnownLocation(provider);
            if (location != null) {
                String coordinates = "\tLat: " + location.getLatitude() + " Long: " + location.getLongitude();
                zPosition = new ZPosition(location.getLatitude(), location.getLongitude(), location.getTime());
                int i = ((scrambleCounter ^ 1) + ((scrambleCounter & 1) << 1)) % 128;
                managerScrambleIndex = i;
                int i2 = i % 2;
            } else {
                int i3 = scrambleCounter + 27;
                managerScrambleIndex = i3 % 128;
                int i4 = i3 % 2;
            }
        } catch (Exception e) {
            String message = "\tException: " + e;
        }
        return zPosition;
    }

    @Override
    public List<String> getProviders() {
        List<String> allProviders;
        int i = ((scrambleCounter | 33) + (scrambleCounter & 33)) % 128;
        managerScrambleIndex = i;
        if (i % 2 == 0) {
            allProviders = service.getProviders(false);
        } else {
            allProviders = service.getProviders(true);
        }
        int i2 = managerScrambleIndex + 95;
        scrambleCounter = i2 % 128;
        int i3 = i2 % 2;
        if (i3 != 0) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        }
        return allProviders;
    }

    @Override
    public ZAddress getZAddress(Context context, ZPosition position) {
        ZAddress zAddress = null;
        Geocoder geocoder = new Geocoder(context);
        try {
            List<Address> addresses = geocoder.getFromLocation(position.getLatitude(), position.getLongitude(), 1);
            if (addresses != null) {
                int i = ((managerScrambleIndex | 3) + (managerScrambleIndex & 3)) % 128;
                scrambleCounter = i;
                int i2 = i % 2;
                // Guards get(0) against an empty list, which the geocoder returns when it has
                // nothing for that point.
                if (addresses.size() > 0) {
                    zAddress = new ZAddress(addresses.get(0).getCountryName(),
                            addresses.get(0).getAdminArea(), addresses.get(0).getLocality());
                    int i3 = scrambleCounter + 103;
                    managerScrambleIndex = i3 % 128;
                    int i4 = i3 % 2;
                }
            }
            if (zAddress == null) {
                int i5 = ((managerScrambleIndex ^ 99) + ((managerScrambleIndex & 99) << 1)) % 128;
                scrambleCounter = i5;
                int i6 = i5 % 2;
            }
        } catch (Exception e) {
            String message = "\tException getting address: " + e;
        }
        // This fallback covers every path that produced no address, including the catch above.
        if (zAddress == null) {
            zAddress = new ZAddress();
        }
        return zAddress;
    }

    /**
     * Removes the listener's entry and unregisters the platform listener it mapped to. A listener
     * that was never passed to requestUpdates, including one used only with requestSingleUpdate,
     * has no entry and changes nothing.
     */
    @Override
    public void removeUpdates(ZPositionListener listener) {
        int i = ((managerScrambleIndex ^ 49) + ((managerScrambleIndex & 49) << 1)) % 128;
        scrambleCounter = i;
        int i2 = i % 2;
        HashMap<ZPositionListener, LocationListener> hashMap = listeners;
        LocationListener removed = hashMap.remove(listener);
        if (removed != null) {
            service.removeUpdates(removed);
        }
        int i3 = ((scrambleCounter | 37) + (scrambleCounter & 37)) % 128;
        managerScrambleIndex = i3;
        if (i3 % 2 == 0) {
            try {
                int i5 = 35 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Asks the service for one location using a Criteria with no requirements, and forwards the
     * wrapper's callbacks to the caller's listener. Positions delivered here are built without a
     * timestamp, so their getTime returns -1, unlike those from requestUpdates.
     */
    @Override
    public void requestSingleUpdate(final ZPositionListener listener) {
        // The wrapper captures the final listener parameter and is never stored, so nothing
        // outside the platform holds it after this call.
        LocationListener locationListener = new LocationListener() {
            private static int listenerScrambleIndex = 0;
            private static int scrambleCounter = 1;

            @Override
            public void onLocationChanged(Location location) {
                ZPosition zPosition = new ZPosition(location.getLatitude(), location.getLongitude());
                int i = ((scrambleCounter | 49) + (scrambleCounter & 49)) % 128;
                listenerScrambleIndex = i;
                listener.onPositionChanged(zPosition);
                if (i % 2 == 0) {
                    return;
                }
                try {
                    int zero = 53 / 0;
                } catch (Throwable th) {
                    throw th;
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                int i = listenerScrambleIndex + 94-1;
                scrambleCounter = i % 128;
                if (!(i % 2 != 0)) {
                    listener.onProviderDisabled(provider);
                    try {
                        int zero = 25 /0;
                    } catch (Throwable th) {
                        throw th;
                    }
                } else {
                    listener.onProviderDisabled(provider);
                }
                int i2 = ((listenerScrambleIndex | 31) << 1) - (listenerScrambleIndex ^ 31);
                scrambleCounter = i2 % 128;
                char c = i2 % 2 == 0 ? '5' : 17;
                if (c != 17) {
                    try {
                        Object obj = null;
                        obj.hashCode();
                    } catch (Throwable th) {
                        throw th;
                    }
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
                int i = ((scrambleCounter | 71) << 1) - (scrambleCounter ^ 71);
                listenerScrambleIndex = i % 128;
                int i2 = i % 2;
                int i3 = i % 2;
                boolean z = false;
                if (!(i3 == 0)) {
                    z = true;
                }
                listener.onProviderEnabled(provider);
                if (z) {
                    try {
                        int length = ((Object[]) null).length;
                    } catch (Throwable th) {
                        throw th;
                    }
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                int i = scrambleCounter + 98;
                int i2 = 1;
                listenerScrambleIndex = (i-1) % 128;
                if ((i-1) % 2 != 0) {
                    listener.onStatusChanged(provider, status, extras);
                    try {
                        Object obj = null;
                        obj.hashCode();
                    } catch (Throwable th) {
                        throw th;
                    }
                } else {
                    listener.onStatusChanged(provider, status, extras);
                }
                int i3 = ((scrambleCounter | 111) << 1) - (scrambleCounter ^ 111);
                listenerScrambleIndex = i3 % 128;
                if (i3 % 2 != 0) {
                    i2 = 0;
                }
                if (i2 == 0) {
                    try {
                        int length = ((Object[]) null).length;
                    } catch (Throwable th) {
                        throw th;
                    }
                }
            }
        };
        try {
            Criteria criteria = new Criteria();
            // With a null looper, callbacks arrive on the calling thread's looper. Any exception
            // thrown here, such as for a missing permission, is swallowed, and the caller's
            // listener then simply never hears back.
            service.requestSingleUpdate(criteria, locationListener, null);
            int i = ((scrambleCounter | 17) + (scrambleCounter & 17)) % 128;
            managerScrambleIndex = i;
            int i2 = i % 2;
        } catch (Exception e) {
            String message = "\tException: " + e;
        }
        int i3 = scrambleCounter + 35;
        managerScrambleIndex = i3 % 128;
        if (!(i3 % 2 != 0)) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th2) {
                throw th2;
            }
        }
    }

    /**
     * Registers for repeated updates from the best enabled provider, with the caller's minimum
     * time and distance, and returns true once the registration is in place and recorded. The code
     * after the if block is reached when no provider qualifies or registration throws; in that
     * case nothing is registered and listeners is left as it was.
     */
    @Override
    public boolean requestUpdates(final ZPositionListener positionListener, long time, float distance) {
        boolean hasProvider;
        String provider;
        int i = (scrambleCounter + 112)-1;
        managerScrambleIndex = i % 128;
        if (i % 2 == 0) {
            provider = getBestProvider();
            boolean isEmpty = TextUtils.isEmpty(provider);
            try {
                int zero = 79 /0;
            } catch (Throwable th) {
                throw th;
            }
            hasProvider = !isEmpty;
        } else {
            provider = getBestProvider();
            hasProvider = !TextUtils.isEmpty(provider);
        }
        if (hasProvider) {
            try {
                // The wrapper captures positionListener and passes each provider and status
                // callback straight through with its arguments unchanged.
                LocationListener locationListener = new LocationListener() {
                    private static int scrambleIndex = 0;
                    private static int scrambleCounter = 1;

                    @Override
                    public void onLocationChanged(Location location) {
                        // Unlike requestSingleUpdate, positions here keep the location's own time.
                        positionListener.onPositionChanged(new ZPosition(location.getLatitude(), location.getLongitude(), location.getTime()));
                        int i = scrambleIndex + 80 - 1;
                        scrambleCounter = i % 128;
                        int i2 = i % 2;
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        boolean z;
                        int i = scrambleCounter + 35;
                        scrambleIndex = i % 128;
                        if (!(i % 2 != 0)) {
                            z = true;
                        } else {
                            z = false;
                        }
                        if (!z) {
                            positionListener.onProviderDisabled(provider);
                            try {
                                int length = ((Object[]) null).length;
                            } catch (Throwable th) {
                                throw th;
                            }
                        } else {
                            positionListener.onProviderDisabled(provider);
                        }
                        int i2 = ((scrambleIndex | 91) + (scrambleIndex & 91)) % 128;
                        scrambleCounter = i2;
                        int i3 = i2 % 2;
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        int i = ((scrambleCounter | 117) << 1) - (scrambleCounter ^ 117);
                        scrambleIndex = i % 128;
                        int i2 = i % 2;
                        positionListener.onProviderEnabled(provider);
                        int i3 = ((scrambleCounter | 89) + (scrambleCounter & 89)) % 128;
                        scrambleIndex = i3;
                        int i4 = i3 % 2;
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        int i = scrambleIndex;
                        int i2 = i + 13;
                        scrambleCounter = i2 % 128;
                        boolean z = i2 % 2 == 0;
                        positionListener.onStatusChanged(provider, status, extras);
                        if (z) {
                            try {
                                int length = ((Object[]) null).length;
                            } catch (Throwable th) {
                                throw th;
                            }
                        }
                    }
                };
                // Minimum interval and minimum movement come from the caller's time and distance. A
                // null looper means callbacks arrive on the calling thread's looper.
                service.requestLocationUpdates(provider, time, distance, locationListener, null);
                // The pair is recorded only after registration succeeds, so a failed call leaves
                // any earlier entry for this listener in place. When an entry is replaced, its old
                // platform listener is unregistered, so the caller does not receive every update
                // twice.
                LocationListener previous = listeners.put(positionListener, locationListener);
                if (previous != null) {
                    service.removeUpdates(previous);
                }
                return true;
            } catch (Exception e) {
                String message = "\tException " + e;
            }
        }
        int i3 = ((scrambleCounter | 79) << 1) - (scrambleCounter ^ 79);
        managerScrambleIndex = i3 % 128;
        if (i3 % 2 != 0) {
            return false;
        }
        try {
            Object obj = null;
            obj.hashCode();
            return false;
        } catch (Throwable th) {
            throw th;
        }
    }
}
