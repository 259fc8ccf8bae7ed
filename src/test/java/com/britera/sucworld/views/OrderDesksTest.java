/*
 * Tests the order desks against StandIn answers, signed in through a cached LoginUser that the
 * screens read for the acting user and role. openList opens a desk's hub with the menu's extras
 * and follows one of its list buttons. completeProcessingOrder and acceptPendingOrder then take
 * the one answered order, 41 for ORG7, through completion or acceptance and return the last
 * request sent. acceptOrComplete and everyWayFromADesksMenuSendsTheSignedInUser start from the
 * home menu for several roles instead, checking that every accept and every complete carries the
 * signed-in user's id. Other cases cover read-only completed orders, empty lists, and details
 * without a contact.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.ObjectCache;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The production desks (dispatch, delivery, lanyard making, name printing, quality, ready-to-print, photo crop,
 * accounts after QC), each opened from its HomeScreenView menu with ExecutiveID: a processing order is opened
 * and completed, and the completed list opens an order read-only.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDesksTest {

    /**
     * One order as a JSON array, already escaped for embedding in a JSON string, since each list
     * result is a string that holds JSON.
     */
    private static final String ORDER = "[{\\\"OrderID\\\":41,\\\"OCode\\\":\\\"ORG7\\\",\\\"CreatedOn\\\":\\\"/Date(1700000000000)/\\\"}]";
    /**
     * The details answer for order 41, whose fields feed the texts the details screen must show,
     * the contact name under ContactNanme among them.
     */
    private static final String DETAILS = "{\"GetOrdersListCompleteResult\":\"[{\\\"OrderID\\\":41,\\\"OCode\\\":\\\"ORG7\\\","
            + "\\\"RegisteredStudents\\\":120,\\\"ContactNanme\\\":\\\"Ravi\\\",\\\"ContactNumber\\\":\\\"9000000001\\\"}]\"}";

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void loggedIn() {
        // Caches a signed-in user before each test; EX01 is the id the complete requests must
        // carry, and role 28 is what the completed list sends as Roleid.
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"UniqueCode\":\"EX01\",\"RoleID\":\"28\"}", LoginUser.class), 1);
    }

    /** Opens the desk's hub as the menu does, taps one of its buttons and returns the list screen it opens. */
    private Activity openList(Class<? extends Activity> hub, int button) {
        // AdminID, ExecutiveID and OrganizationID are the extras the desk menus pass.
        Intent intent = new Intent();
        intent.putExtra("AdminID", "U1");
        intent.putExtra("ExecutiveID", "EX01");
        intent.putExtra("OrganizationID", "EX01");
        AppDriver.click(AppDriver.open(hub, intent), button);
        Activity list = AppDriver.follow();
        // Settles so the list's load request has been answered before the caller reads the list.
        AppDriver.settle();
        return list;
    }

    private String completeProcessingOrder(Class<? extends Activity> hub, Class<? extends Activity> details) throws Exception {
        // For desks on the GetCycle2Leve and MisProcessChain pair. Their details screen must have
        // a comments field, since the check below expects Comments Packed.
        String sent = completeProcessingOrder(hub, details, "GetCycle2Leve", "MisProcessChain");
        // EmpID comes from the signed-in EX01, OCode from the order, and the status must be
        // Completed.
        assertTrue(sent, sent.contains("\"EmpID\":\"EX01\"") && sent.contains("\"OCode\":\"ORG7\"")
                && sent.contains("\"StatusName\":\"Completed\"") && sent.contains("\"Comments\":\"Packed\""));
        return sent;
    }

    /** Opens the first processing order and completes it; returns what the app sent to complete it. */
    private String completeProcessingOrder(Class<? extends Activity> hub, Class<? extends Activity> details,
            String listOp, String completeOp) throws Exception {
        // Each op's answer wraps ORDER under the op name plus Result, as the list call expects.
        standIn.answer(listOp, "{\"" + listOp + "Result\":\"" + ORDER + "\"}");
        standIn.answer("GetOrdersListComplete", DETAILS);
        standIn.answer(completeOp, "{\"" + completeOp + "Result\":\"ok\"}");
        Activity list = openList(hub, R.id.processing_btn_field);
        ListView orders = list.findViewById(R.id.pending_list_item);
        // The answer holds one order, so the list must have exactly one row.
        assertEquals(1, orders.getAdapter().getCount());
        shadowOf(orders).performItemClick(0);
        Activity screen = AppDriver.follow();
        AppDriver.settle();
        assertTrue(details.isInstance(screen));
        // The order id, organization code, registered count and contact name must all reach the
        // details screen.
        assertTrue(AppDriver.texts(screen).containsAll(java.util.Arrays.asList("41", "ORG7", "120", "Ravi")));
        // The comment is typed only on desks whose details screen has a comments field.
        if (screen.findViewById(R.id.comments_field) != null) {
            AppDriver.type(screen, R.id.comments_field, "Packed");
        }
        AppDriver.click(screen, R.id.complete_btn_field);
        AppDriver.settle();
        assertEquals("Order Completed Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The complete call is the last request sent, so its body is what gets returned.
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(sent, sent.contains("/" + completeOp + " ") && sent.contains("\"OrderId\":41"));
        return sent;
    }

    @Test
    public void dispatchCompletesAProcessingOrder() throws Exception {
        // The dispatch desk names its role in the complete request.
        assertTrue(completeProcessingOrder(DispatchOrdersView.class, DispatchProcessingSucOrdersDetailsView.class).contains("\"RoleName\":\"Dispatch\""));
    }

    @Test
    public void dispatchDetailsWithoutAnOrderSayNoContactOnTheNumbersTap() throws Exception {
        // An empty details answer leaves the screen with no contact number.
        standIn.answer("GetOrdersListComplete", "{\"GetOrdersListCompleteResult\":\"[]\"}");
        Intent intent = new Intent().putExtra("SelectedOrderID", 41).putExtra("ExecutiveUniqueID", "EX01")
                .putExtra("isOrderCompleted", false).putExtra("OrganizationCode", "ORG7").putExtra("RoleID", "28");
        Activity screen = AppDriver.open(DispatchProcessingSucOrdersDetailsView.class, intent);
        // Tapping the contact field then gives the no contact alert.
        AppDriver.click(screen, R.id.contact_no_field);
        assertEquals("No contact found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void deliveryCompletesAProcessingOrder() throws Exception {
        completeProcessingOrder(DeliveryOrdersView.class, DeliveryProcessingSucOrdersDetailsView.class);
    }

    @Test
    public void photoCropCompletesAProcessingOrder() throws Exception {
        assertTrue(completeProcessingOrder(PcoPhotoCropOrdersView.class, PcoProcessingSucOrdersDetailsView.class).contains("\"RoleName\":\"Photo Cropping\""));
    }

    @Test
    public void embossingCompletesAProcessingOrderFromTheReadyToPrintScreens() throws Exception {
        // Switches the cached role to 22 before opening; the ready-to-print desk then completes as
        // Embossing with PreRoleid 21.
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"UniqueCode\":\"EX01\",\"RoleID\":\"22\"}", LoginUser.class), 1);
        String sent = completeProcessingOrder(RpoReadyToPrintCopyOrdersView.class, RpoProcessingSucOrdersDetailsView.class);
        assertTrue(sent, sent.contains("\"RoleName\":\"Embossing\"") && sent.contains("\"PreRoleid\":21"));
    }

    @Test
    public void accountsAfterQcCompleteAProcessingOrder() throws Exception {
        completeProcessingOrder(AccAfterQCCardOrdersView.class, AccAfterQcProcessingSucOrdersDetailsView.class);
    }

    @Test
    public void namePrintingCompletesAProcessingOrder() throws Exception {
        completeProcessingOrder(NamePrintingOnLanyardView.class, NamePrintingOnLanyatdProcessingOrdersDetailsView.class);
    }

    @Test
    public void namePrintingsContactWithoutLoadedDetailsTellsNoContact() throws Exception {
        standIn.answer("GetOrdersListComplete", "{\"GetOrdersListCompleteResult\":\"[]\"}");
        Activity details = AppDriver.open(NamePrintingOnLanyatdProcessingOrdersDetailsView.class,
                new Intent().putExtra("SelectedOrderID", 41).putExtra("ExecutiveUniqueID", "EX01"));
        AppDriver.click(details, R.id.contact_no_field);
        assertEquals("No contact found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void lanyardMakingCompletesAProcessingOrder() throws Exception {
        completeProcessingOrder(LanyardMakingOrdersView.class, LanyardMakingProcessingOrdersDetailsView.class);
    }

    @Test
    public void lanyardQualityCompletesAProcessingOrder() throws Exception {
        completeProcessingOrder(LanyardQualityCheckView.class, LanyardQualityProcessingOrderDetailsView.class);
    }

    @Test
    public void financeCompletesAProcessingOrder() throws Exception {
        // Finance uses GetOrdersList and ChangeStatus and names the user as ChangePerson rather
        // than EmpID.
        String sent = completeProcessingOrder(FinDeptSucOrdersView.class, FinDeptProcessingSucOrdersDetailsView.class, "GetOrdersList", "ChangeStatus");
        assertTrue(sent, sent.contains("\"ChangePerson\":\"EX01\"") && sent.contains("\"Comments\":\"Packed\""));
    }

    @Test
    public void financeCompletesAProcessingLanyardOrder() throws Exception {
        String sent = completeProcessingOrder(FinLanyardOrdersView.class, FinLanyardProcessingOrdersDetailsView.class, "GetOrdersList", "ChangeStatus");
        assertTrue(sent, sent.contains("\"ChangePerson\":\"EX01\""));
    }

    @Test
    public void qualityCheckCompletesAProcessingLanyardOrder() throws Exception {
        String sent = completeProcessingOrder(QcLanyardQualityCheckView.class, QcLanyardQualityProcessingOrdersDetailsView.class, "GetOrdersList", "ChangeStatus");
        // Lanyard quality check sends status id 2 next to the Completed name.
        assertTrue(sent, sent.contains("\"RoleName\":\"Lanyard Quality Check\"") && sent.contains("\"StatusId\":\"2\",\"StatusName\":\"Completed\"")
                && sent.contains("\"Comments\":\"Packed\""));
    }

    @Test
    public void anOrderWithoutDetailsTellsThereIsNoContact() throws Exception {
        standIn.answer("GetOrdersListComplete", "{\"GetOrdersListCompleteResult\":\"[]\"}");
        // As FinDeptProcessingSucOrdersView opens a processing order.
        Intent intent = new Intent().putExtra("SelectedOrderID", 41).putExtra("ExecutiveUniqueID", "EX01")
                .putExtra("isOrderCompleted", false);
        Activity details = AppDriver.open(FinDeptProcessingSucOrdersDetailsView.class, intent);
        AppDriver.settle();
        AppDriver.click(details, R.id.contact_no_field);
        assertEquals("No contact found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aCompletedOrderOpensReadOnly() throws Exception {
        // Both answers are needed: the completed list, and the details of the order it opens.
        standIn.answer("GetCycle2Leve", "{\"GetCycle2LeveResult\":\"" + ORDER + "\"}");
        standIn.answer("GetOrdersListComplete", DETAILS);
        Activity list = openList(DispatchOrdersView.class, R.id.completed_btn_field);
        // The completed list is asked for with Mode 000 and the cached role 28.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"Mode\":\"000\"") && standIn.requests().get(0).contains("\"Roleid\":\"28\""));
        shadowOf((ListView) list.findViewById(R.id.pending_list_item)).performItemClick(0);
        Activity details = AppDriver.follow();
        AppDriver.settle();
        // The dispatch completed list opens the finance details screen, in read-only form.
        assertTrue(details instanceof FinDeptProcessingSucOrdersDetailsView);
        assertTrue(AppDriver.texts(details).containsAll(java.util.Arrays.asList("41", "ORG7", "Ravi")));
        // Read-only means the complete button is gone and the comments field is not shown.
        assertEquals(android.view.View.GONE, details.findViewById(R.id.complete_btn_field).getVisibility());
        assertFalse(details.findViewById(R.id.comments_field).isShown());
    }

    @Test
    public void financesOrdersTileNamesItsThreeLists() throws Exception {
        Intent intent = new Intent().putExtra("ExecutiveID", "EX01");
        Activity hub = AppDriver.open(FinDeptSucOrdersView.class, intent);
        // The hub's three buttons carry these labels.
        assertTrue(AppDriver.texts(hub).toString(), AppDriver.texts(hub).containsAll(
                java.util.Arrays.asList("Pending orders", "Processing orders", "Completed orders")));
        AppDriver.click(hub, R.id.completed_btn_field);
        assertEquals(FinDeptCompletedSucOrdersView.class, AppDriver.follow().getClass());
    }

    @Test
    public void financeAcceptsAPendingOrderAndAnEmptyDeskSaysSo() throws Exception {
        standIn.answer("GetOrdersList", "{\"GetOrdersListResult\":\"" + ORDER + "\"}");
        standIn.answer("ChangeStatus", "{\"ChangeStatusResult\":\"ok\"}");
        Activity pending = openList(FinDeptSucOrdersView.class, R.id.pending_btn_field);
        // The pending list request, sent first, uses Mode 00.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("{\"OrdersList\":[{\"Mode\":\"00\"}]}"));
        ListView list = pending.findViewById(R.id.pending_list_item);
        // ListView rows are not created until populateItems runs, so getChildAt(0) would be null
        // without it.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.accept_btn_view).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(1);
        // Accepting sends Mode 01 with the cached user EX01 as ChangePerson.
        assertTrue(sent, sent.contains("\"OrderId\":41") && sent.contains("\"Mode\":\"01\"") && sent.contains("\"ChangePerson\":\"EX01\""));
        assertEquals("Order Accepted Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // An empty result string is treated as no orders.
        standIn.answer("GetCycle2Leve", "{\"GetCycle2LeveResult\":\"\"}");
        openList(DispatchOrdersView.class, R.id.pending_btn_field);
        assertEquals("No Orders Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Accepts the first pending order of a desk; returns what the app sent to accept it. */
    private String acceptPendingOrder(Class<? extends Activity> hub, String listOp, String acceptOp) throws Exception {
        standIn.answer(listOp, "{\"" + listOp + "Result\":\"" + ORDER + "\"}");
        standIn.answer(acceptOp, "{\"" + acceptOp + "Result\":\"ok\"}");
        ListView list = openList(hub, R.id.pending_btn_field).findViewById(R.id.pending_list_item);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.accept_btn_view).performClick();
        AppDriver.settle();
        // The desk's class name labels a failing assertion.
        assertEquals(hub.getSimpleName(), "Order Accepted Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        // Only the op path and the order id 41 are checked, since the desks send different bodies.
        assertTrue(sent, sent.contains("/" + acceptOp + " ") && sent.contains("41"));
        return sent;
    }

    @Test
    public void everyDeskAcceptsAPendingOrder() throws Exception {
        assertTrue(acceptPendingOrder(DispatchOrdersView.class, "GetCycle2Leve", "MisProcessChain").contains("\"RoleName\":\"Dispatch\""));
        acceptPendingOrder(DeliveryOrdersView.class, "GetCycle2Leve", "MisProcessChain");
        acceptPendingOrder(AccAfterQCCardOrdersView.class, "GetCycle2Leve", "MisProcessChain");
        acceptPendingOrder(NamePrintingOnLanyardView.class, "GetCycle2Leve", "MisProcessChain");
        acceptPendingOrder(LanyardMakingOrdersView.class, "GetCycle2Leve", "MisProcessChain");
        acceptPendingOrder(LanyardQualityCheckView.class, "GetCycle2Leve", "MisProcessChain");
        acceptPendingOrder(QcLanyardQualityCheckView.class, "GetOrdersList", "ChangeStatus");
        acceptPendingOrder(FinLanyardOrdersView.class, "GetOrdersList", "ChangeStatus");
        // The ready-to-print desk runs with role 19 cached, under which it accepts as Ready to
        // Print Copy.
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"UniqueCode\":\"EX01\",\"RoleID\":\"19\"}", LoginUser.class), 1);
        assertTrue(acceptPendingOrder(RpoReadyToPrintCopyOrdersView.class, "GetCycle2Leve", "MisProcessChain").contains("\"RoleName\":\"Ready to Print Copy\""));
    }

    /** On a desk's order list or order: accepts the first pending order, else completes the first processing one. */
    private void acceptOrComplete(Activity screen, List<String> accepted, List<String> completed) throws Exception {
        // A details screen has no such list, so it goes straight to the complete step.
        ListView orders = screen.findViewById(R.id.pending_list_item);
        if (orders != null && orders.getAdapter() != null && orders.getAdapter().getCount() > 0) {
            shadowOf(orders).populateItems();
            View accept = orders.getChildAt(0).findViewById(R.id.accept_btn_view);
            // A visible accept button marks a pending row; accepting records the request and stops
            // there.
            if (accept != null && accept.isShown()) {
                AppDriver.click(accept);
                accepted.add(standIn.requests().get(standIn.requests().size() - 1));
                return;
            }
            // With no accept button, the row is a processing order, so it is opened and its
            // details screen is used below.
            shadowOf(orders).performItemClick(0);
            screen = AppDriver.follow();
        }
        View complete = screen.findViewById(R.id.complete_btn_field);
        // Nothing is recorded when the screen has no visible complete button.
        if (complete != null && complete.isShown()) {
            if (screen.findViewById(R.id.comments_field) != null) {
                AppDriver.type(screen, R.id.comments_field, "Packed");
            }
            AppDriver.click(complete);
            completed.add(standIn.requests().get(standIn.requests().size() - 1));
        }
    }

    /**
     * Each desk signs in and goes every way from its home menu to an order (a hub's pending and processing lists):
     * each accept and each complete sends the order with the signed-in user's id.
     */
    @Test
    public void everyWayFromADesksMenuSendsTheSignedInUser() throws Exception {
        // Both list ops answer the same order, so every desk's lists hold order 41.
        for (String op : new String[]{"GetCycle2Leve", "GetOrdersList"}) {
            standIn.answer(op, "{\"" + op + "Result\":\"" + ORDER + "\"}");
        }
        standIn.answer("GetOrdersListComplete", DETAILS);
        standIn.answer("MisProcessChain", "{\"MisProcessChainResult\":\"ok\"}");
        standIn.answer("ChangeStatus", "{\"ChangeStatusResult\":\"ok\"}");
        // Each role signs in with its own UniqueCode, U plus the role number, which every request
        // for that role must then carry.
        for (String role : new String[]{"12", "17", "18", "19", "20", "23", "24", "25"}) {
            List<String> accepted = new ArrayList<>();
            List<String> completed = new ArrayList<>();
            // Visits every tile intent that HomeMenu.tapEach returns for this role's sign-in.
            for (Intent tile : HomeMenu.tapEach(HomeMenu.signIn("{\"UniqueCode\":\"U" + role + "\",\"RoleID\":\"" + role + "\"}"))) {
                Activity screen = HomeMenu.open(tile);
                // A tile that opens no hub is handled directly as a list or details screen.
                if (screen.findViewById(R.id.pending_btn_field) == null) {
                    acceptOrComplete(screen, accepted, completed);
                    continue;
                }
                // Completed lists are left out; only the pending and processing lists can accept
                // or complete.
                for (int button : new int[]{R.id.pending_btn_field, R.id.processing_btn_field}) {
                    AppDriver.click(screen, button);
                    acceptOrComplete(AppDriver.follow(), accepted, completed);
                }
            }
            // Each role must have accepted and completed at least once, otherwise the path to that
            // action went untried.
            assertTrue(role + " accepted " + accepted + ", completed " + completed, !accepted.isEmpty() && !completed.isEmpty());
            accepted.addAll(completed);
            for (String sent : accepted) {
                // (?s) lets the match span the request's lines. The id may sit under EmpID or
                // ChangePerson depending on the desk, and ":41" ties the request to the order.
                assertTrue(role + ": " + sent, sent.matches("(?s).*\"(EmpID|ChangePerson)\":\"U" + role + "\".*") && sent.contains("\":41"));
            }
        }
    }
}
