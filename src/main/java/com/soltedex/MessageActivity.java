/*
 * Declares no members, so it behaves as a plain Activity.
 */
package com.soltedex;

import android.app.Activity;

public class MessageActivity extends Activity {
}
