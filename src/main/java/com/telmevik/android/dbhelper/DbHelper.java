/*
 * Keeps the app's local SQLite store in four tables: recorded videos with an upload flag, video
 * segments, vehicles entered for sale, and a text preference record. Each public method opens the
 * writable database, does one insert, update, delete or query, and closes it again, so calls never
 * share an open handle. Reads map cursor columns by index, so the column order in the CREATE
 * statements must match every reader. A video row starts with uploading set to 0, which keeps it
 * in getVideoListFromDb until setUploadingValue gives it another value or deleteVideoFromDb
 * removes it.
 */
package com.telmevik.android.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telmevik.android.models.SellingActiveCar;
import com.telmevik.android.models.VideoSegment;
import com.telmevik.android.models.VideoVehicle;

import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {
    public static String DATABASE_NAME ="instant_vcr_db";
    /**
     * Raising this runs onUpgrade, which drops every table, so all stored videos, vehicles,
     * segments and preferences are lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String _ID = "_ID";

    //Vehicle video  Table
    private static final String VIDEO_TABLE = "video_list_table";
    /**
     * video_id is the video table's primary key; addVideoToDatabase counts on it being unique when
     * it falls back to an update.
     */
    private static final String VIDEO_ID = "video_id";
    private static final String USER_ID = "user_id";
    private static final String VEHICLE_ID = "vehicle_id";
    private static final String FILE_NAME = "file_name";
    private static final String VIDEO_SIZE = "video_size";
    private static final String VIDEO_LENGTH = "video_length";
    private static final String VIDEO_FILEPATH = "video_filepath";
    private static final String LONGITUDE = "longitude";
    private static final String LATITUDE = "latitude";
    /**
     * A value of 0 keeps a row in getVideoListFromDb; any other value hides it.
     */
    private static final String UPLOADING = "uploading";
    private static final String VIDEO_CATEGORY = "video_category";
    /**
     * These segment columns are repeated in the video table, so each video row carries its own
     * copy of the segment's id, business id, name, script and order.
     */
    private static final String SEGMENT_ID ="segment_id";
    private static final String BUSINESS_ID ="business_id";
    private static final String SEGMENT_NAME ="segment_name";
    private static final String SEGMENT_SCRIPT ="segment_script";
    private static final String ORDERED ="ordered";

    //Vehicle Table
    private static final String VEHICLE_TABLE = "vehicle_table";
    private static final String VIN = "vin";
    private static final String SALE_TYPE = "sale_type";
    private static final String YMM_ID = "year_make_model_id";
    private static final String ODOMETER = "odometer";
    private static final String ODOMETER_TYPE = "odometer_type";
    private static final String NUMBER_OF_HOURS = "number_of_hours";
    private static final String BUY_NOW_PRICE = "buy_now_price";
    private static final String RESERVE_PRICE = "reserve_price";
    private static final String CR_NUMBER = "cr_number";
    private static final String VEHICLE_STATE = "vehicle_state";
    private static final String NOTES = "notes";

    //Vehicle Segments Table
    private static final String VIDEO_SEGMENTS_TABLE = "video_segment_table";

    //Preference Table
    private static final String PREFERENCE_TABLE = "preference_table";
    private static final String RECORDS = "records";

    // Creating video  Table
    private static final String CREATE_VIDEO_TABLE = "CREATE TABLE " + VIDEO_TABLE + "("+
            VIDEO_ID + " TEXT PRIMARY KEY," + USER_ID + " TEXT," +
            VEHICLE_ID + " TEXT," + FILE_NAME + " TEXT," + VIDEO_SIZE + " TEXT," +
            VIDEO_LENGTH + " TEXT," + VIDEO_FILEPATH + " TEXT," +
            LONGITUDE + " TEXT," + LATITUDE + " TEXT," + UPLOADING  + " TEXT," + VIDEO_CATEGORY + " TEXT," +SEGMENT_ID + " TEXT," +BUSINESS_ID + " TEXT," +
    SEGMENT_NAME + " TEXT," + SEGMENT_SCRIPT + " TEXT," + ORDERED +  " INTEGER);";

    // Creating Vehicle Table
    private static final String CREATE_VEHICLE_TABLE = "CREATE TABLE " + VEHICLE_TABLE + "("+
            _ID + " TEXT PRIMARY KEY," + VIN + " TEXT," +
            VEHICLE_ID + " TEXT," + SALE_TYPE + " TEXT," + YMM_ID + " TEXT," +
            ODOMETER + " TEXT," + ODOMETER_TYPE + " TEXT," +
            NUMBER_OF_HOURS + " TEXT," + BUY_NOW_PRICE + " TEXT," + LONGITUDE  + " TEXT," + LATITUDE + " TEXT," +
            RESERVE_PRICE + " TEXT," + CR_NUMBER + " TEXT," +VEHICLE_STATE + " TEXT," +
            NOTES +  " TEXT);";

    // Creating video segemnt  Table
    private static final String CREATE_SEGMENTS_TABLE = "CREATE TABLE " + VIDEO_SEGMENTS_TABLE + "("+
            SEGMENT_ID + " TEXT PRIMARY KEY," + BUSINESS_ID + " TEXT," +SEGMENT_NAME + " TEXT," +
            SEGMENT_SCRIPT + " TEXT," + ORDERED +  " INTEGER);";

    // Creating Preference Table
    private static final String CREATE_PREFERENCE_TABLE = "CREATE TABLE " + PREFERENCE_TABLE + "("+
            _ID + " TEXT PRIMARY KEY,"+RECORDS + " TEXT);";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file does not exist yet, and it
        // creates all four tables at once.
        db.execSQL(CREATE_VIDEO_TABLE);
        db.execSQL(CREATE_VEHICLE_TABLE);
        db.execSQL(CREATE_SEGMENTS_TABLE);
        db.execSQL(CREATE_PREFERENCE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table whatever the old and new versions are, then recreates them empty
        // through onCreate.
        db.execSQL("DROP TABLE IF EXISTS "+ VIDEO_TABLE);
        db.execSQL("DROP TABLE IF EXISTS "+ VEHICLE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS "+ VIDEO_SEGMENTS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS "+ PREFERENCE_TABLE);
        onCreate(db);
    }

    // VIDEO TABLE OPERATIONS
    // Adding video to database
    public long addVideoToDatabase(String videoId, String userID, String vehicleId, String fileName, String videoSize,
                                   String videoLength, String videoFilePath, String longitude, String latitude,
                                   String videoCategory, String segmentId, String videoBusinessId,
                                   String segmentName, String segmentScript, String ordered) {
        // Stays -1 if an exception happens before the insert, and also stays -1 after the fallback
        // update, so a caller cannot use this value to tell a failed write from an updated
        // existing row.
        long addStatus = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(VIDEO_ID, videoId);
            values.put(USER_ID, userID);
            values.put(VEHICLE_ID, vehicleId);
            values.put(FILE_NAME, fileName);
            values.put(VIDEO_SIZE, videoSize);
            values.put(VIDEO_LENGTH, videoLength);
            values.put(VIDEO_FILEPATH, videoFilePath);
            values.put(LONGITUDE, longitude);
            values.put(LATITUDE, latitude);
            // New rows and re-added rows both get uploading 0, so adding an id again after it was
            // marked makes it pending again.
            values.put(UPLOADING, 0);
            values.put(VIDEO_CATEGORY, videoCategory);
            values.put(SEGMENT_ID, segmentId);
            values.put(BUSINESS_ID, videoBusinessId);
            values.put(SEGMENT_NAME, segmentName);
            values.put(SEGMENT_SCRIPT, segmentScript);
            values.put(ORDERED, ordered);

            // insert returns the new row id, or -1 when it fails, for example on a duplicate
            // video_id.
            addStatus = db.insert(VIDEO_TABLE, null, values);


            // Insert failed (row already exists), so update the existing row instead
            if(addStatus==-1) {
                db.update(VIDEO_TABLE, values, VIDEO_ID + " = ?",
                        new String[] {String.valueOf(videoId)});
            }


            // An exception skips this close; the error is printed and the method returns whatever
            // addStatus held at that moment.
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addStatus;
    }

    // Getting video  list
    public ArrayList<VideoVehicle> getVideoListFromDb() {
        ArrayList<VideoVehicle> videoVehicleList = new ArrayList<>();
        try {
            // Lists only pending videos: rows whose size is 0 or whose uploading flag is not 0 are
            // left out, and VIDEO_SIZE matches the video_size column because SQLite column names
            // ignore case.
            String selectQuery = "SELECT  * FROM " + VIDEO_TABLE + " WHERE VIDEO_SIZE !=0 AND uploading=0;";

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    VideoVehicle videoVehicle = new VideoVehicle();
                    // The indices follow the CREATE_VIDEO_TABLE column order, 0 for video_id
                    // through 15 for ordered; index 9, the uploading flag, is not copied, because
                    // every row selected here has it at 0.
                    videoVehicle.setVideoID(cursor.getString(0));
                    videoVehicle.setUserId(cursor.getString(1));
                    videoVehicle.setVehicleId(cursor.getString(2));
                    videoVehicle.setFileName(cursor.getString(3));
                    videoVehicle.setFileSize(cursor.getString(4));
                    videoVehicle.setLengthOfVideo(cursor.getString(5));
                    videoVehicle.setFilePath(cursor.getString(6));
                    videoVehicle.setLongitude(cursor.getString(7));
                    videoVehicle.setLatitude(cursor.getString(8));
                    videoVehicle.setVideoCategory(cursor.getString(10));
                    videoVehicle.setSegmentId(cursor.getString(11));
                    videoVehicle.setVideoBusinessId(cursor.getString(12));
                    videoVehicle.setSegmentName(cursor.getString(13));
                    videoVehicle.setSegmentScript(cursor.getString(14));
                    videoVehicle.setOrdered(cursor.getString(15));


                    videoVehicleList.add(videoVehicle);

                } while (cursor.moveToNext());
            }

            // On an exception these closes are skipped, and the rows gathered so far are still
            // returned.
            db.close();
            cursor.close();

        }catch (Exception e){e.printStackTrace();}

        return videoVehicleList;
    }

    // Deleting video  in database
    public void deleteVideoFromDb(VideoVehicle videoVehicle) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the row with the object's video id; an id with no row deletes nothing.
        db.delete(VIDEO_TABLE, VIDEO_ID + " = ?",
                new String[] { String.valueOf(videoVehicle.getVideoId())});
        db.close(); // Closing database connection
    }

    // Updating video  upload  status
    public int setUploadingValue(String videoId, int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(UPLOADING, status);

        // Returns how many rows were changed, 0 for an unknown id; after this sets any value other
        // than 0, getVideoListFromDb no longer returns the video.
        return db.update(VIDEO_TABLE, values, VIDEO_ID + " = ?",
                new String[] {String.valueOf(videoId)});
    }

    // VIDEO SEGMENT OPERATIONS
    // Adding video  segment to database
    public long addVideoSegmentToDatabase(String segment_id, String business_id, String segment_name,
                                   String segment_script,String  ordered) {
            // There is no fallback update here: inserting a segment_id that already exists fails
            // with -1 and leaves the stored segment unchanged.
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(SEGMENT_ID, segment_id);
            values.put(BUSINESS_ID, business_id);
            values.put(SEGMENT_NAME, segment_name);
            values.put(SEGMENT_SCRIPT, segment_script);
            // ordered arrives as a string, but the INTEGER column makes SQLite store numeric text
            // as a number, so ORDER BY puts 2 before 10 instead of sorting them as text.
            values.put(ORDERED, ordered);

            long addStatus;
            addStatus  = db.insert(VIDEO_SEGMENTS_TABLE, null, values);

            db.close(); // Closing database connection
        return addStatus;
    }

    // Getting video  segment list
    public ArrayList<VideoSegment> getVehicleSegmentsFromDb() {
        ArrayList<VideoSegment> videoSegmentList = new ArrayList<>();

        // Rows come back in ascending order of the ordered column.
        String selectQuery = "SELECT  * FROM " + VIDEO_SEGMENTS_TABLE + " ORDER BY ordered;";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Column 1, business_id, is not passed; the segment is built from columns 0, 2, 3
                // and 4, that is id, name, script and order.
                VideoSegment videoSegment = new VideoSegment(cursor.getString(0), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4));

                // Adding segment  to list
                videoSegmentList.add(videoSegment);
            } while (cursor.moveToNext());
        }

        db.close();
        cursor.close();
        return videoSegmentList;
    }

    // Deleting video  segment  in database
    public void deleteVideoSegmentFromDb(VideoSegment videoSegment) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(VIDEO_SEGMENTS_TABLE, SEGMENT_ID + " = ?",
                new String[] { String.valueOf(videoSegment.getSegmentId())});
        db.close(); // Closing database connection
    }

    // Deleting all video  segment  in database
    public void deleteAllVideoSegmentFromDb() {
        SQLiteDatabase db = this.getWritableDatabase();
        // An empty where clause adds no WHERE condition, so every segment row is removed.
        db.delete(VIDEO_SEGMENTS_TABLE, "",
                new String[] {});
        db.close(); // Closing database connection
    }

    // VEHICLE TABLE OPERATIONS
    // Adding vehicle  to database
    public long addVehicleToDatabase(String vin, String sale_type, String year_make_model_id,  String odometer,
                                     String odometer_type, String latitude, String longitude, String number_of_hours,
                                     String buy_now_price, String reserve_price, String cr_number, String vehicle_state,
                                     String notes ) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(VIN, vin);
        values.put(SALE_TYPE, sale_type);
        values.put(YMM_ID, year_make_model_id);
        values.put(ODOMETER, odometer);
        values.put(ODOMETER_TYPE, odometer_type);
        // vehicle_id is always stored as "0" and _ID is never set; getVehiclesFromDb does not read
        // vehicle_id.
        values.put(VEHICLE_ID, "0");
        values.put(LATITUDE, latitude);
        values.put(LONGITUDE, longitude);
        values.put(NUMBER_OF_HOURS, number_of_hours);
        values.put(BUY_NOW_PRICE, buy_now_price);
        values.put(RESERVE_PRICE, reserve_price);
        values.put(CR_NUMBER, cr_number);
        values.put(VEHICLE_STATE, vehicle_state);
        values.put(NOTES, notes);

        long addStatus;
        // -1 means the insert failed; any other value is the new row id.
        addStatus  = db.insert(VEHICLE_TABLE, null, values);

        db.close(); // Closing database connection
        return addStatus;
    }

    // Getting vehicles  from database
    public ArrayList<SellingActiveCar> getVehiclesFromDb() {
        ArrayList<SellingActiveCar> vehiclesList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + VEHICLE_TABLE + " ;";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Columns in the constructor's order: the table holds vehicle_id at 2, longitude at 9
                // and latitude at 10, and the constructor takes latitude before longitude.
                SellingActiveCar vehicle = new SellingActiveCar(cursor.getString(0), cursor.getString(1),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(8),cursor.getString(10), cursor.getString(9),
                        cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14));

                // Adding vehicle  to list
                vehiclesList.add(vehicle);
            } while (cursor.moveToNext());
        }

        db.close();
        cursor.close();
        return vehiclesList;
    }

    // Deleting vehicle  in database
    public void deleteVehicleFromDb(SellingActiveCar vehicle) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on VIN rather than _ID, so every stored vehicle with that VIN is removed
        // together.
        db.delete(VEHICLE_TABLE, VIN + " = ?",
                new String[] { String.valueOf(vehicle.getVin())});
        db.close(); // Closing database connection
    }

    // Deleting all vehicles  in database
    public void deleteAllVehicleFromDb() {
        SQLiteDatabase db = this.getWritableDatabase();
        // As with segments, the empty where clause removes every vehicle row.
        db.delete(VEHICLE_TABLE, "",
                new String[] {});
        db.close(); // Closing database connection
    }


    // PREFERENCE TABLE OPERATIONS
    // Adding Preference to database
    public long addPreferenceToDatabase(String record) {
        // Each call adds another row, since _ID is not set; to replace the stored value, call
        // deletePreferenceFromDb first.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(RECORDS, record);

        long addStatus;
        addStatus  = db.insert(PREFERENCE_TABLE, null, values);

        db.close(); // Closing database connection
        return addStatus;
    }

    // Deleting Preference from database
    public void deletePreferenceFromDb() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(PREFERENCE_TABLE, "",
                new String[] {});
        db.close(); // Closing database connection
    }

    //getting Preference from table
    public String getPreferenceFromDb() {
        // Stays an empty string when the table has no rows, so a caller gets "" and not null when
        // no preference is stored.
        String results = "";

        String selectQuery = "SELECT  * FROM " + PREFERENCE_TABLE + " ;";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // only the first row's record is returned
        if (cursor.moveToFirst()) {
            // Column 1 is records and column 0 is _ID; the query has no ORDER BY, so SQLite
            // decides which row comes first.
            results = cursor.getString(1);
        }

        db.close();
        cursor.close();
        return results;
    }

}
