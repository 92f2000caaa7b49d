/*
 * Entity for one stretch of sensor data. It holds a sensor type code, start and end values, a
 * size, amplitude byte arrays, a wave string, an array of GPS records and several Short rate and
 * statistics fields. Most fields are public and also have accessors, so callers can use either.
 * gps is private and is reached only through getGPS and setGPS.
 */
package garlavio.healthcare.data.vital;

import garlavio.healthcare.data.base.Entity;

public class Segment extends Entity {

    /**
     * Codes numbered 0 to 8 in sequence; sensorType is a plain Integer and nothing here checks it
     * against them.
     */
    public static final int SENSOR_ACCLEROMETER = 0;
    public static final int SENSOR_AMBIENT_TEMPERATURE = 1;
    public static final int SENSOR_GRAVITY = 2;
    public static final int SENSOR_GYROSCOPE = 3;
    public static final int SENSOR_MAGNETIC_FIELD = 4;
    public static final int SENSOR_PRESSURE = 5;
    public static final int SENSOR_RELATIVE_HUMIDITY = 6;
    public static final int SENSOR_LIGHTCARDIO = 7;
    public static final int SENSOR_EKG = 8;

    /**
     * The crAmplitude and cbAmplitude arrays have no getters or setters and are reached only as
     * public fields.
     */
    public byte[] crAmplitude;
    public byte[] cbAmplitude;
    /**
     * start and end are Long here, while Measurement uses Integer for its own start and end.
     */
    public Long end;
    private GPS[] gps;
    public Short heartRate;
    public Short breathRate;
    public Short nn50;
    public Short oxygenSaturation;
    public Short rmssd;
    public Short sdnn;
    public Integer sensorType;
    public Integer size;
    public Long start;
    public byte[] lightAmplitude;
    public String wave;

    public Segment() {
    }
    
    public Short getBreathRate() {
        return breathRate;
    }

    public Long getEnd() {
        return end;
    }

    public GPS[] getGPS() {
        return gps;
    }

    public Short getHeartRate() {
        return heartRate;
    }

    /**
     * Returns the stored array itself, not a copy, so changes the caller makes show up in this
     * segment.
     */
    public byte[] getLightAmplitude() {
        return lightAmplitude;
    }

    public Short getNn50() {
        return nn50;
    }

    public Short getOxygenSaturation() {
        return oxygenSaturation;
    }

    public Short getRmssd() {
        return rmssd;
    }

    public Short getSdnn() {
        return sdnn;
    }

    public Integer getSensorType() {
        return sensorType;
    }

    public Integer getSize() {
        return size;
    }

    public Long getStart() {
        return start;
    }

    public String getWave() {
        return wave;
    }

    public void setBreathRate(Short breathRate) {
        this.breathRate = breathRate;
    }

    public void setEnd(Long end) {
        this.end = end;
    }

    public void setGPS(GPS[] gps) {
        this.gps = gps;
    }

    public void setHeartRate(Short heartRate) {
        this.heartRate = heartRate;
    }
    
    /**
     * Keeps the caller's array by reference.
     */
    public void setLightAmplitude(byte[] lightAmplitude) {
        this.lightAmplitude = lightAmplitude;
    }

    public void setNn50(Short nn50) {
        this.nn50 = nn50;
    }
    
    public void setOxygenSaturation(Short oxygenSaturation) {
        this.oxygenSaturation = oxygenSaturation;
    }
    
    public void setRmssd(Short rmssd) {
        this.rmssd = rmssd;
    }

    public void setSdnn(Short sdnn) {
        this.sdnn = sdnn;
    }
    
    public void setSensorType(Integer sensorType) {
        this.sensorType = sensorType;
    }
    
    public void setSize(Integer size) {
        this.size = size;
    }
    
    public void setStart(Long start) {
        this.start = start;
    }
    
    public void setWave(String wave) {
        this.wave = wave;
    }
    
}
