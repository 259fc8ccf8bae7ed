/*
 * Runs once for each role in ROLES, checking that role's home menu against its list in the
 * home_menu_items.json asset. The first test signs in by building a LoginUser, lays out the menu
 * grid and checks its tile count. It then taps each non-Logout tile and checks that the started
 * intent names the asset's class, then starts that screen with the intent. Failures are gathered
 * and reported together. The second test scans the views source folder with a regex to map each
 * screen to the screens it starts, and searches from the other tiles to see whether any tile is
 * reachable that way; that map is a static cache shared by all runs.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.services.SendUniqueCodeService;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every tile of every role's home menu opens its screen, which comes up with the extras the menu puts; and the menu
 * lists no screen that another screen of the role starts.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HomeMenuTest {

    /** The roles that HomeScreenView gives a menu, with the list of the menu asset that each one reads. */
    private static final String[][] ROLES = {
            {"0", "HumanResourcesItems"}, {"1", "SalesExecutiveItems"}, {"2", "SalesManagerItems"},
            {"3", "SchoolAdminItems"}, {"4", "ParentItems"}, {"6", "TechnicalSupportItems"},
            {"7", "CustomerCareItems"}, {"9", "AdministrationItems"}, {"10", "FinancialDeptItems"},
            {"12", "DeliveryTrackItems"}, {"13", "MentorItems"}, {"14", "TeacherItems"},
            {"15", "BusDriverItems"}, {"17", "DispatchItems"}, {"18", "PhotoCropItems"},
            {"19", "ReadyToPrintOrderItems"}, {"20", "PrintingOrderItems"}, {"21", "InwardItems"},
            {"22", "EmbossingItems"}, {"23", "QualityCheckItems"}, {"24", "LanyardMakingItems"},
            {"25", "ScreenPrintingItems"}, {"26", "OutwardItems"}, {"27", "DistanceTeamItems"},
            {"29", "FieldSalesItems"}, {"102", "PreFranchiseItems"}, {"103", "SchoolAccountantItems"},
            {"104", "PetrolAccountantItems"}};

    /**
     * The "{1}" name labels each run with its asset list, for example SchoolAdminItems.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> roles() {
        // The cast makes asList return one Object[] row per role, which the runner spreads over
        // the constructor's two parameters.
        return java.util.Arrays.asList((Object[][]) ROLES);
    }

    /**
     * role[0] is the RoleID put in the login; role[1] is the key of the role's array in the asset.
     */
    private final String[] role;

    public HomeMenuTest(String roleId, String items) {
        role = new String[]{roleId, items};
    }

    @Rule
    public final StandIn standIn = new StandIn();

    @After
    public void resetRx() {
        // Undoes the IO scheduler override set below, so other tests in the same JVM get the
        // normal schedulers.
        RxJavaPlugins.reset();
    }

    @Test
    public void everyTileOfTheRolesMenuOpensItsScreen() throws Exception {
        // Work subscribed on the IO scheduler then runs at once on the calling thread, so a
        // screen's loads finish before the checks that follow.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Application app = RuntimeEnvironment.getApplication();
        // Screens that check these permissions when they start find them already granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // a screen that binds the unique code service gets its binder, as Android hands it over
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SendUniqueCodeService.class),
                Robolectric.setupService(SendUniqueCodeService.class).onBind(new Intent()));
        JsonObject menus = new JsonParser().parse(new InputStreamReader(app.getAssets().open("home_menu_items.json"))).getAsJsonObject();
        // Collecting failures lets one broken tile not hide the rest; all of them are asserted at
        // the end.
        List<String> failures = new ArrayList<>();
        {
            // For role 3 the login carries UniqueCode "U3" and RoleID "3"; the organization code
            // is ORG1 for every role.
            LoginUser user = new Gson().fromJson("{\"UniqueCode\":\"U" + role[0] + "\",\"RoleID\":\"" + role[0]
                    + "\",\"OrganizationCode\":\"ORG1\",\"UCODE\":\"ORG1\",\"isBackEnabled\":false}", LoginUser.class);
            Activity home = AppDriver.open(HomeScreenView.class, new Intent().putExtra("LoginInfo", user));
            RecyclerView menu = home.findViewById(R.id.menu_grid_view);
            // A layout 100000 pixels tall makes the RecyclerView create a child for every tile, so
            // getChildAt(i) below matches asset position i; without a layout it has no children.
            menu.measure(0, 0);
            menu.layout(0, 0, 1000, 100000);
            int tiles = menus.getAsJsonArray(role[1]).size();
            // On a count mismatch the child indexes would not line up with the asset entries, so
            // the tiles are not tapped.
            if (menu.getAdapter() == null || menu.getAdapter().getItemCount() != tiles) {
                failures.add(role[1] + ": the menu shows " + (menu.getAdapter() == null ? "nothing" : menu.getAdapter().getItemCount() + " tiles"));
                tiles = 0;
            }
            for (int i = 0; i < tiles; i++) {
                String name = menus.getAsJsonArray(role[1]).get(i).getAsJsonObject().get("ClassName").getAsString();
                // Logout tiles are skipped because the check below expects a started activity.
                if (name.contains("Logout")) {
                    continue;
                }
                // Drains the started activities already queued, so the next read returns the
                // intent of this tap only.
                while (shadowOf(app).getNextStartedActivity() != null) {
                    // what the home screen started on its own
                }
                View tile = menu.getChildAt(i);
                tile.findViewById(ViewIds.home_menu_image_icon).performClick();
                // If the tap starts nothing, opened is null and the getComponent call below
                // throws; the catch records it.
                Intent opened = shadowOf(app).getNextStartedActivity();
                try {
                    // ClassName "X" from the asset must give the component "<package>.views.X".
                    assertEquals(app.getPackageName() + ".views." + name, opened.getComponent().getClassName());
                    // setup runs create, start and resume with the tile's own intent, so the
                    // screen reads the extras the menu put.
                    Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup();
                    AppDriver.settle();
                } catch (Throwable e) {
                    // Catching Throwable records assertion errors and crashes alike, with the
                    // frame where each was thrown.
                    failures.add(role[1] + " " + name + ": " + e + " at " + e.getStackTrace()[0]);
                }
            }
        }
        // Comparing with "" puts every failure, one per line, in the assertion message.
        assertEquals("", String.join("\n", failures));
    }

    /** The screens that each screen's code starts, by the file's name; read once. */
    private static Map<String, Set<String>> starts;

    /**
     * The screens that each screen of the views folder starts: new Intent(.., X.class), X::class.java, or X's name
     * in a string. A start with CLEAR_TOP before it goes off returns to a screen already open: it isn't counted.
     */
    private static Map<String, Set<String>> starts() throws Exception {
        // Built lazily and kept in a static field, so the source tree is scanned once for all
        // roles in the JVM.
        if (starts == null) {
            starts = new HashMap<>();
            // Group 1 is the word before a Java .class or a Kotlin ::class.java literal (new
            // Intent(this, FooView.class) gives FooView); group 2 is any double-quoted single
            // word. Words such as Intent or String get in too, but as no file map starts for them
            // they only end up in the search as dead ends.
            Pattern start = Pattern.compile("\\b(\\w+)(?:\\.class\\b|::class\\.java)|\"(\\w+)\"");
            // A relative path, so the tests must run with the module root as working directory.
            try (Stream<Path> files = Files.walk(Paths.get("src/main/java/com/britera/sucworld/views"))) {
                // Keeps .java and .kt files whose path has no '$'.
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().matches("[^$]*\\.(java|kt)"))::iterator) {
                    // Comments are stripped first so that a commented-out start is not counted.
                    String code = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replaceAll("(?s)/\\*.*?\\*/|//[^\\n]*", "");
                    Set<String> started = new HashSet<>();
                    for (Matcher m = start.matcher(code); m.find(); ) {
                        // The first CLEAR_TOP after the match.
                        int clearTop = code.indexOf("CLEAR_TOP", m.end());
                        // A class literal is counted when no CLEAR_TOP follows it, or when the
                        // next startActivity comes before that CLEAR_TOP. With a CLEAR_TOP but no
                        // later startActivity the index is -1, so the literal is also counted.
                        // Quoted names are always counted.
                        if (m.group(2) != null || clearTop < 0 || clearTop > code.indexOf("startActivity", m.end())) {
                            started.add(m.group(2) != null ? m.group(2) : m.group(1));
                        }
                    }
                    // The key is the file name up to its first dot, so FooView.kt and FooView.java
                    // both map to FooView.
                    starts.put(file.getFileName().toString().replaceAll("\\..*", ""), started);
                }
            }
        }
        return starts;
    }

    /** The README's rule for the menu asset: a screen that another screen of the role starts is reached from there. */
    @Test
    public void noTileNamesAScreenThatAnotherScreenOfTheRoleStarts() throws Exception {
        // The role's tile class names, in asset order.
        List<String> menu = new ArrayList<>();
        new JsonParser().parse(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open("home_menu_items.json")))
                .getAsJsonObject().getAsJsonArray(role[1]).forEach(item -> menu.add(item.getAsJsonObject().get("ClassName").getAsString()));
        List<String> startedElsewhere = new ArrayList<>();
        for (String entry : menu) {
            // the screens that the role reaches from its other tiles
            Set<String> reached = new HashSet<>();
            Deque<String> next = new ArrayDeque<>(menu);
            // Only one occurrence is removed, so an entry listed twice is reached from its twin
            // and gets reported.
            next.removeFirstOccurrence(entry);
            while (!next.isEmpty()) {
                String screen = next.pop();
                // add returns false for a screen already seen, which stops the search from looping
                // on screens that start each other.
                if (reached.add(screen)) {
                    next.addAll(starts().getOrDefault(screen, Collections.emptySet()));
                }
            }
            // The entry itself was removed from the start set, so it is in reached only if another
            // tile's chain of starts leads to it.
            if (reached.contains(entry) && !entry.contains("Logout")) {
                startedElsewhere.add(entry);
            }
        }
        // The message names the role's list; comparing the list's text with "[]" shows the
        // offending screen names.
        assertEquals(role[1], "[]", startedElsewhere.toString());
    }
}
