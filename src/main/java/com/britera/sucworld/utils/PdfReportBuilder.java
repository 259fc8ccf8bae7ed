/*
 * Builds a PDF report by measuring Android views and drawing them onto 612 by 792 point pages of a
 * PdfDocument, then saves it to a file and can open it in a viewer. A vertical cursor, cursorY,
 * marks where the next view goes. Each add method draws at the cursor and moves it down, and
 * ensureSpace starts a new page when too little room is left. Call init first, then the add
 * methods, then savePdf, which closes the document, and openPdf may follow.
 */
package com.britera.sucworld.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class PdfReportBuilder {

    private PdfDocument document;
    private PdfDocument.Page currentPage;
    private Canvas canvas;
    private Paint paint;
    private float cursorY;
    private int pageHeight = 792;
    private int pageNumber = 1;
    private File file;
    /**
     * Margin in points; 2.5 times it, or 125, is the least room that ensureSpace and advanceY
     * require.
     */
    private int margin = 50;

    private Activity activity;

    private String folderName;

    private PdfReportBuilder(Activity activity, String folderName, String fileName) {
        this.activity = activity;
        this.folderName = folderName;
    }

    /**
     * Measures and lays out the view at exactly the target rectangle's size, then draws it with
     * the canvas shifted to the rectangle's top-left corner. save and restore undo the shift
     * before the next view is drawn.
     */
    private void drawView(View view, Rect into) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(into.width(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(into.height(), View.MeasureSpec.EXACTLY);

        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, into.width(), into.height());

        canvas.save();
        canvas.translate(into.left, into.top);
        view.draw(canvas);
        canvas.restore();
    }

    public static PdfReportBuilder create(Activity activity, String folderName, String fileName) {
        return new PdfReportBuilder(activity, folderName, fileName);
    }

    /**
     * Returns null below KitKat, where PdfDocument is not available, or if building the page info
     * throws.
     */
    private PdfDocument.PageInfo createPageInfo(int pageNumber) {
        PdfDocument.PageInfo pageInfo = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                pageInfo =
                        new PdfDocument.PageInfo.Builder(612, pageHeight, pageNumber).create();
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return pageInfo;
    }

    /**
     * Finishes the current page before starting the next, because PdfDocument allows only one open
     * page. If anything fails, the error is logged and the old page and canvas stay in use.
     */
    private void startNewPage(int newPageNumber) {
        try {
            document.finishPage(currentPage);
            PdfDocument.PageInfo pageInfo = createPageInfo(newPageNumber);
            currentPage = document.startPage(pageInfo);
            canvas = currentPage.getCanvas();
        } catch (Exception e) {
            DebugLog.logDebug("newPage error", e.getMessage());
        }
    }

    public void addHeader(View headerView) {
        // The rectangle's bottom is a fixed 80, so the header is 80 minus cursorY tall, which is
        // 80 when cursorY is 0 as on a fresh builder.
        Rect into = new Rect(0, (int) cursorY, canvas.getWidth(), 80);
        drawView(headerView, into);
        // The cursor is set rather than advanced: with a height of 80 it becomes 80 + 10 = 90.
        cursorY = headerView.getHeight() + 10;
    }

    public void addDivider(View divider) {
        int dividerHeight = 2;

        // Laid out 2 points tall, so getHeight() returns 2 and the cursor moves down 2 points.
        Rect into = new Rect(0, (int) cursorY, canvas.getWidth(), (int) cursorY + dividerHeight);
        drawView(divider, into);
        cursorY = cursorY + divider.getHeight();
    }

    public void addParagraph(View paragraph) {
        // Laid out 100 points tall from x 10 to the page width, so the cursor moves 100 + 10 =
        // 110.
        Rect into = new Rect(10, (int) cursorY, canvas.getWidth(), (int) cursorY + 100);
        drawView(paragraph, into);
        cursorY = cursorY + paragraph.getHeight() + 10;
    }

    public void addSpacedView(View titleView, int height) {
        // The caller's height sets the layout, so a height of 30 moves the cursor 30 + 10 = 40.
        Rect into = new Rect(10, (int) cursorY, canvas.getWidth(), (int) cursorY + height);
        drawView(titleView, into);
        cursorY = cursorY + titleView.getHeight() + 10;
    }

    public void addRow(View paragraph) {
        // A fixed 40-point row, so the cursor moves 50.
        Rect into = new Rect(10, (int) cursorY, canvas.getWidth(), (int) cursorY + 40);
        drawView(paragraph, into);
        cursorY = cursorY + paragraph.getHeight() + 10;
    }

    public void addFooter(View footer) {
        // Checks for room first, so an 80-point footer moves to a new page when fewer than 125
        // points remain.
        ensureSpace();
        int footerHeight = 80;
        Rect into = new Rect(10, (int) cursorY, canvas.getWidth(), (int) cursorY + footerHeight);
        drawView(footer, into);
        cursorY = cursorY + footer.getHeight();
    }

    public void addTitle(View row) {
        // Titles are 20 points tall with no gap after them, and ensureSpace may start a new page
        // first.
        ensureSpace();
        int rowHeight = 20;
        Rect into =
                new Rect(0, (int) cursorY, canvas.getWidth(), (int) cursorY + rowHeight);
        drawView(row, into);
        cursorY = cursorY + row.getHeight();
    }

    public void advanceY(int y) {
        // Moves the cursor only while more than 125 points remain: at cursorY 700 only 92 remain,
        // so nothing moves.
        if (pageHeight - cursorY > margin * 2.5) cursorY = cursorY + y;
    }

    public void ensureSpace() {
        float spaceLeft = pageHeight - cursorY;
        // At cursorY 680, 112 points remain, which is under 125, so a new page begins and the
        // cursor resets to 50 - 10 = 40.
        if (spaceLeft < margin * 2.5) {
            startNewPage(++pageNumber);
            cursorY = margin;
            cursorY = cursorY - 10.0f;
        }
    }

    public File getFile() {
        return file;
    }

    public void init(File file) {

        // mkdirs also returns false when the folder already exists, so a false result is only
        // logged.
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        boolean success = folder.mkdirs();
        DebugLog.logInfo("Directory created ", String.valueOf(success));

        this.file = file;

        document = new PdfDocument();
        PdfDocument.PageInfo pageInfo = createPageInfo(pageNumber);
        currentPage = document.startPage(pageInfo);

        canvas = currentPage.getCanvas();

        paint = new Paint();
        paint.setTextSize(25);
        paint.setColor(Color.BLACK);
    }

    public void openPdf(File file) {
        Uri path = Uri.fromFile(file);
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Up to Marshmallow a file Uri is passed directly. Later versions get a content Uri from
        // FileProvider with read permission granted, since sharing a file Uri with another app
        // throws from Nougat on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            pdfIntent.setDataAndType(path, "application/pdf");

        } else {
            Uri photoURI = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider", file);
            pdfIntent.setDataAndType(photoURI, "application/pdf");
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        try {
            activity.startActivity(pdfIntent);
        } catch (ActivityNotFoundException e) {
            // When no app can view PDFs, the failure is only logged.
            DebugLog.logInfo("ActivityNotFoundException", e.getMessage());
        }
    }

    public void savePdf() {
        try {
            // Finishes the last open page, because writeTo requires that no page is open.
            document.finishPage(currentPage);
            FileOutputStream fos = new FileOutputStream(file);
            document.writeTo(fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            DebugLog.logInfo("PDF Saving Exception ", e.getMessage());
        } finally {
            // The document is closed even when writing fails, so the builder can't be used again
            // after savePdf.
            document.close();
        }
    }
}
