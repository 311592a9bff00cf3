/*
 * Ships a prebuilt SQLite database inside the app assets and serves lookups from it. On first
 * construction the asset file is copied into the app's database folder, and later queries run
 * against a read-write handle. The constructor resolves the target folder and calls
 * createDataBase, which copies only when a read-only open of the existing file fails. openDataBase
 * must run before any insert or query method, because those all use the handle it sets. close
 * releases both that handle and the base helper's own. Conversation and message rows are upserted
 * by id, while airline and airport lookups return an empty string when no row matches.
 */
package com.custom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper
{
	//The Android's default system path of your application database.

	private static String DB_PATH;
	public static String DB_NAME = "SolteDex.db";
	private SQLiteDatabase myDataBase;
	private final Context myContext;

	public final String TB_MESSAGE = "Messages";
	public final String TB_AIRPORT = "Airports";
	public final String TB_AIRLINE = "AirLine";
	public final String TB_CONVERSATION = "Conversation";

	public final String KEY_MESSAGE_CONVERSATIONID = "conversationID";
	public final String KEY_MESSAGE_ISBOCKED = "isBocked";
	public final String KEY_MESSAGE_ISREAD = "isRead";
	public final String KEY_MESSAGE_MESSAGE = "message";

	public final String KEY_MESSAGE_MESSAGEID = "messageId";
	public final String KEY_MESSAGE_PICTUREURL = "pictureURL";
	public final String KEY_MESSAGE_STATUS = "status";
	public final String KEY_MESSAGE_USERID = "userId";
	public final String KEY_MESSAGE_USERNAME = "userName";
	public final String KEY_MESSAGE_MYNAME = "myName";
	public final String KEY_MESSAGE_MYID = "myId";
	public final String KEY_MESSAGE_ISLOCALBOCKED = "isLocalBocked";

	public final String KEY_CONVERSATION_ID = "id";
	public final String KEY_CONVERSATION_DATE = "date";
	public final String KEY_CONVERSATION_READ = "read";
	public final String KEY_CONVERSATION_MSG = "msg";
	public final String KEY_CONVERSATION_ORIGINALID = "originalID";
	public final String KEY_CONVERSATION_PICTUREURL = "pictureURL";
	public final String KEY_CONVERSATION_USERID = "userid";
	public final String KEY_CONVERSATION_NAME = "name";
	public final String KEY_CONVERSATION_MYID = "myid";
	public final String KEY_CONVERSATION_ISLOCALBOCKED = "isLocalBocked";
	public final String KEY_CONVERSATION_OTHERUSERID = "otherUserId";

	public final String KEY_AIRLINE_AIRLINECODE = "airlineCode";
	public final String KEY_AIRLINE_NAME = "name";
	public final String KEY_AIRLINE_PICTUREURL = "pictureURL";

	public final String KEY_AIRPORT_NAME = "name";
	public final String KEY_AIRPORT_AIRPORTCODE = "airportCode";

	public DatabaseHelper(Context context)
	{
		// Version 1 with empty onCreate and onUpgrade means the schema comes entirely from the
		// copied asset file.
		super(context, DB_NAME, null, 1);
		this.myContext = context;

		// The trailing slash lets DB_PATH + DB_NAME form the full file path used by check, copy,
		// delete and open.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		try {
			createDataBase();
		} catch (IOException e) {
			// An IOException here is only printed; a copy failure inside createDataBase surfaces
			// instead as an Error.
			e.printStackTrace();
		}
	}	

	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public void createDataBase() throws IOException
	{
		boolean dbExist = checkDataBase();
		if(!dbExist){
			// Makes the base helper create an empty database file at the target path, so the file
			// and its folder exist before the asset bytes are written over it.
			this.getReadableDatabase(); 
			try {
				copyDataBase();
				// Closes the handle opened by getReadableDatabase so it is not left open on the
				// overwritten file.
				close();
			} catch (IOException e) {
				e.printStackTrace();
				// Turns a copy failure into an unchecked Error, which the constructor's
				// IOException catch does not intercept.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(){
		SQLiteDatabase checkDB = null;
		try{
			String myPath = DB_PATH + DB_NAME;
			// Any SQLiteException, such as a missing or unreadable file, leaves checkDB null, so
			// the file counts as absent and a fresh copy follows.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}catch(SQLiteException e){
			//database does't exist yet.
		}
		if(checkDB != null){
			checkDB.close();
		}
		return checkDB != null;
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException
	{
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;
		//Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		//transfer bytes from the inputfile to the outputfile
		 
		if(myInput!=null && myOutput!=null){
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
			while ((length = myInput.read(buffer)) > 0){
				myOutput.write(buffer, 0, length);
			}
		}
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	private void deleteDataBase()
	{
		final File file = new File(DB_PATH + DB_NAME);
		// The result of delete is not checked; if the file remains, the following createDataBase
		// finds it and skips the copy.
		file.delete();
	}

	/**
	 * Replaces the stored database with a fresh copy of the asset, discarding rows written since
	 * the last copy.
	 */
	public void resetDataBase() throws IOException
	{
		deleteDataBase();
		createDataBase();
	}

	public void openDataBase() throws SQLException
	{
		String myPath = DB_PATH + DB_NAME;
		// Sets the handle that every insert and query method below uses; before this call they
		// find myDataBase null.
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close() 
	{
		// The null check lets close run even when openDataBase was never called.
		if(myDataBase != null)
			myDataBase.close();

		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}	

	// Inserts the conversation, or updates it when the id already exists
	public void addMessageConversation(String ConversationId, ContentValues values)
	{
		// Upsert by id: for id "7" with no matching row the values are inserted as given,
		// otherwise the row with id "7" takes the new values.
		Cursor cursor =myDataBase.rawQuery("SELECT id FROM Conversation where id=?", new String[]{String.valueOf(ConversationId)});
        if(cursor.getCount()==0)
        	myDataBase.insert(TB_CONVERSATION, null, values);
        else 
        	myDataBase.update(TB_CONVERSATION, values,
                    KEY_CONVERSATION_ID+"=?", new String[]{String.valueOf(ConversationId)});
        cursor.close();	
	}
	
	// Inserts the message, or updates it when the id already exists
	public void addMessage(String MessageId, ContentValues values)
	{ 
        // Same lookup-then-insert-or-update pattern as conversations, keyed on messageId.
        Cursor cursor =myDataBase.rawQuery("SELECT messageId FROM Messages where messageId=?", new String[]{String.valueOf(MessageId)});
        if(cursor.getCount()==0)
        	myDataBase.insert(TB_MESSAGE, null, values);
        else 
        	myDataBase.update(TB_MESSAGE, values,
                    KEY_MESSAGE_MESSAGEID+"=?", new String[]{String.valueOf(MessageId)});
        cursor.close();
	}
	
	public Cursor getMessage(String userId)
	{  
		// Returns every message row whose myId equals userId; the caller owns the cursor and must
		// close it.
		return myDataBase.rawQuery("SELECT * FROM Messages where myId=?", new String[]{String.valueOf(userId)});
	}
	public Cursor getConversation(String otherUserId, String userId)
	{  
		// Matches on both the other user's id and the local user's id, so only that pair's
		// conversation rows come back; the caller closes the cursor.
		return myDataBase.rawQuery("SELECT * FROM Conversation where otherUserId=? AND myid=?",
				new String[]{String.valueOf(otherUserId), String.valueOf(userId)});
	}
	
	public String getAirlineImageUrl(String airlineCode)
	{
		String imgUrl = "";
		
		Cursor cursor =myDataBase.rawQuery("SELECT pictureURL FROM "+TB_AIRLINE+" where airlineCode=?", new String[]{String.valueOf(airlineCode)});
        // Only the first matching row is read; with no match the empty string is returned rather
        // than null.
        if(cursor.getCount()>0)
        {
        	cursor.moveToFirst();
        	imgUrl = cursor.getString(cursor.getColumnIndex(KEY_AIRLINE_PICTUREURL));
        	cursor.close();
        } 
        else cursor.close();
		
		return imgUrl;
	}
	
	public String getAirlineName(String airlineCode)
	{
		String name = "";
		
		// Same pattern as the image lookup, reading the name column instead.
		Cursor cursor =myDataBase.rawQuery("SELECT name FROM "+TB_AIRLINE+" where airlineCode=?", new String[]{String.valueOf(airlineCode)});
        if(cursor.getCount()>0)
        {
        	cursor.moveToFirst();
        	name = cursor.getString(cursor.getColumnIndex(KEY_AIRLINE_NAME));
        	cursor.close();
        } 
        else cursor.close();
		
		return name;
	}
	
	public String getAirportName(String airportCode)
	{
		String name = "";
		
		// Queries the airport table by airportCode and returns an empty string when no row
		// matches.
		Cursor cursor =myDataBase.rawQuery("SELECT name FROM "+TB_AIRPORT+" where airportCode=?", new String[]{String.valueOf(airportCode)});
        if(cursor.getCount()>0)
        {
        	cursor.moveToFirst();
        	name = cursor.getString(cursor.getColumnIndex(KEY_AIRPORT_NAME));
        	cursor.close();
        } 
        else cursor.close();
		
		return name;
	}

}
