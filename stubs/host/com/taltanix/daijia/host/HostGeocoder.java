/*
 * Stand-in for the phone's geocoding service behind android.location.Geocoder (a network service that can't
 * be had here): answers from the places listed in stubs/places.txt. Reverse geocoding gives the nearest place
 * within 5 km; a name search gives the places whose name or street holds the text.
 */
package com.taltanix.daijia.host;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class HostGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /**
     * Always true, where Geocoder.isPresent reports whether a geocoding backend exists.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        Address nearest = null;
        float[] metres = new float[1];
        float best = 5000f;
        for (Address place : places()) {
            android.location.Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), metres);
            if (metres[0] <= best) {
                best = metres[0];
                nearest = place;
            }
        }
        List<Address> found = new ArrayList<>();
        if (nearest != null && maxResults > 0) {
            found.add(nearest);
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        for (Address place : places()) {
            // A null name throws NullPointerException from contains, where Geocoder throws
            // IllegalArgumentException.
            if (found.size() < maxResults && (place.getFeatureName().contains(name) || place.getThoroughfare().contains(name))) {
                found.add(place);
            }
        }
        return found;
    }

    private static List<Address> places() throws IOException {
        List<Address> places = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/places.txt"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split("\\|");
            Address address = new Address(Locale.CHINA);
            address.setFeatureName(f[0]);
            address.setLocality(f[1]);
            address.setSubLocality(f[2]);
            address.setThoroughfare(f[3]);
            address.setSubThoroughfare(f[4]);
            address.setLatitude(Double.parseDouble(f[5]));
            address.setLongitude(Double.parseDouble(f[6]));
            address.setAddressLine(0, f[1] + f[2] + f[3] + f[4]);
            places.add(address);
        }
        return places;
    }
}
