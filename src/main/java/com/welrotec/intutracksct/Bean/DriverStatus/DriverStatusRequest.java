package com.welrotec.intutracksct.Bean.DriverStatus;

import java.io.Serializable;

/**
 * Body of PushStatus and an entry of a trip's "status_updates"; no caller reads or fills a field.
 */
public class DriverStatusRequest implements Serializable {
}
