package com.LORRINOR.DTracker.bin;

/**
 * Weather values kept as Strings; Ttemperature and Tfa need parsing before any arithmetic.
 */
public class GetWeathInfoBin {

    /**
     * Tweek : Friday
     * Ttemperature : 27
     * Tfa : 1
     * Tfb : 00
     * Tdate_y : 2018/4/27
     * TCity : fuzhou
     * Tweather : Cloudy
     */

    public String Tweek;
    public String Ttemperature;
    public String Tfa;
    public String Tfb;
    public String Tdate_y;
    public String TCity;
    public String Tweather;
}
