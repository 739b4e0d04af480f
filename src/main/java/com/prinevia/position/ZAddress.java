/*
 * Holds a country, state and city that the position manager fills from a geocoder result and that
 * callers read back through the three getters. The constructors are package-private, so only code
 * in com.prinevia.position can create instances.
 */
package com.prinevia.position;

public class ZAddress {
    private String country;
    private String state;
    private String city;
    private static int scrambleIndex;
    private static int scrambleCounter = 1;
    /**
     * Sets every field to an empty string rather than null. ZPositionManagerImpl.getZAddress
     * returns this object when no address can be resolved, so callers always get an object they
     * can query.
     */
    ZAddress() {
        this("", "","");
    }

    /**
     * Stores the arguments exactly as given, with no checks; a null argument stays null and its
     * getter returns null.
     */
    ZAddress(String country, String state, String city) {
        this.country = country;
        this.state = state;
        this.city = city;
    }

    public String getCity() {
        int i = ((scrambleCounter ^ 45) + ((scrambleCounter & 45) << 1)) % 128;
        scrambleIndex = i;
        boolean z = i % 2 != 0;
        String str = this.city;
        int i2 = i + 33;
        scrambleCounter = i2 % 128;
        if ((i2 % 2 != 0 ? 'U' : (char) 2) != 2) {
            return str;
        }
        try {
            int length = ((Object[]) null).length;
            return str;
        } catch (Throwable th) {
            throw th;
        }
    }

    public String getCountry() {
        int i = ((scrambleCounter | 11) << 1) - (scrambleCounter ^ 11);
        scrambleIndex = i % 128;
        boolean z = i % 2 != 0;
        String str = z ? this.country : this.country;
        if (z) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        }
        int i2 = scrambleCounter + 115;
        scrambleIndex = i2 % 128;
        if (!(i2 % 2 != 0 ? false : true)) {
            try {
                int i3 = 9 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        return str;
    }

    public String getState() {
        int i = ((scrambleIndex | 97) + (scrambleIndex & 97)) % 128;
        scrambleCounter = i;
        int i2 = i % 2;
        String str = this.state;
        int i3 = scrambleIndex;
        int i4 = ((i3 | 47) << 1) - (i3 ^ 47);
        scrambleCounter = i4 % 128;
        int i5 = i4 % 2;
        return str;
    }
}
