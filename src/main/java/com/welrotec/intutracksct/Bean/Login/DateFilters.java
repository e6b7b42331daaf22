package com.welrotec.intutracksct.Bean.Login;

/**
 * Entry of "date_filters"; no caller reads a field.
 */
public class DateFilters {
}
