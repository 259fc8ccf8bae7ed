package com.britera.sucworld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.services.SendUniqueCodeService;
import com.britera.sucworld.testing.AppDriver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The start: runs the app under Robolectric against the server stand-in. Not part of the test
 * suite; run it as the README says, with -Dstub.data=FOLDER. It launches the manifest's launcher
 * activity, follows each activity that a screen starts (a screen that binds the app's bound
 * service gets its binder, as Android gives it), prints each screen's visible texts and
 * writes a PNG of it (with its open dialogs) to target/screens. Where nothing starts a new screen,
 * it takes the next line of FOLDER/start.steps, as a person would act:
 * <ul>
 * <li>{@code type ID TEXT}, {@code click ID};</li>
 * <li>{@code item ID POSITION}: a list's item (ListView, GridView or RecyclerView), the list
 * scrolled to it first;</li>
 * <li>{@code choose ID POSITION}: a spinner's item, as a person picks it from its drop-down;</li>
 * <li>{@code sign ID}: a finger's stroke across a signature pad;</li>
 * <li>{@code scan TEXT}: on the scanner screen that the app opened, the camera's part: the screen
 * closes and hands TEXT to the screen that asked (RESULT_OK, SCAN_RESULT), as zxing's does;</li>
 * <li>{@code button positive|negative|neutral}: a button of the open alert;</li>
 * <li>{@code allow}: Allow on the system's dialog for the permissions that the screen asked for last;</li>
 * <li>{@code photo}: the camera's picture for the screen's pending camera request, a plain colour
 * written where the screen asked (the camera can't run here; a camera app is registered so that
 * the request is made);</li>
 * <li>{@code back}: the back key, which closes the open dialog, else leaves the screen for the one
 * below;</li>
 * <li>{@code wait SECONDS}.</li>
 * </ul>
 * While a dialog of the screen is open, a step acts on the topmost one (a person reaches nothing
 * under it), else on the screen. A view acted on must be shown and neither 0 px wide nor high.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final File screens = new File("target/screens");
    private final List<Activity> opened = new ArrayList<>();
    private int shown;

    @Test
    public void start() throws Exception {
        String folder = System.getProperty("stub.data", "");
        File data = new File(folder.isEmpty() ? "stubs/data/demo" : folder).getAbsoluteFile();
        StubServer server = StubServer.start(data, 0);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("base_url", server.baseUrl()).commit();
        // Android's part: a screen that binds the app's bound service gets the service's binder
        shadowOf((Application) context).setComponentNameAndServiceForBindService(new ComponentName(context, SendUniqueCodeService.class),
                Robolectric.setupService(SendUniqueCodeService.class).onBind(new Intent()));
        // a device's mounted storage and camera app, so that a screen's camera request is made
        // with a file to write to; `photo` answers it
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, capture);
        File stepsFile = new File(data, "start.steps");
        List<String> steps = stepsFile.isFile() ? Files.readAllLines(stepsFile.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
        screens.mkdirs();
        // this start's PNGs only
        for (File old : screens.listFiles((dir, name) -> name.endsWith(".png"))) {
            old.delete();
        }
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity current = AppDriver.open(launcher, launch);
            opened.add(current);
            show(current);
            int step = 0;
            for (int round = 0; round < 100; round++) {
                AppDriver.wait(Duration.ofSeconds(2));
                Activity next = AppDriver.follow();
                if (next != null) {
                    current = next;
                    opened.add(current);
                    show(current);
                } else if (current.isFinishing() && below(opened) != null) {
                    // the screen has closed (back, or its own finish): the one below shows again
                    current = below(opened);
                    show(current);
                } else if (step < steps.size()) {
                    String line = steps.get(step++).trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        System.out.println("-- " + line);
                        act(current, line);
                        // a screen that the step closed (back, scan): the one below shows again
                        current = current.isFinishing() && below(opened) != null ? below(opened) : current;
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

    /** The last opened screen that is not closing, or null. */
    private static Activity below(List<Activity> opened) {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).isFinishing()) {
                return opened.get(i);
            }
        }
        return null;
    }

    /** The screen's open dialogs, the topmost last. */
    private static List<Dialog> dialogs(Activity activity) {
        Set<Dialog> shown = new LinkedHashSet<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown.remove(dialog);
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == activity) {
                shown.add(dialog);
            }
        }
        return new ArrayList<>(shown);
    }

    /** A finger's touches through the given points of the view, given to its window. */
    private static void touch(View view, float[]... points) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i * 20, action, at[0] + points[i][0], at[1] + points[i][1], 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private void act(Activity activity, String line) {
        String[] words = line.split("\\s+", 3);
        List<Dialog> dialogs = dialogs(activity);
        Dialog dialog = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
        String where = dialog == null ? activity.getClass().getSimpleName() : "the dialog open on " + activity.getClass().getSimpleName();
        switch (words[0]) {
            case "wait":
                AppDriver.wait(Duration.ofSeconds(Long.parseLong(words[1])));
                return;
            case "back":
                View window = dialog == null ? activity.getWindow().getDecorView() : dialog.getWindow().getDecorView();
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                AppDriver.settle();
                return;
            case "scan":
                // the camera's part: the scanner screen closes and hands the text it read to the
                // screen that asked, as zxing's scanner does
                activity.finish();
                shadowOf(below(opened)).receiveResult(activity.getIntent(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", words[1]));
                AppDriver.settle();
                return;
            case "button":
                int which = words[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE : words[1].equals("negative")
                        ? DialogInterface.BUTTON_NEGATIVE : words[1].equals("neutral") ? DialogInterface.BUTTON_NEUTRAL : 0;
                View button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                        : dialog instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) dialog).getButton(which) : null;
                if (button == null) {
                    throw new IllegalStateException("no " + words[1] + " button on " + where);
                }
                AppDriver.click(button);
                return;
            case "allow":
                ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                if (asked == null) {
                    throw new IllegalStateException("no permission asked on " + where);
                }
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                // PERMISSION_GRANTED is 0
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                AppDriver.settle();
                return;
            case "photo":
                ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
                while (capture != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.intent.getAction())) {
                    capture = shadowOf(activity).getNextStartedActivityForResult();
                }
                if (capture == null) {
                    throw new IllegalStateException("no camera asked on " + where);
                }
                Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
                picture.eraseColor(Color.rgb(70, 130, 180));
                try (OutputStream out = activity.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
                shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
                AppDriver.settle();
                return;
            default:
                break;
        }
        int id = activity.getResources().getIdentifier(words[1], "id", activity.getPackageName());
        View view = dialog == null ? activity.findViewById(id) : dialog.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("no view " + words[1] + " on " + where);
        }
        String name = words[1] + " on " + where;
        switch (words[0]) {
            case "type":
                ((EditText) AppDriver.shown(view, name)).setText(words.length > 2 ? words[2] : "");
                break;
            case "click":
                AppDriver.click(view);
                break;
            case "choose":
                ((Spinner) AppDriver.shown(view, name)).setSelection(Integer.parseInt(words[2]));
                break;
            case "sign":
                float width = AppDriver.shown(view, name).getWidth();
                float height = view.getHeight();
                float[] end = {width * 4 / 5, height / 2};
                touch(view, new float[] {width / 5, height / 2}, new float[] {width * 2 / 5, height / 4},
                        new float[] {width * 3 / 5, height * 3 / 4}, end, end);
                break;
            case "item":
                int position = Integer.parseInt(words[2]);
                // scrolled to the item and laid out, as a finger brings it on the screen
                if (view instanceof RecyclerView) {
                    ((RecyclerView) view).scrollToPosition(position);
                } else if (view instanceof AbsListView) {
                    ((AbsListView) view).setSelection(position);
                }
                AppDriver.settle();
                if (view instanceof RecyclerView) {
                    // a touch, as a finger gives it, so that item touch listeners see it too
                    RecyclerView.ViewHolder holder = ((RecyclerView) view).findViewHolderForAdapterPosition(position);
                    if (holder == null) {
                        throw new IllegalStateException("no item " + position + " in " + name);
                    }
                    View item = AppDriver.shown(holder.itemView, "item " + position + " of " + name);
                    float[] middle = {item.getWidth() / 2f, item.getHeight() / 2f};
                    touch(item, middle, middle);
                } else {
                    AdapterView<?> list = (AdapterView<?>) view;
                    View item = list.getChildAt(position - list.getFirstVisiblePosition());
                    if (item == null) {
                        throw new IllegalStateException("no item " + position + " in " + name);
                    }
                    list.performItemClick(AppDriver.shown(item, "item " + position + " of " + name), position, list.getItemIdAtPosition(position));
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
        List<Dialog> dialogs = dialogs(activity);
        for (Dialog dialog : dialogs) {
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
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            // the open dialogs over the screen, dimmed behind them, each in the middle as it shows
            for (Dialog dialog : dialogs) {
                View window = dialog.getWindow().getDecorView();
                canvas.drawColor(0x66000000);
                canvas.save();
                canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
            try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
