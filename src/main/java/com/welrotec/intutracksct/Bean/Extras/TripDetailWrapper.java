/*
 * Serializable holder bundling trip context: a tripId with a fetchData flag, or an already loaded
 * HomeTripsResult, plus a notification id. Nothing here checks which combination is filled, so
 * readers must test tripId and data for null themselves.
 */
package com.welrotec.intutracksct.Bean.Extras;

import com.welrotec.intutracksct.Bean.HomeTrips.HomeTripsResult;

import java.io.Serializable;

public class TripDetailWrapper implements Serializable {
    String tripId = null;
    boolean fetchData = false;
    HomeTripsResult data;

/**
 * Defaults to 0 when never set.
 */
int notification_id;

    public int getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(int notification_id) {
        this.notification_id = notification_id;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public boolean isFetchData() {
        return fetchData;
    }

    public void setFetchData(boolean fetchData) {
        this.fetchData = fetchData;
    }

    public HomeTripsResult getData() {
        return data;
    }

    public void setData(HomeTripsResult data) {
        this.data = data;
    }
}
