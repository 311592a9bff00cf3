/*
 * Opened by MyUtility after it resets the stored user id.
 */
package com.soltedex;

import android.app.Activity;

public class LogInActivity extends Activity {
}
