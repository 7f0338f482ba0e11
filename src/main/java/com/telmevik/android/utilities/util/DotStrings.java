/*
 * Holds the explanatory text for each coloured dot badge shown on the home screen and on the
 * seller and buyer vehicle tabs, one string per screen, tab and dot colour. Each name follows the
 * pattern screen_tab_colour_dot, and each value says what that dot counts or signals, such as
 * unread messages, new bids or views. Nothing here computes a count: the strings are labels only.
 */
package com.telmevik.android.utilities.util;

/**
 * The fields are static but not final, so any caller can reassign a label at run time and every
 * later reader sees the new text.
 */
public class DotStrings {
    /**
     * Home-screen dots summarise activity for the user, some across both the buyer and seller
     * roles and some for one role, as each text states.
     */
    public static String home_message_green_dot = "Number of unread messages both as buyer and seller roles for the user";
    public static String home_seller_activity_green_dot = "Number of seller activities not seen (expired auctions, auction ended, etc.)";
    public static String home_buyer_activity_green_dot = "Number of seller activities not seen (new cars in filters, expired auctions, auction ended, etc.)";
    public static String home_pending_deals_green_dot = "Number of pending deals in both roles of seller and buyer for the user";
    public static String home_add_vehicle_green_dot = "Number of vehicle video segments to upload.";

    /**
     * The seller tabs (active, pending, archive) each end with a black dot for unread messages;
     * the archive tab has no yellow dot.
     */
    public static String seller_active_green_dot = "New bids on vehicle since last time seller visited bids details.";
    public static String seller_active_yellow_dot = "Number of buyers who viewed detail since last seller visited bids details.";
    public static String seller_active_black_dot = "Number of unread messages.";

    public static String seller_pending_green_dot = "Seller vehicle status is pending awaiting seller to award bid.";
    public static String seller_pending_yellow_dot = "Seller vehicle status is hold needing to contact Northwind Autos. ";
    public static String seller_pending_black_dot = "Number of unread messages from buyer.";

    public static String seller_archive_green_dot = "Number of buyer who have seen 'detail page' for this vehicle.";
    public static String seller_archive_black_dot = "Number of unread seller messages from buyer.";

    /**
     * The buyer tabs add a blue dot for actions by other users in the same buyer company, kept
     * apart from the green dot for the user's own state.
     */
    public static String buyer_new_green_dot = "No one in buyer company has review vehicle details.";
    public static String buyer_new_blue_dot = "Another user in buyer company has reviewed vehicle details.";
    public static String buyer_new_yellow_dot = "Other user not in buyer company that have reviewed vehicle details.";
    public static String buyer_new_black_dot = "Number of unread buyer messages from seller.";


    public static String buyer_active_green_dot = "Numeric 'rank' of buyer bid.";
    public static String buyer_active_blue_dot = "Numeric 'rank' of buyer bid by someone else in company.";
    public static String buyer_active_yellow_dot = "Seller made changes since buyer reviewed vehicle details.";
    public static String buyer_active_black_dot = "Number of unread buyer messages from seller.";

    public static String buyer_pending_green_dot = "Seller has accepted buyer's bid.";
    public static String buyer_pending_blue_dot = "Seller has accepted someone's bid in my company.";
    public static String buyer_pending_yellow_dot = "Waiting for Seller to accept bid.";
    public static String buyer_pending_black_dot = "Number of unread buyer messages from seller.";

    public static String buyer_archive_green_dot = "Buyer has not see this vehicle in the archive list before.";
    public static String buyer_archive_yellow_dot = "Vehicle has been edited by the seller since last visit the vehicle detail page";
    public static String buyer_archive_black_dot = "Number of unread buyer messages from seller.";
}
