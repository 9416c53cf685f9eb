package com.belsator.abertis.aae.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: a device's geocoder answers every Geocoder the app makes; Robolectric's own
 * shadow keeps its answer in each instance, out of a test's reach. A test sets the device's answer
 * with answer(...).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    private static List<Address> addresses = new ArrayList<>();
    private static Object device;
    private static long delay;

    /** What the device's geocoder finds for a position from now on (this test's device only). */
    public static void answer(List<Address> found) {
        answer(found, 0);
    }

    /** As answer(found), each answer taking millis, as on a slow network. */
    public static void answer(List<Address> found, long millis) {
        device = RuntimeEnvironment.getApplication();
        addresses = new ArrayList<>(found);
        delay = millis;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws InterruptedException {
        if (device == RuntimeEnvironment.getApplication()) {
            Thread.sleep(delay);
        }
        List<Address> found = device == RuntimeEnvironment.getApplication() ? addresses : new ArrayList<>();
        return new ArrayList<>(found.subList(0, Math.min(maxResults, found.size())));
    }
}
