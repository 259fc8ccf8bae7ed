/*
 * Gathers app-wide mutable statics: intent action strings, a text separator, an attachment URL,
 * job ids for background services and two boolean switches. It also builds a SQL query that counts
 * students per class for one organization.
 */
package com.britera.sucworld.utils;

import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.database.StudentDatabaseHelper;

public class AppConstants {

    public static String feesReportAction = "intent_action_organization_fees_collection_report";
    public static String attendanceReportAction = "intent_action_organization_total_attendance_report";
    public static String smsVoiceCallsAction = "intent_action_sms_voice_calls";


    public static int counter = 0;

    public static String separator = "#$";
    /**
     * This URL is computed once, when the class first loads, from whatever the application
     * controller returns at that moment.
     */
    public static String attachmentUrl = ApiEndpoints.resolve(SucApplicationController.getInstance(), "/ServiceV3.1D//HomwWorkAttachments//HomeWorkAttach11504158433688368.png");

    /**
     * The distinct values 1, 2 and 3 keep the three background jobs from sharing an id.
     */
    public static int INSTANT_MESSENGER_UPLOAD_JOB_ID = 1;
    public static int VOICE_CALLS_SCHEDULE_JOB_ID = 2;
    /** JobIntentService job id of UpdatedPaymentOrdersService (each service class keeps its own). */
    public static int PAYMENT_ORDERS_JOB_ID = 3;

    public static boolean featureOne = false;
    public static boolean featureTwo = false;

    /**
     * Groups the student table's rows by class for one organization and counts each group. For the
     * code ab'c the filter becomes key_organization_code = 'ab''c', and a null code becomes the
     * text null through String.valueOf.
     */
    public static String buildClassCountQuery(String organizationCode) {
        // Quotes are doubled so the code stays a single SQL string literal
        return "select COUNT(*) as count, key_class_id, key_class_name, key_organization_code, _id from "
                + StudentDatabaseHelper.Companion.getTableName() + " where key_organization_code = '"
                + String.valueOf(organizationCode).replace("'", "''") + "' group by key_class_id";
    }


}
