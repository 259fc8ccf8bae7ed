/*
 * Exposes the student table to other components through content URIs on one authority. The table
 * path runs ordinary query, insert, update and delete; the rawquery path lets the caller pass a
 * whole SQL statement as the selection argument. The provider shares the StudentDatabaseHelper
 * singleton. Query and insert ask the helper for a database on each call, while delete and update
 * use the connection held in the database field, which onCreate opens. Writes send change
 * notifications, and table queries register to receive them.
 */
package com.britera.sucworld.database;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SucContentProvider extends ContentProvider {
    public static final Companion companion = new Companion(null);

    /**
     * The authority path followed by the table name; insert appends each new row id to it.
     */
    private static final Uri contentUri;

    /**
     * Opened in onCreate and used by delete and update; the rawquery branch of delete closes and
     * replaces it.
     */
    private SQLiteDatabase database;

    private StudentDatabaseHelper dbHelper;

    private static final Uri rawQueryUri = Uri.parse("content://com.britera.sucworld.database.SucContentProvider/rawquery");

    /**
     * URIs not registered below match as NO_MATCH.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Reading the table name through StudentDatabaseHelper.Companion makes that class
        // initialize first, so the name is already set here.
        Uri parse = Uri.parse("content://com.britera.sucworld.database.SucContentProvider/" + StudentDatabaseHelper.Companion.getTableName());
        Intrinsics.checkNotNull(parse);
        contentUri = parse;
        // Code 1 is the table path and code 2 the rawquery path. Paths are matched exactly, so a
        // URI with a row id appended, like the one insert returns, matches neither.
        uriMatcher.addURI("com.britera.sucworld.database.SucContentProvider", StudentDatabaseHelper.Companion.getTableName(), 1);
        uriMatcher.addURI("com.britera.sucworld.database.SucContentProvider", "rawquery", 2);
    }

    public static final Uri getRawQueryUri() {
        return rawQueryUri;
    }

    public static final Uri getContentUri() {
        return contentUri;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");

        int delCount = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                SQLiteDatabase sQLiteDatabase = this.database;
                Intrinsics.checkNotNull(sQLiteDatabase);
                // A null selection deletes every row; the returned count is the number of rows
                // removed.
                delCount = sQLiteDatabase.delete(StudentDatabaseHelper.Companion.getTableName(), selection, selectionArgs);
                break;
            case 2:
                // Runs the caller's raw SQL statement, then closes and reopens the database
                if (database != null) {
                    Cursor rawCursor = database.rawQuery(selection, selectionArgs);
                    // A raw query's statement runs only when the cursor is first moved, so this
                    // call is what executes it; any rows it yields are discarded, and delCount
                    // stays 0.
                    rawCursor.moveToFirst();
                    rawCursor.close();
                }
                if (database != null) {
                    database.close();
                    // dbHelper was set in onCreate; this fresh connection is what the next delete
                    // or update uses.
                    database = dbHelper.getWritableDatabase();
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        // Observers of the given URI are notified even when no row changed.
        context.getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    @Override
    public String getType(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        StudentDatabaseHelper helper = dbHelper;
        Intrinsics.checkNotNull(helper);
        SQLiteDatabase sQLiteDatabase = helper.getWritableDatabase();
        long rowID = 0;
        Uri insertUri = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                rowID = sQLiteDatabase.insert(StudentDatabaseHelper.Companion.getTableName(), null, contentValues);
                // SQLiteDatabase.insert returns -1 on failure, so only a positive id produces a
                // URI (id 7 gives the table URI ending in /7). Failures and other URIs return null
                // without throwing.
                if (rowID > 0) {
                    insertUri = ContentUris.withAppendedId(contentUri, rowID);
                    Context context = getContext();
                    Intrinsics.checkNotNull(context);
                    ContentResolver contentResolver = context.getContentResolver();
                    Intrinsics.checkNotNull(insertUri);
                    contentResolver.notifyChange(insertUri, null);
                }
                break;
        }
        return insertUri;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        StudentDatabaseHelper.Companion companion = StudentDatabaseHelper.Companion;
        dbHelper = companion.getInstance(context);
        Intrinsics.checkNotNull(dbHelper);
        database = dbHelper.getWritableDatabase();
        // The first open creates the table through the helper's onCreate; false is returned only
        // when no database was obtained.
        return database != null;
    }

    @Override
    @SuppressLint("Recycle")
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        StudentDatabaseHelper helper = dbHelper;
        Intrinsics.checkNotNull(helper);
        SQLiteDatabase sqLiteDatabaseOfHelper = helper.getReadableDatabase();
        Cursor cursor;
        switch (uriMatcher.match(uri)) {
            case 1:
                cursor = sqLiteDatabaseOfHelper.query(StudentDatabaseHelper.Companion.getTableName(),
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                Context context = getContext();
                Intrinsics.checkNotNull(context);
                // The cursor is registered for changes notified at the table URI.
                cursor.setNotificationUri(context.getContentResolver(), contentUri);
                break;
            case 2:
                // Projection and sortOrder are ignored, and the selection is run as a complete SQL
                // statement. The caller must close the returned cursor.
                cursor = sqLiteDatabaseOfHelper.rawQuery(selection, selectionArgs);
                break;
            default:
                throw new SQLException("Failed to get row info from  " + uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");

        int updateCount = 0;

        // Only the table URI updates. Any other URI returns 0 without an error, unlike delete, yet
        // still sends a change notification.
        switch (uriMatcher.match(uri)) {
            case 1:
                SQLiteDatabase sQLiteDatabase = this.database;
                Intrinsics.checkNotNull(sQLiteDatabase);
                updateCount = sQLiteDatabase.update(StudentDatabaseHelper.Companion.getTableName(), contentValues, selection, selectionArgs);
                break;
        }
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        context.getContentResolver().notifyChange(uri, null);
        return updateCount;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Uri getRawQueryUri() {
            return SucContentProvider.getRawQueryUri();
        }

        public final Uri getContentUri() {
            return SucContentProvider.getContentUri();
        }
    }
}
