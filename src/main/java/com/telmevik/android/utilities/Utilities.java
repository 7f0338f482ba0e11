/*
 * Gathers UI and device helpers: alert dialogs and toasts, location and WiFi checks, price-string
 * parsing, recursive directory cleanup, and lookups over a LinkedHashMap of VideoVehicle entries
 * keyed by string. The static methods need only their arguments, while setDefaultToZero,
 * showToast, showConnectionErrorToast and deleteDirectoryEmpty are instance methods and need a
 * Utilities object. Dialog and toast helpers use the passed Context directly, so they must be
 * called where that context can show UI. Both price converters route through replaceAllString and
 * return 0 on any parse failure.
 */
package com.telmevik.android.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import com.telmevik.android.models.VideoVehicle;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Utilities {

	/**
	 * Shows a one-button dialog whose Ok just dismisses it; any exception while building or
	 * showing it, for example from a context that cannot host a window, is printed and swallowed.
	 */
	public static void showAlertMessage(Context con, String message) {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					con);

			// set dialog message
			alertDialogBuilder.setMessage(message);
			alertDialogBuilder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// if this button is clicked, close the dialog
							dialog.dismiss();
						}
					});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With noMessage true it returns false at once without querying any provider. Otherwise it
	 * returns true if either the GPS or the network provider is enabled, and false with no dialog
	 * if the lookup throws. In the remaining case it shows the prompt and returns false, so the
	 * result never reflects a choice made in the dialog.
	 */
	public static boolean isGpsOn(final Context context, boolean noMessage) {
        if (noMessage) return false;

		try {
			LocationManager lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean network_enabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (gps_enabled || network_enabled)
				return true;
		} catch (Exception ex) {
			return false;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage("Please turn on your location service");
		dialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) {
						Intent myIntent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivity(myIntent);
					}
				});
		// Not Now does nothing extra, because AlertDialog buttons dismiss the dialog themselves.
		dialog.setNegativeButton("Not Now",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) {
					}
				});

		try {
			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

    public static boolean isConnectedToWifi(final Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo returns null on devices without WiFi, which counts here as not connected.
        return (mWifi != null && mWifi.isConnected());
    }

    public static void showNoWifiMessage(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Not cancelable, so back or an outside tap cannot close it and the user must choose a
        // button.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("WiFi connection is required to upload video. Video has been saved on device.");
        alertDialogBuilder.setPositiveButton("Continue Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("WiFi Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        alertDialogBuilder.create().show();
    }
	
	/**
	 * For example "$1,250" becomes 1250, and "-500" becomes 500 because the hyphen is stripped;
	 * "12.50", null or a value beyond Integer.MAX_VALUE all give 0.
	 */
	public static int convertPriceToInteger(String priceString) {
		int result = 0;
		try {
			result = Integer.parseInt(replaceAllString(priceString));
		} catch(Exception e){
		}
		return result;		
	}
	public static long convertPriceToLong(String priceString) {
		long result = 0L;
		try {
			result = Long.parseLong(replaceAllString(priceString));
		} catch(Exception e){ 
		}
		return result;		
	}	
	/**
	 * Removes dollar signs, commas, spaces and hyphens; a null input throws inside the try, which
	 * leaves the result "0".
	 */
	private static String replaceAllString(String priceString ) {
		String result = "0";
		try {
			result = priceString.replaceAll("\\$","").replaceAll(",", "").replaceAll(" ","").replaceAll("-","");			
		} catch(Exception e) {
		}
		return result;
	}
	public String setDefaultToZero(String nbr) {
		// Setting default 0 in a variable when a variable is null or not setted
		if(nbr == null)
			nbr = "0";
		else if(nbr.length() < 1)
			nbr = "0";
		
		return nbr;
		
	}
	
	public void showToast(Context context,String msg){
        Toast toast = Toast.makeText(context,msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showConnectionErrorToast(Context context){
        String msg = "Error in Connection!!! Try Again...";
        showToast(context, msg);
    }
    
    /**
     * Deletes a directory only when listFiles returns an empty array, and otherwise recurses into
     * each child; plain files give null and are never deleted. A parent is not rechecked after its
     * children go, so for a/b with b empty, one call removes b but leaves a.
     */
    public void deleteDirectoryEmpty(String path) {
    	File directory = new File(path);

    	// get all the files from a directory
    	File[] fList = directory.listFiles();
    	
    	if(fList != null) {
	    	if(fList.length == 0) directory.delete();
	    	else {
	    		for (int cnt=0; cnt<fList.length; cnt++){
		    		String path1 = fList[cnt].getPath();
		    		deleteDirectoryEmpty(path1);
		    	}
	    	}
    	}
    }

    /**
     * Scans entries in insertion order and returns the value for the first key equal to sKey, or a
     * new empty VideoVehicle when none matches, so a miss never returns null. A null key in the
     * map throws NullPointerException when the scan reaches it.
     */
    public static VideoVehicle getVideoVehicleFromList(final LinkedHashMap<String, VideoVehicle> videoList, String sKey) {
        VideoVehicle result = new VideoVehicle();

        //get the iterator for the hashmap by calling entrySet() method which returns Set view
        //then get the iterator object on Set by calling iterator() method
        Iterator<Map.Entry<String, VideoVehicle>> itr = videoList.entrySet().iterator();

        while(itr.hasNext()) {
            //get the next entry
            Map.Entry<String, VideoVehicle> entry = itr.next();
            String key = entry.getKey();
            if(key.equals(sKey)) {
                result = entry.getValue();
                break;
            }
        }
        return result;
    }

    public static long getTotalVideoSizeFromList(final LinkedHashMap<String, VideoVehicle> videoList) {
        long results = 0L;

        //get the iterator for the hashmap by calling entrySet() method which returns Set view
        //then get the iterator object on Set by calling iterator() method
        Iterator<Map.Entry<String, VideoVehicle>> itr = videoList.entrySet().iterator();

        while(itr.hasNext()) {
            //get the next entry
            Map.Entry<String, VideoVehicle> entry = itr.next();
            VideoVehicle videoVehicle = entry.getValue();
            String fileSize = videoVehicle.getFileSize();
            // Long.valueOf throws NumberFormatException on a null or non-numeric file size, which
            // ends the sum; an empty map gives 0.
            results += Long.valueOf(fileSize);
        }
        return results;
    }

}
