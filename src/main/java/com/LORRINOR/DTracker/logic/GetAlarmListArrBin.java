/*
 * Plain holder of one alarm's fields, all kept as strings with no behaviour.
 */
package com.LORRINOR.DTracker.logic;

/**
 * 获取告警信息Bin
 * 
 * 
 */
public class GetAlarmListArrBin {
	public String ID;
	public String DeviceName;
	public String GeofenceName;
	public String AlarmType;
	public String AlarmName;
	public String DeviceDate;
	public String CreateDate;
}
