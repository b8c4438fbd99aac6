/*
 * Turns the device's last known position into a street address. requestAddress reads a cached fix
 * from the network or GPS provider and sends its latitude and longitude to a reverse-geocoding web
 * API through OkHttpSender. The sender then calls back onSuccess or onFailure on this object. The
 * JSON reply is mapped into an AddressLocation and handed to the single stored listener. Every
 * failure path (no provider, no location permission, HTTP failure, non-zero status, parse error)
 * reports null instead, and a second request replaces the first one's listener.
 */
package com.obverel.cointrade.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.obverel.cointrade.bean.AddressLocation;
import com.obverel.cointrade.httprequest.MultipartHttpSender;
import com.obverel.cointrade.httprequest.OkHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;

import java.util.List;

import org.json.JSONObject;

public class AddressLocator implements MultipartHttpSender.RequestCallback {

    private Context context;
    private OnAddressListener listener;
    /**
     * Base query with output format and WGS84 coordinate type fixed; the caller appends "lat,lng".
     * onSuccess also uses this prefix to recognise its own responses.
     */
    private String reverseGeocodeUrl = "http://api.map.baidu.com/reverse_geocoding/v3/?" +
            "ak=YOUR_BAIDU_AK&output=json&coordtype=wgs84ll&location=";
    private OkHttpSender httpRequest;

    public AddressLocator(Context context) {
        this.context = context;
        httpRequest = new OkHttpSender(this);
    }

    /**
     * The result normally arrives later through onSuccess or onFailure. When no location is
     * available, the listener is called with null before this method returns.
     */
    public void requestAddress(OnAddressListener listener) {
        this.listener = listener;
        Location location = getLastLocation();
        if (location != null) {
            httpRequest.getAsync(reverseGeocodeUrl + location.getLatitude() + "," + location.getLongitude());
        } else {
            listener.onAddressResult(null);
        }
    }

    /**
     * Returns null when no network or GPS provider is enabled, when neither fine nor coarse
     * location permission is granted, or when the provider has no cached fix. It never asks for a
     * fresh fix.
     */
    public Location getLastLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = getBestProvider(locationManager);
        Location location = null;
        if (provider != null) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            location = locationManager.getLastKnownLocation(provider);
        }
        return location;
    }

    /**
     * Only enabled providers are considered, and network wins over GPS when both are on. Any other
     * provider set gives null.
     */
    private String getBestProvider(LocationManager locationManager) {
        String provider = null;
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        return provider;
    }

    @Override
    public void onSuccess(String tag, String url, String responseBody) {
        // Responses for any other URL fall through to the null result below.
        if (url.contains(reverseGeocodeUrl)) {
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                int status = jsonObject.getInt("status");
                // A status of 0 is the only success case. Any other status, or a missing field
                // that makes a getter throw, ends with null.
                if (status == 0) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    AddressLocation addressLocation = new AddressLocation();
                    JSONObject location = result.getJSONObject("location");
                    addressLocation.setLatitude(location.getDouble("lat"));
                    addressLocation.setLongitude(location.getDouble("lng"));
                    addressLocation.setFormattedAddress(result.getString("formatted_address"));
                    JSONObject addressComponent = result.getJSONObject("addressComponent");
                    addressLocation.setProvince(addressComponent.getString("province"));
                    addressLocation.setCountryCode(addressComponent.getInt("country_code"));
                    addressLocation.setCity(addressComponent.getString("city"));
                    addressLocation.setDistrict(addressComponent.getString("district"));
                    addressLocation.setStreetNumber(addressComponent.getString("street_number"));
                    addressLocation.setStreet(addressComponent.getString("street"));
                    addressLocation.setAddress(addressComponent.getString("street"));
                    if (listener != null)
                        listener.onAddressResult(addressLocation);
                    return;
                }
            } catch (Exception e) {
            }
        }
        if (listener != null)
            listener.onAddressResult(null);
    }

    @Override
    public void onFailure(String tag, String url, RequestFailureCode error) {
        if (listener != null)
            listener.onAddressResult(null);
    }


    public interface OnAddressListener {
        void onAddressResult(AddressLocation address);
    }
}
