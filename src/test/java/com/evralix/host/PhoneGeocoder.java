/*
 * Answers every Geocoder address lookup from one static Address that place fills, so the app's
 * geocoding sees the spot the driver set whichever Geocoder object asks. Before place is called,
 * or when fewer than one result is asked for, lookups return an empty list.
 */
package com.evralix.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The phone's address lookup (robolectric.properties makes it the Geocoder's shadow): every
 * Geocoder the app makes names the place AppDriver.surroundings set. Robolectric's own
 * ShadowGeocoder answers per Geocoder object, which the phone can't reach.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {
    /**
     * Shared by all Geocoders. Null until place runs, and replaced whole by each later call.
     */
    private static Address place;

    /** The phone is at lat, lon, in city and country. */
    public static void place(double lat, double lon, String city, String country) {
        place = new Address(Locale.getDefault());
        place.setLatitude(lat);
        place.setLongitude(lon);
        place.setLocality(city);
        place.setCountryName(country);
    }

    @Implementation
    protected static boolean isPresent() {
        // Always true, so app code that checks for a geocoder first goes on to its lookups.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) {
        return place == null || max < 1 ? Collections.emptyList() : Collections.singletonList(place);
    }
}
