/*
 * Holds no-op animation listener adapters and three ways to compute a LatLng part way between two
 * points for a fraction from 0 to 1. Linear blends latitude and longitude directly. LinearFixed
 * does the same but wraps the longitude step across the 180th meridian. Spherical follows the
 * great circle on a unit sphere.
 */
package com.melvolor.sdk.internal.utils;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

import android.animation.Animator;
import android.view.animation.Animation;

import com.google.android.gms.maps.model.LatLng;

/**
 * Utils for animations
 *
 */
public class AnimationUtils {
    /**
     * Private constructor: only the static nested types are used, so no instance is needed.
     */
    private AnimationUtils() {

    }

    /**
     * Empty implementations of every Animation callback, so a subclass overrides only the ones it
     * needs.
     */
    public static class SimpleAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Same adapter for Animator, covering its four callbacks including cancel.
     */
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    public interface LatLngInterpolator {
        public LatLng interpolate(float fraction, LatLng a, LatLng b);

        public class Linear implements LatLngInterpolator {

            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                // Plain per-axis blend: from longitude 170 to -170 at fraction 0.5 this gives 0,
                // travelling the long way round.
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lng = (b.longitude - a.longitude) * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }

        public class LinearFixed implements LatLngInterpolator {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    // Example: 170 to -170 gives lngDelta -340, which becomes 20, so fraction 0.5
                    // yields longitude 180 instead of 0.
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }

        public class Spherical implements LatLngInterpolator {

            @Override
            public LatLng interpolate(float fraction, LatLng from, LatLng to) {
                double fromLat = toRadians(from.latitude);
                double fromLng = toRadians(from.longitude);
                double toLat = toRadians(to.latitude);
                double toLng = toRadians(to.longitude);
                double cosFromLat = cos(fromLat);
                double cosToLat = cos(toLat);

                // Central angle in radians, between 0 and pi.
                double angle = computeAngleBetween(fromLat, fromLng, toLat, toLng);
                double sinAngle = sin(angle);
                // A sine near zero means the points coincide or are antipodal. The weights below
                // divide by it, so from is returned unchanged for every fraction.
                if (sinAngle < 1E-6) {
                    return from;
                }
                // Slerp weights: fraction 0 gives a=1, b=0 and returns from; fraction 1 gives a=0,
                // b=1 and returns to.
                double a = sin((1 - fraction) * angle) / sinAngle;
                double b = sin(fraction * angle) / sinAngle;

                // Weighted sum of the two points as 3D unit vectors, converted back to latitude
                // and longitude with atan2 below.
                double x = a * cosFromLat * cos(fromLng) + b * cosToLat * cos(toLng);
                double y = a * cosFromLat * sin(fromLng) + b * cosToLat * sin(toLng);
                double z = a * sin(fromLat) + b * sin(toLat);

                double lat = atan2(z, sqrt(x * x + y * y));
                double lng = atan2(y, x);
                return new LatLng(toDegrees(lat), toDegrees(lng));
            }

            /**
             * Takes the radians already converted by interpolate; its result feeds both the sine
             * test and the weights.
             */
            private double computeAngleBetween(double fromLat, double fromLng, double toLat, double toLng) {
                // Haversine formula:
                // distanceRadians = 2 * asin(sqrt(sin²((lat1-lat2)/2) + cos(lat1)*cos(lat2)*sin²((long1-long2)/2)))
                double deltaLatitude = fromLat - toLat;
                double deltaLongitude = fromLng - toLng;
                double rootTerm = sin(deltaLatitude / 2);
                double rootTerm2 = sin(deltaLongitude / 2);
                return 2 * asin(sqrt(pow(rootTerm, 2) + cos(fromLat) * cos(toLat) * pow(rootTerm2, 2)));
            }
        }
    }
}
