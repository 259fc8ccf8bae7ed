/*
 * Groups stateless Android helpers for permissions, the soft keyboard, images, external-storage
 * files, media content URIs, URLs, a short sound and text. Nothing is kept between calls, so the
 * functions can run in any order. The image helpers share a private extension that turns a bitmap
 * into quality-100 JPEG bytes. The sound helper hands its player to PlayerReleaseListener, which
 * frees it when playback ends.
 */
package com.britera.sucworld.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil

import com.britera.sucworld.R

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Calendar

object AndroidUtils {


    /**
     * Checks the CAMERA runtime permission; a null context throws at the !! before any check runs.
     */
    fun hasCameraPermission(context: Context?): Boolean {
        val permission = ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA)
        return permission == PackageManager.PERMISSION_GRANTED

    }

    fun hasStoragePermission(context: Context?): Boolean {
        val permission = ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE)
        return permission == PackageManager.PERMISSION_GRANTED
    }

    fun hideKeyboard(context: Context?, view: View?) {
        // For a null context the safe call yields null, and the non-null cast then throws, so a
        // context must be passed.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Sends the decoded image through JPEG at quality 100, so any transparency is lost. An
     * empty or null path, or a file that doesn't decode, returns null.
     */
    fun reencodeBitmap(imagePath: String?): Bitmap? {
        if (TextUtils.isEmpty(imagePath)) {
            return null
        }

        val bitmap = BitmapFactory.decodeFile(imagePath) ?: return null

        val bos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        val array = bos.toByteArray()

        // Reconstruct
        val stream = ByteArrayInputStream(array)
        return BitmapFactory.decodeStream(stream)
    }

    fun createTimestampedFile(fileName: String?): File {
        val lCalendar = Calendar.getInstance()
        // Prefixing the current millis keeps repeated names apart: 1700000000000 and "a.jpg" give
        // "1700000000000_a.jpg", and a null name gives the suffix "null".
        val lFileName = lCalendar.timeInMillis.toString() + "_" + fileName
        val appDirectory = File(Environment.getExternalStorageDirectory(), "Acme")

        if (!appDirectory.exists())
            appDirectory.mkdirs()

        val file = File(appDirectory, lFileName)

        // A file already there with the same name is deleted, so createNewFile starts an empty
        // file; an IOException from createNewFile reaches the caller.
        if (file.exists()) {
            file.delete()
        }

        file.createNewFile()
        return file
    }

    fun encodeScaledImageBase64(imagePath: String?): String? {
        try {
            if (!TextUtils.isEmpty(imagePath)) {
                val bitmapOptions = BitmapFactory.Options()
                val bitmap = BitmapFactory.decodeFile(imagePath, bitmapOptions)

                if (bitmap != null) {
                    // Both sides shrink to 30 percent and toInt truncates, so 1000x750 becomes
                    // 300x225 and 5x5 becomes 1x1.
                    val scaledBitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * 0.3).toInt(), (bitmap.height * 0.3).toInt(), true)
                    return Base64.encodeToString(scaledBitmap.toJpegBytes(), Base64.DEFAULT)
                }
            }
        } catch (e: FileNotFoundException) {
            DebugLog.logDebug("FileNotFoundException", e.message)
        } catch (e: IOException) {
            DebugLog.logDebug("IOException", e.message)
        }

        return null
    }

    /**
     * Compresses at quality 100 into memory, the same steps reencodeBitmap performs inline.
     */
    private fun Bitmap.toJpegBytes(): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * Resolves a document-style content URI in two queries. The first reads column 0 of the URI's
     * row and keeps the text after the first separator string as a media id. The second looks that
     * id up in the external images table and returns its DATA column. An empty string returns
     * null. Any exception, such as a bad URI or an empty row set, is logged and also yields null.
     */
    @SuppressLint("Recycle")
    fun getPathFromUri(context: Context, imageUri: String?): String? {
        var path: String? = null
        try {
            if (!TextUtils.isEmpty(imageUri)) {
                val uri = Uri.parse(imageUri)
                val cursor = context.contentResolver.query(uri, null, null, null, null)
                if (cursor != null) {
                    val id = try {
                        cursor.moveToFirst()
                        val documentId = cursor.getString(0)
                        val separator = context.getString(R.string.colon)
                        // When the separator is absent, indexOf gives -1, so lastIndex is 0 and
                        // the whole document id becomes the media id.
                        val lastIndex = documentId.indexOf(separator) + 1
                        documentId.substring(lastIndex)
                    } finally {
                        cursor.close()
                    }

                    val cursor2 = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", arrayOf(id), null)
                    try {
                        if (cursor2 != null && cursor2.moveToFirst()) {
                            path = cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                        }
                    } finally {
                        cursor2?.close()
                    }
                }
            }
        } catch (e: Exception) {
            DebugLog.logDebug("Exception Path", e.message)
        }

        DebugLog.logInfo("Path", path)
        return path
    }

    fun isValidUrl(url: String?): Boolean {
        return URLUtil.isValidUrl(url)
    }

    fun openUrl(context: Context, url: String?) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun playTickSound(context: Context) {
        val player: MediaPlayer = MediaPlayer.create(context, R.raw.tick)

        // The listener resets and releases this player when the sound ends, so no reference has to
        // be kept here.
        player.setOnCompletionListener(PlayerReleaseListener(player))
        player.start()   //  starts Sound
    }

    fun replaceText(source: String?, textToReplace: String?, replaceConstant: String): String? {
        // Every occurrence of replaceConstant becomes textToReplace: replaceText("Total: {n}",
        // "5", "{n}") gives "Total: 5". A null source returns null, while a null textToReplace
        // with a non-null source throws at the !!.
        return source?.replace(replaceConstant, textToReplace!!)
    }

    fun appendRequiredMark(text: String): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        builder.append(text)
        // For "Name", start is 4 and end is 6, so only the space and asterisk turn red; the
        // exclusive bounds keep text later inserted at either edge uncolored.
        val start = builder.length
        builder.append(" *")
        val end = builder.length
        builder.setSpan(ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }
}
