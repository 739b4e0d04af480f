/*
 * Represents a geographic point given in degrees, with an optional timestamp, and measures the
 * distance from it to another point. distanceTo passes both points to computeDistanceAndBearing,
 * which solves the distance between them on an ellipsoid by iteration. The result comes back in a
 * small BearingDistanceCache holder, from which distanceTo reads the distance. The holder carries
 * only a distance; no bearing is computed or stored.
 */
package com.prinevia.position;

public class ZPosition {

    private double latitude;
    private double longitude;
    /**
     * Set from Location.getTime() when a caller has a sample time; -1 marks a position created
     * without one.
     */
    private long time;
    private static int positionScrambleIndex = 1;
    private static int scrambleCounter = 0;

    /**
     * Used for positions that have no known sample time, so getTime returns -1 for them.
     */
    public ZPosition(double latitude, double longitude) {
        this(latitude, longitude, -1);
    }

    public ZPosition(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }


    /**
     * Takes latitudes and longitudes in degrees and returns a holder with the distance between the
     * two points as a float. Coincident points give 0: with L = 0 the first pass gets sinSigma = 0
     * and sigma = 0, so sinAlpha, deltaSigma and the new lambda are all 0. The convergence test
     * then divides 0 by 0, which gives NaN and never passes, so the loop runs all 20 passes before
     * returning b * A * 0 = 0.
     */
    private static BearingDistanceCache computeDistanceAndBearing(double lat1, double lon1,
                                                                  double lat2, double lon2) {
        // Iterative inverse geodesic solution on the WGS84 ellipsoid

        int MAXITERS = 20;
        int i = ((scrambleCounter ^ 43) + ((scrambleCounter & 43) << 1)) % 128;
        positionScrambleIndex = i;
        int i2 = i % 2;
        // Only the longitudes are converted to radians here; the latitudes are converted inline
        // inside the tan calls below.
        lon2 *= Math.PI / 180.0;
        lon1 *= Math.PI / 180.0;

        double b = 6356752.3142, f = 0.0033528106718309896; // WGS84 semi-minor axis and flattening
        double L = lon2 - lon1;
        // A, sigma and deltaSigma are declared outside the loop because the distance after the
        // loop uses their values from the last pass.
        double A = 0.0;
        // U1 and U2 depend only on the inputs, so their sines, cosines and products are computed
        // once, before the loop.
        double U1 = Math.atan(0.996647189328169 * Math.tan(lat1 * (Math.PI / 180.0)));
        double U2 = Math.atan(0.996647189328169 * Math.tan(lat2 * (Math.PI / 180.0)));

        double cosU1 = Math.cos(U1);
        double cosU2 = Math.cos(U2);
        double sinU1 = Math.sin(U1);
        double sinU2 = Math.sin(U2);
        double cosU1cosU2 = cosU1 * cosU2;
        double sinU1sinU2 = sinU1 * sinU2;
        int i3 = ((scrambleCounter | 61) << 1) - (scrambleCounter ^ 61);
        positionScrambleIndex = i3 % 128;
        int i4 = i3 % 2;

        double sigma = 0.0;
        double deltaSigma = 0.0;
        double cosSqAlpha;
        double sinSigma;
        double cos2SigmaM;
        double cosSigma;
        double sinAlpha;


        // lambda starts as the longitude difference L and is refined on each pass. The loop ends
        // when its relative change drops below 1e-12 or after MAXITERS passes; either way, the
        // values from the last pass feed the result.
        double lambda = L, lambdaOrig;
        int iter = 0;
        while (iter < MAXITERS)
        {
            i = ((positionScrambleIndex ^ 55) + ((positionScrambleIndex & 55) << 1)) % 128;
            scrambleCounter = i;
            int i5 = i % 2;
            double cosLambda = Math.cos(lambda);
            double sinLambda = Math.sin(lambda);
            double t1 = cosU2 * sinLambda;
            double t2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
            sinSigma = Math.sqrt((t1 * t1) + (t2 * t2));
            cosSigma = sinU1sinU2 + (cosU1cosU2 * cosLambda);
            sigma = Math.atan2(sinSigma, cosSigma);

            // sinSigma is 0 when the points coincide, and sinAlpha is then set to 0 instead of
            // dividing by zero.
            if (sinSigma != 0) {
                sinAlpha = cosU1cosU2 * sinLambda / sinSigma;
                int i6 = ((scrambleCounter | 63) << 1) - (scrambleCounter ^ 63);
                positionScrambleIndex = i6 % 128;
                int i7 = i6 % 2;
            } else {
                int i6 = scrambleCounter + 54 - 1;
                positionScrambleIndex = i6 % 128;
                sinAlpha = 0.0;
            }
            cosSqAlpha = 1.0 - (sinAlpha * sinAlpha);
            // cosSqAlpha is 0 when sinAlpha is 1 or -1, which would make the division in the else
            // branch divide by zero, so cos2SigmaM is taken as 0 instead.
            if (cosSqAlpha == 0) {
                int i8 = scrambleCounter + 3;
                positionScrambleIndex = i8 % 128;
                int i9 = i8 % 2;
                cos2SigmaM = 0.0;
            } else {
                cos2SigmaM = cosSigma - ((2 * sinU1sinU2) / cosSqAlpha);
                int i8 = (positionScrambleIndex & 111) + (positionScrambleIndex | 111);
                scrambleCounter = i8 % 128;
                int i9 = i8 % 2;
            }

            double uSq = cosSqAlpha * 0.006739496756586903;
            A = 1 + (uSq / 16384.0) *
                    (4096.0 + uSq * (-768.0 + uSq * (320.0 - 175.0 * uSq)));
            double B = (uSq / 1024.0) *
                    (256.0 + uSq * (-128 + uSq * (74.0 - 47.0 * uSq)));
            double C = (f / 16.0) * cosSqAlpha * (4 + f * (4.0 - 3.0 * cosSqAlpha));
            deltaSigma = B * sinSigma *
                    (cos2SigmaM + (B / 4.0) *
                            ((cosSigma * (-1.0 + 2.0 * cos2SigmaM * cos2SigmaM)) -
                                    ((B / 6.0) * cos2SigmaM *
                                            (-3.0 + 4.0 * sinSigma * sinSigma) *
                                            (-3.0 + 4.0 * cos2SigmaM * cos2SigmaM))));


            // lambdaOrig keeps the previous estimate so the change can be measured after lambda is
            // recomputed.
            lambdaOrig = lambda;
            lambda = L + (1.0 - C) * f * sinAlpha *
                    (sigma+ C * sinSigma *
                            (cos2SigmaM + C * cosSigma * (-1.0 + 2.0 * cos2SigmaM * cos2SigmaM)));

            // The test uses relative change, so for lambda = 0.5 the loop ends once a step is
            // smaller than 5e-13.
            if (Math.abs((lambda - lambdaOrig) / lambda) < 1e-12) {
                break;
            }

            // This adds 1, because (iter ^ 28) + ((iter & 28) << 1) equals iter + 28. For iter = 0
            // it gives 28 - 26 - 1 = 1.
            iter = ((iter ^ 28) + ((iter & 28) << 1)) - 26-1;

            int i10 = scrambleCounter;
            int i11 = ((i10 | 117) << 1) - (i10 ^ 117);
            positionScrambleIndex = i11 % 128;
            int i12 = i11 % 2;
        }

        BearingDistanceCache bearingDistanceCache = new BearingDistanceCache();
        // The distance is in the same units as b. Narrowing to float leaves a resolution of about
        // 1 unit near 10,000,000.
        bearingDistanceCache.setDistance((float) (b * A * (sigma - deltaSigma)));
        return bearingDistanceCache;
    }

