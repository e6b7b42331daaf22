package com.welrotec.intutracksct.Bean.GetLoc;

/**
 * Entry of LocResponse's "result"; no caller reads a field.
 */
public class LocResult {
}
