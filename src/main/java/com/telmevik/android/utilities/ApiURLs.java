/*
 * Holds the endpoint URLs the app's network code reads. Each is built once, at class
 * initialization, by appending a path to BASE_URL_v1; the upload host is the exception and comes
 * from its own property. The fields are public static and not final, so code can reassign any of
 * them, but a reassigned base does not reach the strings already built from it. Callers use a
 * string as is, append an id to it, or fill in format arguments.
 */
package com.telmevik.android.utilities;

public class ApiURLs {

    /**
     * This is read only while the class initializes, so reassigning it later leaves every derived
     * URL unchanged. The system property telmevik.base_url, when set, points it elsewhere.
     */
    private static String BASE_URL_v1 = System.getProperty("telmevik.base_url", "https://api.example/api/");

    public static String LOGIN = BASE_URL_v1+"user/login/";
    public static String AUCTION_ACCESS_NUMBER = BASE_URL_v1+"business/auction_access_number/";
    /**
     * Carries two %s placeholders, so it must go through String.format with two arguments before
     * use; arguments a and b yield the base plus business/via_address/a/b/.
     */
    public static String AUCTION_ACCESS_NUMBER_BY_ADDRESS = BASE_URL_v1+"business/via_address/%s/%s/";
    public static String BUSINESS_GET = BASE_URL_v1+"business/id/";
    public static String BUSINESS_SET = BASE_URL_v1+"business/";
    /**
     * Holds exactly the same string as BUSINESS_GET.
     */
    public static String BUSINESS_PUT = BASE_URL_v1+"business/id/";
    public static String SIGN_UP = BASE_URL_v1+"user/";
    public static String USER_GET = BASE_URL_v1+"user/id/";
    public static String CHECK_VIN = BASE_URL_v1+"vehicle/vin/";
    /**
     * Unlike most entries, this one, like VIDEO_SEGMENTS, has no trailing slash, so any suffix
     * appended to it must bring its own separator.
     */
    public static String VEHICLE_SET = BASE_URL_v1+"vehicle";
    public static String VEHICLE_PUT = BASE_URL_v1+"vehicle/id/";
    public static String VEHICLE_VIDEO_SET = BASE_URL_v1+"video/prepare/";
    /**
     * This is a separate host that is not derived from BASE_URL_v1, so changing the base does not
     * move uploads; the system property telmevik.upload_url, when set, points it elsewhere.
     */
    public static String VEHICLE_VIDEO_UPLOAD = System.getProperty("telmevik.upload_url", "https://uploads.example/");
    public static String VEHICLE_VIDEO_SEGMENTS = BASE_URL_v1+"video/vehicle/";
    public static String VEHICLE_VIDEO_COMPLETE = BASE_URL_v1+"video/complete/";

    public static String SELLING_VEHICLE_ACTIVE = BASE_URL_v1+"seller/active/";
    public static String SELLING_VEHICLE_ARCHIVE = BASE_URL_v1+"seller/archive/";
    public static String SELLING_VEHICLE_PENDINGDEALS = BASE_URL_v1+"seller/pending/";

    public static String BUYING_VEHICLE_ACTIVE = BASE_URL_v1+"buyer/active/";
    public static String BUYING_VEHICLE_ARCHIVE = BASE_URL_v1+"buyer/archive/";
    public static String BUYING_VEHICLE_NEWDEALS = BASE_URL_v1+"buyer/new/";
    public static String BUYING_VEHICLE_PENDINGDEALS = BASE_URL_v1+"buyer/pending/";
    public static String VEHICLE_BIDS = BASE_URL_v1+"vehicle/bid/";

    public static String VEHICLE_MESSAGES = BASE_URL_v1+"message/";
    public static String VEHICLE_MESSAGE_SELLER = BASE_URL_v1+"message/seller/";
    public static String VEHICLE_MESSAGE_BUYER = BASE_URL_v1+"message/buyer/";

    public static String VEHICLE_ARCHIVED = BASE_URL_v1+"auction/archived/";
    public static String VEHICLE_RENEW = BASE_URL_v1+"auction/renew/";
    public static String VEHICLE_BID_AWARDED = BASE_URL_v1+"vehicle/awarded/";
    public static String VEHICLE_DETAIL_SET = BASE_URL_v1+"vehicle/detail/";

    public static String PREFERENCE_PROFILE_SUMMARY = BASE_URL_v1+"user/profile/summary/id/";
    public static String PREFERENCE_BUYER = BASE_URL_v1+"user/profile/buyer/id/";
    public static String PREFERENCE_SELLER = BASE_URL_v1+"user/profile/seller/id/";

    public static String MESSAGE_UNREAD_COUNT = BASE_URL_v1+"message/unread/count/";
    public static String SELLING_UNREAD_COUNT = BASE_URL_v1+"event/selling/unread/count/";
    public static String BUYING_UNREAD_COUNT = BASE_URL_v1+"event/buying/unread/count/";
    public static String PENDING_DEAL_UNREAD_COUNT = BASE_URL_v1+"event/pendingdeals/unread/count/";
    public static String BUYER_SAVED_SEARCHES = BASE_URL_v1+"user/saved_searches/buyer/";
    public static String TRAINING_VIDEO = BASE_URL_v1+"video/training/";

    public static String VIDEO_SHARE = BASE_URL_v1+"video/share/";
    public static String VIDEO_SEGMENTS = BASE_URL_v1+"video";

    public static String TELMEVIK_USER = BASE_URL_v1+"telmevik/users/";

}
