/*
 * Maps the per-user config object of the login response into flags and nested settings. Gson fills
 * it through the implicit no-argument constructor, so the field initializers set the defaults that
 * stand whenever a key is missing from the JSON. The nested epod_form and eway_bill objects map to
 * EpodForm and EwayBill.
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Config {

    @SerializedName("trip_start_form")
    boolean trip_start_form=false;

    @SerializedName("location_on_consent")
    boolean location_on_consent=false;

    @SerializedName("dynamic_urls")
    ArrayList<Dynamic_urls> dynamic_urls=new ArrayList<>();

    @SerializedName("notification_icon_visible")
    boolean notification_icon_visible=true;

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this config.
     */
    public ArrayList<Dynamic_urls> getDynamic_urls() {
        return dynamic_urls;
    }

    public void setDynamic_urls(ArrayList<Dynamic_urls> dynamic_urls) {
        this.dynamic_urls = dynamic_urls;
    }

    public boolean isNotification_icon_visible() {
        return notification_icon_visible;
    }

    public void setNotification_icon_visible(boolean notification_icon_visible) {
        this.notification_icon_visible = notification_icon_visible;
    }

    /**
     * covid has no initializer and reads false when absent, while epodForm and eway_bill stay
     * null, so callers need a null check.
     */
    @SerializedName("covid")
    boolean covid;
    @SerializedName("epod_form")
    EpodForm epodForm;

    @SerializedName("eway_bill")
    EwayBill eway_bill;

    @SerializedName("")
    public boolean isLocation_on_consent() {
        return location_on_consent;
    }

    public void setLocation_on_consent(boolean location_on_consent) {
        this.location_on_consent = location_on_consent;
    }

    public boolean isCovid() {
        return covid;
    }

    public void setCovid(boolean covid) {
        this.covid = covid;
    }

    public EpodForm getEpodForm() {
        return epodForm;
    }

    public EwayBill getEway_bill() {
        return eway_bill;
    }

    public void setEway_bill(EwayBill eway_bill) {
        this.eway_bill = eway_bill;
    }

    public void setEpodForm(EpodForm epodForm) {
        this.epodForm = epodForm;
    }

    public boolean isTrip_start_form() {
        return trip_start_form;
    }

    public void setTrip_start_form(boolean trip_start_form) {
        this.trip_start_form = trip_start_form;
    }
}