    /**
     * Measures from this position to the given one and ignores both timestamps. A null argument
     * fails with a NullPointerException when its latitude is read.
     */
    public float distanceTo(ZPosition position) {
        int i = ((scrambleCounter ^ 63) + ((scrambleCounter & 63) << 1)) % 128;
        positionScrambleIndex = i;
        float distance = computeDistanceAndBearing(latitude, longitude, position.getLatitude(), position.getLongitude()).getDistance();
        if (i % 2 == 0) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        }
        return distance;
    }

    public double getLatitude() {
        int i = positionScrambleIndex + 26-1;
        scrambleCounter = i % 128;
        boolean z = i % 2 != 0;
        double d = z ? this.latitude : this.latitude;
        if (!z) {
            return d;
        }
        try {
            Object obj = null;
            obj.hashCode();
            return d;
        } catch (Throwable th) {
            throw th;
        }
    }

    public double getLongitude() {
        int i = ((positionScrambleIndex ^ 27) + ((positionScrambleIndex & 27) << 1)) % 128;
        scrambleCounter = i;
        int i2 = i % 2;
        double d = this.longitude;
        if (i2 != 0) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        }
        int i3 = positionScrambleIndex + 124-1;
        scrambleCounter = i3 % 128;
        int i4 = i3 % 2;
        return d;
    }

    public long getTime() {
        int i = ((positionScrambleIndex ^ 37) + ((positionScrambleIndex & 37) << 1)) % 128;
        scrambleCounter = i;
        long t = this.time;
        if (i % 2 != 0) {
            try {
                int i2 = 79 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        return t;
    }

    /**
     * Mutable holder for the result of computeDistanceAndBearing. Only setDistance writes
     * mDistance, which starts at 0.
     */
    private static class BearingDistanceCache {
        private float mDistance = 0.0f;
        private static int cacheScrambleIndex;
        private static int scrambleCounter = 1;

        private BearingDistanceCache() {
        }


        public float getDistance() {
            int i = scrambleCounter + 126 - 1;
            cacheScrambleIndex = i % 128;
            int i1 = i % 2;
            float distance = this.mDistance;
            int i2 = scrambleCounter + 37;
            cacheScrambleIndex = i2 % 128;
            if (i2 % 2 != 0) {
                try {
                    int length = ((Object[]) null).length;
                } catch (Throwable th) {
                    throw th;
                }
            }
            return distance;
        }


        public void setDistance(float value) {
            int i = scrambleCounter + 11;
            cacheScrambleIndex = i % 128;
            char c = i % 2 == 0 ? (char) 31 : (char) 10;
            this.mDistance = value;
            if (c != 31) {
                try {
                    int i2 = 89 / 0;
                } catch (Throwable th) {
                    throw th;
                }
            }
        }
        
    }
}
