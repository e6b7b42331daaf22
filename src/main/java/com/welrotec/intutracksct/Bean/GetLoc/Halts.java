package com.welrotec.intutracksct.Bean.GetLoc;

/**
 * Entry of LocResponse's "halts"; no caller reads a field.
 */
public class Halts {
}
