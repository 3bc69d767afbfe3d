package com.aviary.android.feather.library.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the Aviary SDK's (not served here) store of hi-res sessions: SQLite tables of
 * sessions and of the editing actions recorded in each. content://PACKAGE.FeatherContentProvider/
 * sessions/NAME and .../actions/NAME address one session's row and its actions; deleting a session
 * deletes its actions too.
 */
public class FeatherContentProvider extends ContentProvider {
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "feather_sessions.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE sessions (_id INTEGER PRIMARY KEY AUTOINCREMENT, session TEXT UNIQUE, ctime INTEGER, file_name TEXT)");
				db.execSQL("CREATE TABLE actions (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, ctime INTEGER, actions TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The table the Uri names and the session it names: only the two tables are accepted. */
	private static List<String> path(Uri uri) {
		List<String> path = uri.getPathSegments();
		if (path.size() != 2 || !(path.get(0).equals("sessions") || path.get(0).equals("actions"))) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return path;
	}

	private static String sessionColumn(String table) {
		return table.equals("sessions") ? "session" : "session_id";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = path(uri);
		return helper.getReadableDatabase().query(path.get(0), projection, sessionColumn(path.get(0)) + " = ?",
				new String[] { path.get(1) }, null, null, "_id");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<String> path = path(uri);
		values.put(sessionColumn(path.get(0)), path.get(1));
		helper.getWritableDatabase().insertOrThrow(path.get(0), null, values);
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> path = path(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] session = { path.get(1) };
		int count = db.delete("actions", "session_id = ?", session);
		if (path.get(0).equals("sessions")) {
			count += db.delete("sessions", "session = ?", session);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Sessions are not updated");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static Uri getContentUri(Context context, String table, String session) {
		return Uri.parse("content://" + context.getPackageName() + ".FeatherContentProvider/" + table + "/"
				+ Uri.encode(session));
	}

	public static final class SessionsDbColumns {

		public static Uri getContentUri(Context context, String session) {
			return FeatherContentProvider.getContentUri(context, "sessions", session);
		}

		public static final class Session {
			public long id;
			public String session;
			public long ctime;
			public String file_name;

			/** The session of the cursor's first row, or null when it has none. */
			public static Session Create(Cursor cursor) {
				if (!cursor.moveToFirst()) {
					return null;
				}
				Session result = new Session();
				result.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				result.session = cursor.getString(cursor.getColumnIndexOrThrow("session"));
				result.ctime = cursor.getLong(cursor.getColumnIndexOrThrow("ctime"));
				result.file_name = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
				return result;
			}
		}
	}

	public static final class ActionsDbColumns {

		public static Uri getContentUri(Context context, String session) {
			return FeatherContentProvider.getContentUri(context, "actions", session);
		}

		public static final class Action {
			public long id;
			public String session_id;
			public long ctime;
			private String actions;

			public String getActions() {
				return actions;
			}

			/** The action of the cursor's current row. */
			public static Action Create(Cursor cursor) {
				Action result = new Action();
				result.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				result.session_id = cursor.getString(cursor.getColumnIndexOrThrow("session_id"));
				result.ctime = cursor.getLong(cursor.getColumnIndexOrThrow("ctime"));
				result.actions = cursor.getString(cursor.getColumnIndexOrThrow("actions"));
				return result;
			}
		}
	}
}
