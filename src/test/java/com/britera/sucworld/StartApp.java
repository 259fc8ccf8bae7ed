package com.britera.sucworld;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.testing.AppDriver;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The start: runs the app under Robolectric against the server stand-in. Not part of the test
 * suite; run it as the README says, with -Dstub.data=FOLDER. It launches the manifest's launcher
 * activity, follows each activity that a screen starts, prints each screen's visible texts and
 * writes a PNG of it to target/screens. Where nothing starts a new screen, it takes the next line
 * of FOLDER/start.steps, as a person would act: {@code type ID TEXT}, {@code click ID},
 * {@code item ID POSITION} (a list's item), {@code wait SECONDS}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final File screens = new File("target/screens");
    private int shown;

    @Test
    public void start() throws Exception {
        String folder = System.getProperty("stub.data", "");
        File data = new File(folder.isEmpty() ? "stubs/data/demo" : folder).getAbsoluteFile();
        StubServer server = StubServer.start(data, 0);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("base_url", server.baseUrl()).commit();
        File stepsFile = new File(data, "start.steps");
        List<String> steps = stepsFile.isFile() ? Files.readAllLines(stepsFile.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
        screens.mkdirs();
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity current = AppDriver.open(launcher, launch);
            show(current);
            int step = 0;
            for (int round = 0; round < 100; round++) {
                AppDriver.wait(Duration.ofSeconds(2));
                Activity next = AppDriver.follow();
                if (next != null) {
                    current = next;
                    show(current);
                } else if (step < steps.size()) {
                    String line = steps.get(step++).trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        System.out.println("-- " + line);
                        act(current, line);
                        show(current);
                    }
                } else {
                    break;
                }
            }
        } finally {
            server.stop();
        }
    }

    private void act(Activity activity, String line) {
        String[] words = line.split("\\s+", 3);
        if (words[0].equals("wait")) {
            AppDriver.wait(Duration.ofSeconds(Long.parseLong(words[1])));
            return;
        }
        int id = activity.getResources().getIdentifier(words[1], "id", activity.getPackageName());
        View view = activity.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("no view " + words[1] + " on " + activity.getClass().getSimpleName());
        }
        switch (words[0]) {
            case "type":
                ((EditText) view).setText(words.length > 2 ? words[2] : "");
                break;
            case "click":
                view.performClick();
                break;
            case "item":
                int position = Integer.parseInt(words[2]);
                if (view instanceof RecyclerView) {
                    // a touch, as a finger gives it, so that item touch listeners see it too
                    View item = ((RecyclerView) view).findViewHolderForAdapterPosition(position).itemView;
                    int[] at = new int[2];
                    item.getLocationInWindow(at);
                    float x = at[0] + item.getWidth() / 2f;
                    float y = at[1] + item.getHeight() / 2f;
                    long time = android.os.SystemClock.uptimeMillis();
                    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
                        activity.getWindow().getDecorView().dispatchTouchEvent(event);
                        event.recycle();
                    }
                } else {
                    AdapterView<?> list = (AdapterView<?>) view;
                    list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        AppDriver.settle();
    }

    private void show(Activity activity) throws Exception {
        String name = String.format("%02d-%s", ++shown, activity.getClass().getSimpleName());
        System.out.println("== " + name);
        for (String text : AppDriver.texts(activity)) {
            System.out.println("   " + text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> texts = new ArrayList<>();
            AppDriver.collect(dialog.getWindow().getDecorView(), texts);
            System.out.println("   dialog: " + texts);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
