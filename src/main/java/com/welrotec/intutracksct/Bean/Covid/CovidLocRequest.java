package com.welrotec.intutracksct.Bean.Covid;

/**
 * Body of CovidLocUpdate; no caller fills any field.
 */
public class CovidLocRequest {
}
