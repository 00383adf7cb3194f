/*
 * Stand-in for the Baidu map SDK, which can't be had: the map of a MapView. It keeps the centre
 * and zoom it is given, puts each marker on the view as a small clickable image whose click goes
 * to the marker listener, shows the info window's view and the user's point, and draws no map.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    LatLng target = new LatLng(0, 0);
    float zoom = 12;
    private final MapView view;
    private final Projection projection;
    private final ImageView myLocation;
    private OnMarkerClickListener markerListener;
    private OnMapClickListener mapClickListener;
    private View infoWindow;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private boolean trafficEnabled;

    BaiduMap(MapView view) {
        this.view = view;
        projection = new Projection(this, view);
        myLocation = new ImageView(view.getContext());
        myLocation.setImageResource(android.R.drawable.presence_online);
    }

    public Projection getProjection() {
        return projection;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom > 0) {
            zoom = update.zoom;
        }
        view.requestLayout();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // The update is applied at once with no animation, unlike the Baidu SDK, which animates
        // the move to the new centre and zoom.
        setMapStatus(update);
    }

    /** Removes the markers and the info window; the user's point stays. */
    public void clear() {
        for (View child : new ArrayList<View>(view.anchors.keySet())) {
            if (child != myLocation) {
                view.remove(child);
            }
        }
    }

    public Marker addOverlay(OverlayOptions options) {
        // Only MarkerOptions get through here; other overlay options, which the Baidu SDK draws,
        // fail this cast with a ClassCastException.
        MarkerOptions markerOptions = (MarkerOptions) options;
        final Marker marker = new Marker(markerOptions.position, new ImageView(view.getContext()));
        marker.setIcon(markerOptions.icon);
        marker.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerListener != null) {
                    markerListener.onMarkerClick(marker);
                }
            }
        });
        view.place(marker.view, marker.getPosition());
        return marker;
    }

    public void showInfoWindow(InfoWindow window) {
        if (infoWindow != null) {
            view.remove(infoWindow);
        }
        infoWindow = window.view;
        infoWindow.setTranslationY(-window.yOffset);
        view.place(infoWindow, window.position);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    void click(Point point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(point));
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        showMyLocation();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        showMyLocation();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocation.setImageResource(configuration.customMarker.resId);
    }

    private void showMyLocation() {
        if (myLocationEnabled && myLocationData != null) {
            myLocation.setRotation(myLocationData.direction);
            view.place(myLocation, new LatLng(myLocationData.latitude, myLocationData.longitude));
        } else {
            view.remove(myLocation);
        }
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        // Only the flag is kept and no traffic layer is drawn, unlike the Baidu SDK.
        trafficEnabled = enabled;
    }
}
