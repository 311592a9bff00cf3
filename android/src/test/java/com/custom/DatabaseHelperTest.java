/*
 * Robolectric tests of DatabaseHelper. The first test checks that constructing the helper is
 * enough for the database file to exist, and then looks up airline and airport names by code. The
 * second test writes messages and conversations under repeated ids, reads them back as single
 * rows, and then resets the database and finds no messages. Each test calls openDataBase before
 * any query and close when it is done.
 */
package com.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	private Context context = RuntimeEnvironment.getApplication();

	@Test
	public void copiesTheShippedFileOnFirstUseAndLooksUpNames() {
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		// The file is checked before openDataBase is called, so the constructor alone must put it
		// at the database path.
		assertTrue(context.getDatabasePath(DatabaseHelper.DB_NAME).exists());
		databaseHelper.openDataBase();
		assertEquals("Lufthansa", databaseHelper.getAirlineName("LH"));
		assertEquals("airlines/LH.png", databaseHelper.getAirlineImageUrl("LH"));
		assertEquals("London Heathrow", databaseHelper.getAirportName("LHR"));
		// An unknown airport code or airline code gives an empty string, not null, as this line
		// and the next show.
		assertEquals("", databaseHelper.getAirportName("XYZ"));
		assertEquals("", databaseHelper.getAirlineName("ZZ"));
		databaseHelper.close();
	}

	/**
	 * Asserts that the cursor holds exactly one row, reads the named column of that row and closes
	 * the cursor, so callers never have to close it.
	 */
	private static String only(Cursor cursor, String column) {
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		String value = cursor.getString(cursor.getColumnIndex(column));
		cursor.close();
		return value;
	}

	@Test
	public void addsOrUpdatesMessagesAndConversationsUntilReset() throws Exception {
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		databaseHelper.openDataBase();
		// Both passes use messageId "9" and conversation id "4". The reads below expect one row
		// holding "second", so writing under an existing id updates that row instead of adding
		// one.
		for (String text : new String[] { "first", "second" }) {
			ContentValues message = new ContentValues();
			message.put("messageId", "9");
			message.put("myId", 1);
			message.put("message", text);
			databaseHelper.addMessage("9", message);
			ContentValues conversation = new ContentValues();
			conversation.put("id", "4");
			conversation.put("otherUserId", 2);
			conversation.put("myid", 1);
			conversation.put("msg", text);
			databaseHelper.addMessageConversation("4", conversation);
		}
		// getMessage is queried with "1", the myId value, and getConversation with the otherUserId
		// and myid values. Neither query uses the ids the rows were written under.
		assertEquals("second", only(databaseHelper.getMessage("1"), "message"));
		assertEquals("second", only(databaseHelper.getConversation("2", "1"), "msg"));
		databaseHelper.close();

		// resetDataBase runs while the helper is closed, and the helper is opened again before the
		// next query.
		databaseHelper.resetDataBase();
		databaseHelper.openDataBase();
		Cursor cursor = databaseHelper.getMessage("1");
		assertEquals(0, cursor.getCount());
		cursor.close();
		databaseHelper.close();
	}
}
