/*
 * Serves one image file, suc.jpg in the app's private files directory, as a file descriptor for
 * any requested URI. onCreate makes sure the file exists, even if empty, so that openFile finds
 * it. getType reports a JPEG MIME type when the URI string ends in a listed extension. Delete,
 * insert, query and update all throw.
 */
package com.britera.sucworld.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.britera.sucworld.utils.DebugLog;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Set;

public final class SucFileContentProvider extends ContentProvider {
    /**
     * Suffix lookup used by getType. Matching is case-sensitive, so a URI ending in .jpg gets
     * image/jpeg while one ending in .JPG gets null.
     */
    private static final HashMap<String, String> mimeTypeMap = new HashMap<>();

    static {
        mimeTypeMap.put(".jpg", "image/jpeg");
        mimeTypeMap.put(".jpeg", "image/jpeg");
    }

    private static String authority = "content://com.britera.sucworld/";

    /**
     * Assigned in the static block at the end of the class; class initialization completes before
     * onCreate can read it.
     */
    private static final Uri baseUri;

    private final RuntimeException unsupportedOperation() {
        return new RuntimeException("Operation not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        throw unsupportedOperation();
    }

    @Override
    public String getType(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        String uriString = uri.toString();
        Intrinsics.checkNotNullExpressionValue(uriString, "uri.toString()");
        Set<String> extensions = mimeTypeMap.keySet();
        for (String extension : extensions) {
            Intrinsics.checkNotNullExpressionValue(extension, "extension");
            if (StringsKt.endsWith(uriString, extension, false)) {
                return mimeTypeMap.get(extension);
            }
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        throw unsupportedOperation();
    }

    @Override
    public boolean onCreate() {
        boolean result = false;
        try {
            Context context = getContext();
            Intrinsics.checkNotNull(context);
            File filesDir = context.getFilesDir();
            File imageFile = new File(filesDir, "suc.jpg");
            if (!imageFile.exists()){
                // Creates an empty file so that openFile does not throw before an image has been
                // written.
                imageFile.createNewFile();
            }
            Context context1 = getContext();
            Intrinsics.checkNotNull(context1);
            context1.getContentResolver().notifyChange(baseUri, null);
            result = true;
        } catch (Exception e) {
            // Any failure, such as an I/O error while creating the file, is logged and makes
            // onCreate return false.
            DebugLog.logDebug("SucFileContentProvider Exception",e.getMessage());
        }
        return result;
    }

    // Serves the single stored image whatever path is requested
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(mode, "mode");

        Context context = getContext();
        Intrinsics.checkNotNull(context);
        File filesDir = context.getFilesDir();
        File imageFile = new File(filesDir, "suc.jpg");

        if (!imageFile.exists()) {
            throw new FileNotFoundException(uri.getPath());
        }

        // Always opens for both reading and writing, whatever mode the caller asked for; the URI
        // is used only in the not-found message.
        return ParcelFileDescriptor.open(imageFile, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Intrinsics.checkNotNullParameter(uri, "url");
        throw unsupportedOperation();
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,
                      String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        throw unsupportedOperation();
    }

    static {
        baseUri = Uri.parse("content://com.britera.sucworld/");
    }

}
