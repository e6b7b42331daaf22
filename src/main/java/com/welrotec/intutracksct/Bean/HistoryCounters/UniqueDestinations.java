package com.welrotec.intutracksct.Bean.HistoryCounters;

/**
 * Entry of "unique_destinations"; callers only count them.
 */
public class UniqueDestinations {
}
