/*
 * Describes one video segment: its ids, name, script, length, size, file path or URL, category,
 * location and two boolean flags. The constructors fill different subsets. The shorter ones set
 * placeholder "-" length and size, with videoRecorded false. The longer ones take those values as
 * arguments. Every constructor that takes a category renames "pickup" to "pre" and "delivered" to
 * "post" before storing it.
 */
package com.telmevik.android.models;

import java.io.Serializable;

public class VideoSegment implements Serializable {

    private String segmentId;
    private String videoId;
    private String name;
    private String script;
    private String length;
    private String size;
    private String path;
    private String videoUrl;
    private String videoCategory;
    /**
     * latitude and longitude are set only through their setters; no constructor assigns them.
     */
    private String latitude;
    private String longitude;
    /**
     * Both flags default to false; no constructor assigns videoRetake, so only its setter changes
     * it.
     */
    private boolean videoRecorded;
    private boolean videoRetake;
    private String uploaded;
    private String key;

    public VideoSegment() {
    }

    /**
     * Keeps the given videoId and sets the category to "pre"; segmentId, path, videoUrl, uploaded
     * and key stay null.
     */
    public VideoSegment(String videoId, String name, String script) {
        this.videoId = videoId;
        this.name = name;
        this.script = script;
        this.length = "-";
        this.size = "-";
        this.videoRecorded = false;
        this.videoCategory = "pre";
    }

    /**
     * Builds videoId as "-" followed by ordered, so ordered "3" gives "-3"; the category is fixed
     * at "pre".
     */
    public VideoSegment(String segmentId, String name, String script, String ordered) {
        this.videoId = "-" + ordered;
        this.segmentId = segmentId;
        this.name = name;
        this.script = script;
        this.length = "-";
        this.size = "-";
        this.videoRecorded = false;
        this.videoCategory = "pre";
    }

    /**
     * Works like the four-argument form but takes a category. replace acts on substrings in
     * sequence, so "pickup" becomes "pre", "delivered" becomes "post", "pickup_delivered" becomes
     * "pre_post", and any other text is kept as is. A null category throws NullPointerException.
     */
    public VideoSegment(String segmentId, String name, String script, String ordered, String category) {
        this.videoId = "-" + ordered;
        this.segmentId = segmentId;
        this.name = name;
        this.script = script;
        this.length = "-";
        this.size = "-";
        this.videoRecorded = false;
        this.videoCategory = category.replace("pickup", "pre").replace("delivered", "post");
    }

    /**
     * Takes length, size, path, upload state, key and videoRecorded directly. segmentId and
     * videoUrl stay null, and the category is renamed as above.
     */
    public VideoSegment(String videoId, String name, String script, String length, String size, String path, String uploaded, String key, boolean videoRecorded, String category) {
        this.videoId = videoId;
        this.name = name;
        this.script = script;
        this.length = length;
        this.path = path;
        this.size = size;
        this.uploaded = uploaded;
        this.videoRecorded = videoRecorded;
        this.key = key;
        this.videoCategory = category.replace("pickup", "pre").replace("delivered", "post");
    }

    /**
     * Sets a URL instead of a path and leaves script null and videoRecorded false; the category is
     * renamed as above.
     */
    public VideoSegment(String videoId, String name, String length, String size, String videoUrl, String category) {
        this.videoId = videoId;
        this.name = name;
        this.length = length;
        this.size = size;
        this.videoUrl = videoUrl;
        this.videoCategory = category.replace("pickup", "pre").replace("delivered", "post");
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUploaded() {
        return this.uploaded;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(String segmentId) {
        this.segmentId = segmentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isVideoRecorded() {
        return videoRecorded;
    }

    public void setVideoRecorded(boolean videoRecorded) {
        this.videoRecorded = videoRecorded;
    }

    public boolean isVideoRetake() {
        return videoRetake;
    }

    public void setVideoRetake(boolean videoRetake) {
        this.videoRetake = videoRetake;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoCategory() {
        return videoCategory;
    }

    public void setVideoCategory(String videoCategory) {
        this.videoCategory = videoCategory;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
