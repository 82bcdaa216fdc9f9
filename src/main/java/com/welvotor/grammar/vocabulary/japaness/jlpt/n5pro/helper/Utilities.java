package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.helper;

/**
 * Time labels of the audio player.
 */
public class Utilities {

    /**
     * Formats a duration as m:ss, or h:mm:ss from one hour on; 65000 gives "1:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / 3600000;
        long minutes = milliseconds % 3600000 / 60000;
        long seconds = milliseconds % 60000 / 1000;
        String timer = hours > 0 ? hours + ":" + (minutes < 10 ? "0" : "") : "";
        return timer + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }
}
