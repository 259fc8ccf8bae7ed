package com.britera.sucworld.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.britera.sucworld.utils.DebugLog;

import g.a0.g_2;
import g.w.b.f_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Set;

public final class SucFileContentProvider extends ContentProvider {
    private static final HashMap<String, String> mimeTypeMap = new HashMap<>();

    static {
        mimeTypeMap.put(".jpg", "image/jpeg");
        mimeTypeMap.put(".jpeg", "image/jpeg");
    }

    private static String authority = "content://com.britera.sucworld/";

    private static final Uri baseUri;

    private final RuntimeException unsupportedOperation() {
        RuntimeException unsup = new RuntimeException("Operation not supported");
        return unsup;
    }

    @Override
    public int delete(Uri uri, String str, String[] strArr) {
        f_2.e(uri, "uri");
        throw unsupportedOperation();
    }

    @Override
    public String getType(Uri uri) {
        f_2.e(uri, "uri");
        String uriString = uri.toString();
        f_2.d(uriString, "uri.toString()");
        Set<String> extensions = mimeTypeMap.keySet();
        for (String extension : extensions) {
            f_2.d(extension, "extension");
            if (g_2.j(uriString, extension, false, 2, null)) {
                return mimeTypeMap.get(extension);
            }
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        f_2.e(uri, "uri");
        throw unsupportedOperation();
    }

    @Override
    public boolean onCreate() {
        boolean result = false;
        try {
            Context context = getContext();
            f_2.c(context);
            File file = context.getFilesDir();
            File file1 = new File(file, "suc.jpg");
            if (!file1.exists()){
                file1.createNewFile();
            }
            Context context1 = getContext();
            f_2.c(context1);
            context1.getContentResolver().notifyChange(baseUri, null);
            result = true;
        } catch (Exception e) {
            DebugLog.logDebug("SucFileContentProvider Exception",e.getMessage());
        }
        return result;
    }

    // Serves the single stored image whatever path is requested
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        f_2.e(uri, "uri");
        f_2.e(mode, "mode");

        Context context = getContext();
        f_2.c(context);
        File file = context.getFilesDir();
        File file1 = new File(file, "suc.jpg");

        if (!file1.exists()) {
            throw new FileNotFoundException(uri.getPath());
        }

        return ParcelFileDescriptor.open(file1, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String str,
                        String[] selectionArgs, String str2) {
        f_2.e(uri, "url");
        throw unsupportedOperation();
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String str,
                      String[] strArr) {
        f_2.e(uri, "uri");
        throw unsupportedOperation();
    }

    static {
        Uri parse = Uri.parse("content://com.britera.sucworld/");
        baseUri = parse;
    }

}
