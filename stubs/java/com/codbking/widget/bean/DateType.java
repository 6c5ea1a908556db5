// Stand-in for the outside date picker library's DateType (com.codbking.widget.bean), written
// from the app's callers; not the library's code.
package com.codbking.widget.bean;

/**
 * What a DatePickDialog asks for: date and time, the date alone, or hours and minutes alone.
 */
public enum DateType {
    TYPE_ALL,
    TYPE_YMD,
    TYPE_HM
}
