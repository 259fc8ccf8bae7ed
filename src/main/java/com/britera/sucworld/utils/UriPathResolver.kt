package com.britera.sucworld.utils

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.io.copyTo
import kotlin.io.use

/**
 * Resolves a Uri to a local filesystem path (or a cached copy), handling
 * file://, content://, MediaStore, document URIs, etc.
 */
object UriPathResolver {

    /**
     * Both streams are closed by use once the copy ends, including when the copy throws.
     */
    private fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
        inputStream.use { input ->
            outputStream.use { output ->
                input.copyTo(output)
            }
        }
        outputStream.flush()
    }

    /**
     * Copies the content behind uri into a new file in the cache directory and returns its path.
     * Returns null when the provider gives no stream, when an IOException occurs, or when closing
     * the output fails, because the file may then be incomplete.
     */
    private fun copyToCacheFile(context: Context, uri: Uri?): String? {
        var out: OutputStream? = null
        var outF: File? = null
        var requiredResult = false
        var inputStream: InputStream? = null
        try {
            // A null uri throws NullPointerException here, and the IOException handler below does
            // not catch it.
            inputStream = context.contentResolver.openInputStream(uri!!)
            outF = File.createTempFile("image_picker", "jpg", context.cacheDir)
            out = FileOutputStream(outF)

            if (inputStream != null) {
                copyStream(inputStream, out)
                requiredResult = true
            }
        } catch (ex: IOException) {
            // Clearing outF makes the return below yield null after a failed copy.
            outF = null
        } finally {
            try {
                inputStream?.close()
            } catch (ex: IOException) {
                // a failed close of the source does not affect the copied file
            }
            try {
                out?.close()
            } catch (ex: IOException) {
                // If closing the output stream fails, we cannot be sure that the
                // target file was written in full. Flushing the stream merely moves
                // the bytes into the OS, not necessarily to the file.
                requiredResult = false
            }
        }

        return if (requiredResult && outF != null) {
            outF.path
        } else null
    }

    /**
     * Returns the "_data" value of the first row matching selection. Returns null when the query
     * yields no cursor or no rows. getColumnIndexOrThrow throws IllegalArgumentException if the
     * provider does not expose the column.
     */
    private fun getDataColumn(
        context: Context,
        uri: Uri?,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)
        try {
            cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(index)
            }
        } finally {
            // This also runs on the early return, so the cursor is closed on every path.
            cursor?.close()
        }
        return null
    }

    @SuppressLint("NewApi")
    private fun resolvePath(context: Context, uri: Uri?): String? {

        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            when {
                // ExternalStorageProvider
                isExternalStorageDocument(uri) -> {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // The id is split at the colon, so "primary:Pictures/a.jpg" gives "primary"
                    // and "Pictures/a.jpg", and the result is "<external storage
                    // dir>/Pictures/a.jpg". Other volumes fall through to null, so getPath copies
                    // the content instead.
                    val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val type = split[0]

                    if ("primary".equals(type, ignoreCase = true)) {
                        return "${Environment.getExternalStorageDirectory()}/${split[1]}"
                    }
                }
                // DownloadsProvider
                isDownloadsDocument(uri) -> {
                    val id = DocumentsContract.getDocumentId(uri)
                    // A "raw:" id already holds a path: "raw:/x/y.pdf" yields "/x/y.pdf".
                    if (id.startsWith("raw:")) {
                        return id.replace("raw:", "")
                    }
                    // From Android O the document uri is queried as it is. Earlier versions parse
                    // the id as a long, which throws NumberFormatException if it is not numeric,
                    // and append it to the public downloads uri.
                    val contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        uri
                    } else {
                        ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            java.lang.Long.valueOf(id)
                        )
                    }
                    return getDataColumn(context, contentUri, null, null)
                }
                // MediaProvider
                isMediaDocument(uri) -> {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val type = split[0]

                    val contentUri = when (type) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> return null
                    }

                    // The part after the colon is the row id, so "image:42" selects _id 42 in the
                    // images table.
                    return getDataColumn(context, contentUri, "_id=?", arrayOf(split[1]))
                }
            }
        } else {
            // MediaStore (and general)
            if ("content".equals(uri?.scheme!!, ignoreCase = true)) {
                // Google Photos uris return their last path segment directly, with no query. Other
                // content uris are looked up through the _data column.
                return if (isGooglePhotosUri(uri)) uri.lastPathSegment else getDataColumn(context, uri, null, null)
            } else if ("file".equals(uri.scheme!!, ignoreCase = true)) {
                // A file uri already carries the path.
                return uri.path
            }
        }
        return null
    }

    /**
     * Returns the filesystem path of the uri; when none can be resolved, the
     * content is copied to a file in the cache directory and that file's path
     * is returned instead.
     */
    fun getPath(context: Context, uri: Uri?): String? {
        // Resolution is tried first, and copying happens only when it yields null, so a resolved
        // path is never a cache copy.
        return resolvePath(context, uri) ?: copyToCacheFile(context, uri)
    }

    /**
     * @param uri The Uri to check.
     * *
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    private fun isExternalStorageDocument(uri: Uri?): Boolean {
        return "com.android.externalstorage.documents" == uri?.authority
    }

    /**
     * @param uri The Uri to check.
     * *
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private fun isDownloadsDocument(uri: Uri?): Boolean {
        return "com.android.providers.downloads.documents" == uri?.authority
    }

    /**
     * @param uri The Uri to check.
     * *
     * @return Whether the Uri authority is MediaProvider.
     */
    private fun isMediaDocument(uri: Uri?): Boolean {
        return "com.android.providers.media.documents" == uri?.authority
    }

    /**
     * @param uri The Uri to check.
     * *
     * @return Whether the Uri authority is Google Photos.
     */
    private fun isGooglePhotosUri(uri: Uri?): Boolean {
        return "com.google.android.apps.photos.content" == uri?.authority
    }
}
