/*
 * Describes one segment's video in two stages. The server's part (ids, category, name, script,
 * order) comes through the 14-argument constructor or the setters. A recording then adds the local
 * file, its size and length, the place and the time. AddVehicleRecord fills the second stage and
 * sets videoRecorded. Being Serializable, the object travels inside VehicleToAdd's map through
 * Intent extras.
 */
package com.telmevik.android.models;

import java.io.Serializable;

/**
 * One video segment of a vehicle: the server's video record plus, once recorded, the local file.
 * Sizes and lengths are held as strings; the upload reads the size as a whole number.
 */
public class VideoVehicle implements Serializable {

    private String videoId;
    private String userId;
    private String vehicleId;
    private String fileName;
    /**
     * The file's byte count in decimal, e.g. "2048000". AddVehicleRecord takes it from
     * File.length, which gives 0 for a missing file.
     */
    private String fileSize;
    /**
     * Whole seconds, rounded down from the millisecond duration: 65400 ms is stored as "65". It is
     * "0" when the metadata can't be read.
     */
    private String lengthOfVideo;
    private String filePath;
    /**
     * Longitude and latitude hold the stored preference strings, "0" when none was saved.
     */
    private String longitude;
    private String latitude;
    private String videoCategory;
    private String segmentId;
    private String videoBusinessId;
    private String segmentName;
    private String segmentScript;
    /**
     * Kept as a string; this class applies no ordering.
     */
    private String ordered;
    private long timeMillisecs;
    /**
     * False until a capture succeeds; AddVehicleRecord then sets it together with the file fields.
     */
    private boolean videoRecorded;

    public VideoVehicle() {
    }

    /**
     * Leaves filePath null, timeMillisecs 0 and videoRecorded false. Longitude comes before
     * latitude in the parameters, so swapped arguments would compile without error.
     */
    public VideoVehicle(String videoId, String userId, String vehicleId, String fileName, String fileSize,
                        String lengthOfVideo, String longitude, String latitude, String videoCategory,
                        String segmentId, String videoBusinessId, String segmentName, String segmentScript,
                        String ordered) {
        this.videoId = videoId;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.lengthOfVideo = lengthOfVideo;
        this.longitude = longitude;
        this.latitude = latitude;
        this.videoCategory = videoCategory;
        this.segmentId = segmentId;
        this.videoBusinessId = videoBusinessId;
        this.segmentName = segmentName;
        this.segmentScript = segmentScript;
        this.ordered = ordered;
    }

    public String getVideoId() {
        return videoId;
    }
    public void setVideoID(String videoId) {
        this.videoId = videoId;
    }
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getVehicleId() {
        return vehicleId;
    }
    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public String getFileSize() {
        return fileSize;
    }
    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
    public String getLengthOfVideo() {
        return lengthOfVideo;
    }
    public void setLengthOfVideo(String lengthOfVideo) {
        this.lengthOfVideo = lengthOfVideo;
    }
    public String getFilePath() {
        return filePath;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public String getLongitude() {
        return longitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    public String getLatitude() {
        return latitude;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public String getVideoCategory() {
        return videoCategory;
    }
    public void setVideoCategory(String videoCategory) {
        this.videoCategory = videoCategory;
    }
    public String getSegmentId() {
        return segmentId;
    }
    public void setSegmentId(String segmentId) {
        this.segmentId = segmentId;
    }
    public String getVideoBusinessId() {
        return videoBusinessId;
    }
    public void setVideoBusinessId(String videoBusinessId) {
        this.videoBusinessId = videoBusinessId;
    }
    public String getSegmentName() {
        return segmentName;
    }
    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }
    public String getSegmentScript() {
        return segmentScript;
    }
    public void setSegmentScript(String segmentScript) {
        this.segmentScript = segmentScript;
    }
    public String getOrdered() {
        return ordered;
    }
    public void setOrdered(String ordered) {
        this.ordered = ordered;
    }
    /**
     * When the video was recorded; 0 until then, and the upload then sends the current time.
     */
    public long getTimeMillisecs() {
        return timeMillisecs;
    }
    public void setTimeMillisecs(long timeMillisecs) {
        this.timeMillisecs = timeMillisecs;
    }
    public boolean isVideoRecorded() {
        return videoRecorded;
    }
    public void setVideoRecorded(boolean videoRecorded) {
        this.videoRecorded = videoRecorded;
    }
}
