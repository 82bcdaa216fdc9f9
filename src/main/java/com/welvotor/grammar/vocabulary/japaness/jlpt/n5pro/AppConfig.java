package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro;

/**
 * Build settings. SERVER_LINK is the content server; it defaults to this machine and can be set
 * with the system property n5.server_link (or assigned before the first request).
 */
public class AppConfig {
    public static String SERVER_LINK = System.getProperty("n5.server_link", "http://localhost:8080");

    /** The free build: ads are shown and the menu offers the pro app. */
    public static final boolean isPro = false;

    /** A close of a clicked interstitial later than this (ms) after the click hides ads for HIDE_AD * 10 minutes. */
    public static final long TIME_AD = 10000L;

    public static final int HIDE_AD = 3;
}
