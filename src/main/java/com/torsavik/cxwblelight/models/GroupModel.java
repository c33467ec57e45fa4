/*
 * A plain data holder for one group row. DBGroup fills each field from the column of the same name
 * and writes each field back, so adding a field means changing the schema, values and getGroups
 * together. A new instance holds zeros, false and null, which is the state addGroup stores for a
 * new group.
 */
package com.torsavik.cxwblelight.models;

/**
 * One stored group of lamps: its id (a hex string, "FF" addresses all lamps), device type (1 colour
 * temperature, 3 colour temperature + RGB, 4 fan, 5 stepless fan) and the state last set on it.
 */
public class GroupModel {

    /**
     * Two uppercase hex digits from addGroup, or FF; updateGroup finds the row by this value.
     */
    private String groupId;
    private String groupName;
    private int deviceType;
    /**
     * Stored as SelectMenu passes it; the all-lamps group uses 1.
     */
    private int groupedType;
    private float colorTemp;
    private float colorTempBrightness;
    private int colorTempModeIndex;
    /**
     * The four booleans are saved as integers and read back as true for any nonzero value.
     */
    private boolean isOn;
    private boolean isAidOn;
    private boolean isRgbOn;
    private boolean isFanOn;
    /**
     * Held as one int in an INTEGER column.
     */
    private int rgb;
    private float rgbAngle;
    private float rgbActualRadius;
    private float rgbBrightness;
    private float speed;
    /**
     * The only long field, read back with getLong.
     */
    private long timeInterval;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getGroupedType() {
        return groupedType;
    }

    public void setGroupedType(int groupedType) {
        this.groupedType = groupedType;
    }

    public float getColorTemp() {
        return colorTemp;
    }

    public void setColorTemp(float colorTemp) {
        this.colorTemp = colorTemp;
    }

    public float getColorTempBrightness() {
        return colorTempBrightness;
    }

    public void setColorTempBrightness(float colorTempBrightness) {
        this.colorTempBrightness = colorTempBrightness;
    }

    public int getColorTempModeIndex() {
        return colorTempModeIndex;
    }

    public void setColorTempModeIndex(int colorTempModeIndex) {
        this.colorTempModeIndex = colorTempModeIndex;
    }

    public boolean getIsOn() {
        return isOn;
    }

    public void setIsOn(boolean isOn) {
        this.isOn = isOn;
    }

    public boolean getIsAidOn() {
        return isAidOn;
    }

    public void setIsAidOn(boolean isAidOn) {
        this.isAidOn = isAidOn;
    }

    public boolean getIsRgbOn() {
        return isRgbOn;
    }

    public void setIsRgbOn(boolean isRgbOn) {
        this.isRgbOn = isRgbOn;
    }

    public boolean getIsFanOn() {
        return isFanOn;
    }

    public void setIsFanOn(boolean isFanOn) {
        this.isFanOn = isFanOn;
    }

    public int getRgb() {
        return rgb;
    }

    public void setRgb(int rgb) {
        this.rgb = rgb;
    }

    public float getRgbAngle() {
        return rgbAngle;
    }

    public void setRgbAngle(float rgbAngle) {
        this.rgbAngle = rgbAngle;
    }

    public float getRgbActualRadius() {
        return rgbActualRadius;
    }

    public void setRgbActualRadius(float rgbActualRadius) {
        this.rgbActualRadius = rgbActualRadius;
    }

    public float getRgbBrightness() {
        return rgbBrightness;
    }

    public void setRgbBrightness(float rgbBrightness) {
        this.rgbBrightness = rgbBrightness;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }
}
