/*
 * Holds public mutable string constants. Most are the names of response result fields, such as
 * IDCHECKResult, and the rest are user-facing messages for an invalid number, a successful
 * organization update and a low SMS balance.
 */
package com.britera.sucworld.utils;

public class SoapResultNames {

    public static String invalidNumberMessage = "Please enter a valid number & try again";

    public static String idCheckResult = "IDCHECKResult";
    public static String studentListResult = "GetStudentListbyMnumResult";
    public static String studentLoginResult = "GetStudentLoginDetailsResult";
    public static String sendOtpResult = "SendMOTPResult";
    public static String otp = "OTP";
    public static String schoolDetailsResult = "GetSchoolDetailsByscode2Result";
    public static String classNamesResult = "GetClassNamesbycodeResult";
    public static String schoolNameResult = "GetSnamebycodeResult";
    public static String organizationUpdateResult = "OrganizationUpdateResult";
    public static String organizationUpdatedMessage = "Organization Details updated Successfully";
    public static String smsPendingResult = "SMSPendingResult";
    public static String studentDetailsResult = "GetStudentDetailsBySCODEResult";
    public static String subjectResult = "GetSubjectbyOCODEResult";
    public static String topicPostedResult = "GetTopicPosted15Result";

    /**
     * The embedded line break puts the support contact details on a line of their own.
     */
    public static String rechargeMessage = "Please Recharge your SMS Balance. For any queries please contact Support Team.\n Phone : (+00)5550100000 or mail:support@app.example";

}
