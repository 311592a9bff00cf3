/*
 * Holds process-wide constants and mutable static settings shared across the app: the request base
 * URL, user-facing dialog texts, a distance limit, and integer refresh flags that other code can
 * read and reset.
 */
package com.custom;

public class Global {
    public static final String SENDER_ID = "YOUR_SENDER_ID";
    public static final String USER_NOT_LOGIN = "Not logged in.";

    public static String URL = "http://backend.example/app/api.php?";
    public static String AlertDialogNetworkTitle = "Network Error!";
    public static String AlertDialogNetworkMessage = "Please check internet connection";
    public static String messageSuccessSignIn = "";
    public static String WebServiceFailMessage = "Please try again";
    public static int MAX_DISTANCE = 5000;
    public static String baseUrlForImage = "";
    public static boolean FindByDistance = true;
    public static int isRefreshHomeListView = 1;
    public static int isRefreshUserProfile = 0;
}
