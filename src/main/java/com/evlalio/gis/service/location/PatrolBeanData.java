/*
 * Holds one patrol's start and end times, distance, duration and day.
 */
package com.evlalio.gis.service.location;

public class PatrolBeanData {

    protected long st;  //开始巡检时间
    protected long et; //结束巡检时间
    protected double mileage; //巡检距离
    protected int duration; //巡检持续时间
    protected long day;


}
