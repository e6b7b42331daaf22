/*
 * Gson-mapped model of one trip as listed in HomeTripsResponse: identifiers, source and
 * destination names and points, progress, status flags, timestamps, lock times, the invoice, last
 * ping and status updates. It is Serializable, so a whole trip can travel inside
 * TripDetailWrapper; Java serialization then also writes invoice, lastPing and each status update,
 * whose types must be serializable whenever those fields are non-null. Fields are package-private,
 * and each getter and setter returns or stores the reference itself, so the lists handed out are
 * the live ones.
 */
package com.welrotec.intutracksct.Bean.HomeTrips;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.DriverStatus.DriverStatusRequest;
import com.welrotec.intutracksct.Bean.Trips.LastPing;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeTripsResult implements Serializable {

    @SerializedName(value = "_id")
    String _id;

    @SerializedName(value = "client")
    String client;

    @SerializedName(value = "device")
    String device;

    /**
     * Distances and the travelled percentage are kept as text, so a JSON number such as 45.2 is
     * read as the string "45.2" and callers must parse it before any arithmetic.
     */
    @SerializedName(value = "distance_travelled")
    String distance_travelled;

    @SerializedName(value = "total_distance")
    String total_distance;

    @SerializedName(value = "distance_travelled_percentage")
    String distance_travelled_percentage;

    /**
     * Free-form status text; nothing here keeps it consistent with the running, delayed and
     * reached flags.
     */
    @SerializedName(value = "status")
    String status;
    @SerializedName(value = "srcname")
    String srcname;
    @SerializedName(value = "destname")
    String destname;
    /**
     * A long timestamp in whatever unit the server sends; it stays 0 when the key is absent.
     */
    @SerializedName(value = "start_time")
    long start_time;


    /**
     * The flags are independent booleans that default to false when missing, so a trip can read as
     * neither running nor reached.
     */
    @SerializedName(value = "running")
    boolean running;
    @SerializedName(value = "delayed")
    boolean delayed;
    @SerializedName(value = "reached")
    boolean reached;
    @SerializedName(value = "tracked")
    boolean tracked;
    /**
     * delayamount, last_tracked and eta are plain longs with no unit or range checks here.
     */
    @SerializedName(value = "delayamount")
    long delayamount;
    @SerializedName(value = "last_tracked")
    long last_tracked;
    @SerializedName(value = "eta")
    long eta;
    /**
     * end_time, dest_in and src_out start at 0 and keep it when the key is absent, so 0 is what a
     * caller sees for a time the JSON did not include.
     */
    @SerializedName(value = "end_time")
    long end_time=0;
    @SerializedName(value = "dest_in")
    long dest_in=0;
    @SerializedName(value = "src_out")
    long src_out=0;

    @SerializedName(value = "operator")
    String operator;

    /**
     * src and dest start empty and have no fixed length; an absent key leaves an empty list where
     * get(0) throws IndexOutOfBoundsException, and an explicit JSON null replaces the list with
     * null, so check both before reading by index.
     */
    @SerializedName(value = "src")
    ArrayList<Double> src=new ArrayList<>();

    @SerializedName(value = "dest")
    ArrayList<Double> dest=new ArrayList<>();

    @SerializedName(value = "vehicle")
    String vehicle;

    @SerializedName(value = "vendor")
    String vendor;
    /**
     * The explicit null matches the default, so device_id stays null when its key is absent.
     */
    @SerializedName(value = "device_id")
    String device_id=null;

    /**
     * Invoice and lastPing stay null when their keys are absent, so callers must check before
     * dereferencing.
     */
    @SerializedName(value = "invoice")
    Invoice invoice;
    @SerializedName(value = "last_ping")
    LastPing lastPing;

    /**
     * The field status_update is filled from the JSON key status_updates; the Java name can change
     * freely, but the annotated key must match the JSON.
     */
    @SerializedName(value = "status_updates")
    ArrayList<DriverStatusRequest> status_update=new ArrayList<>();

    /**
     * Lock and unlock times default to 0 when absent, the same value as an unset time elsewhere in
     * this class.
     */
    @SerializedName(value = "last_locking_time")
    long last_locking_time;

    /**
     * Null when the trip JSON carries no epod_id key.
     */
    @SerializedName(value = "epod_id")
    String epod_id;
    @SerializedName(value = "last_unlocking_time")
    long last_unlocking_time;

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getEpod_id() {
        return epod_id;
    }

    public void setEpod_id(String epod_id) {
        this.epod_id = epod_id;
    }

    /**
     * Returns the live list, so adding to it changes this trip's status updates directly.
     */
    public ArrayList<DriverStatusRequest> getStatus_update() {
        return status_update;
    }

    public void setStatus_update(ArrayList<DriverStatusRequest> status_update) {
        this.status_update = status_update;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public long getLast_locking_time() {
        return last_locking_time;
    }

    public void setLast_locking_time(long last_locking_time) {
        this.last_locking_time = last_locking_time;
    }

    public long getLast_unlocking_time() {
        return last_unlocking_time;
    }

    public void setLast_unlocking_time(long last_unlocking_time) {
        this.last_unlocking_time = last_unlocking_time;
    }

    public LastPing getLastPing() {
        return lastPing;
    }

    public void setLastPing(LastPing lastPing) {
        this.lastPing = lastPing;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public long getDelayamount() {
        return delayamount;
    }

    public void setDelayamount(long delayamount) {
        this.delayamount = delayamount;
    }

    public ArrayList<Double> getSrc() {
        return src;
    }

    /**
     * Stores the given list as is; passing null here makes later index reads throw
     * NullPointerException.
     */
    public void setSrc(ArrayList<Double> src) {
        this.src = src;
    }

    public ArrayList<Double> getDest() {
        return dest;
    }

    public void setDest(ArrayList<Double> dest) {
        this.dest = dest;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getSrcname() {
        return srcname;
    }

    public void setSrcname(String srcname) {
        this.srcname = srcname;
    }

    public String getDestname() {
        return destname;
    }

    public void setDestname(String destname) {
        this.destname = destname;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isDelayed() {
        return delayed;
    }

    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    public long getEta() {
        return eta;
    }

    public void setEta(long eta) {
        this.eta = eta;
    }

    public boolean isReached() {
        return reached;
    }

    public void setReached(boolean reached) {
        this.reached = reached;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getDistance_travelled() {
        return distance_travelled;
    }

    public void setDistance_travelled(String distance_travelled) {
        this.distance_travelled = distance_travelled;
    }

    public String getTotal_distance() {
        return total_distance;
    }

    public void setTotal_distance(String total_distance) {
        this.total_distance = total_distance;
    }

    public String getDistance_travelled_percentage() {
        return distance_travelled_percentage;
    }

    public void setDistance_travelled_percentage(String distance_travelled_percentage) {
        this.distance_travelled_percentage = distance_travelled_percentage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public long getLast_tracked() {
        return last_tracked;
    }

    public void setLast_tracked(long last_tracked) {
        this.last_tracked = last_tracked;
    }

    public long getEnd_time() {
        return end_time;
    }

    /**
     * Setters for times accept any long, including negatives, without validation.
     */
    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public long getDest_in() {
        return dest_in;
    }

    public void setDest_in(long dest_in) {
        this.dest_in = dest_in;
    }

    public long getSrc_out() {
        return src_out;
    }

    public void setSrc_out(long src_out) {
        this.src_out = src_out;
    }

    public boolean isTracked() {
        return tracked;
    }

    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
