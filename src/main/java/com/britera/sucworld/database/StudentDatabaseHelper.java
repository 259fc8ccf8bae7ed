/*
 * Manages one SQLite table of student records in the suc.db file. The static block builds the
 * CREATE TABLE statement and the schema version; onCreate runs that statement on first open, and
 * onUpgrade drops and rebuilds the table. One shared helper is handed out by
 * Companion.getInstance, which creates it lazily under a lock and keeps it in the static instance
 * field. Callers can read the students of one class and organization as StudentRecord3 objects,
 * delete rows by row id or by roll number, or log every class name. Table and column names are
 * exposed through static getters, mirrored on Companion, so other classes can build queries and
 * ContentValues against the same names.
 */
package com.britera.sucworld.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.britera.sucworld.models.StudentRecord3;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the database file is opened lazily by the first getReadableDatabase
 * or getWritableDatabase call, and onCreate or onUpgrade run inside that call when needed.
 */
public final class StudentDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME;

    private static final String TABLE_NAME;

    /**
     * Row id column, declared INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns increasing ids
     * and does not reuse them after a delete.
     */
    private static final String ID_COLUMN;

    private static final String ORGANIZATION_CODE_COLUMN;

    private static final String LOGIN_USER_ID_COLUMN;

    /**
     * Class id is stored as TEXT, so matches compare strings: a row saved with "5" is not found by
     * a lookup for "05".
     */
    private static final String CLASS_ID_COLUMN;

    private static final String CLASS_NAME_COLUMN;

    private static final String STUDENT_NAME_COLUMN;

    private static final String STUDENT_INITIAL_NAME_COLUMN;

    private static final String DATE_OF_BIRTH_COLUMN;

    private static final String FATHER_NAME_COLUMN;

    private static final String FATHER_ADDRESS_COLUMN;

    private static final String FATHER_CONTACT_NUMBER_COLUMN;

    /**
     * Holds the photo as raw bytes and is the only column allowed to be NULL.
     */
    private static final String USER_PROFILE_COLUMN;

    private static final String ROLL_NUMBER_COLUMN;

    /**
     * Shared helper. It stays null until Companion.getInstance first fills it.
     */
    private static StudentDatabaseHelper instance;

    public static final Companion Companion;

    /**
     * Built once in the static block. Its column names are written as literals rather than taken
     * from the *_COLUMN constants, so renaming a constant also needs the matching literal changed
     * there.
     */
    private static final String CREATE_TABLE_SQL;

    /**
     * Raising this number makes the next open call onUpgrade, which drops every stored row.
     */
    private static final int DATABASE_VERSION;


    public static final String getClassIdColumn() {
        return CLASS_ID_COLUMN;
    }

    public static final String getClassNameColumn() {
        return CLASS_NAME_COLUMN;
    }

    public static final String getDateOfBirthColumn() {
        return DATE_OF_BIRTH_COLUMN;
    }

    public static final String getFatherAddressColumn() {
        return FATHER_ADDRESS_COLUMN;
    }

    public static final String getFatherContactNumberColumn() {
        return FATHER_CONTACT_NUMBER_COLUMN;
    }

    public static final String getFatherNameColumn() {
        return FATHER_NAME_COLUMN;
    }

    public static final String getLoginUserIdColumn() {
        return LOGIN_USER_ID_COLUMN;
    }

    public static final String getOrganizationCodeColumn() {
        return ORGANIZATION_CODE_COLUMN;
    }

    public static final String getRollNumberColumn() {
        return ROLL_NUMBER_COLUMN;
    }

    public static final String getStudentInitialNameColumn() {
        return STUDENT_INITIAL_NAME_COLUMN;
    }

    public static final String getStudentNameColumn() {
        return STUDENT_NAME_COLUMN;
    }

    public static final String getUserProfileColumn() {
        return USER_PROFILE_COLUMN;
    }

    /**
     * Returns null until Companion.getInstance or setInstance has stored a helper.
     */
    public static final StudentDatabaseHelper getInstance() {
        return instance;
    }

    public static final String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Replaces the shared helper without taking Companion's lock; later Companion.getInstance
     * calls return whatever was set here.
     */
    public static final void setInstance(StudentDatabaseHelper studentDatabaseHelper) {
        instance = studentDatabaseHelper;
    }

    public StudentDatabaseHelper(Context context) {
        // The null argument selects SQLite's default cursor factory; no file is opened here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");

        // Runs only when the database file has no schema yet, inside the first getReadableDatabase
        // or getWritableDatabase call.
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
        // Any version change discards the table and all its rows, then recreates it empty through
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Deletes the row whose id, class and organization all match; if any of the three differ,
     * nothing is removed and no error is raised.
     */
    public final void deleteStudentById(String pStudentID, String pOrganizationID, String pSelectedClassID) {
        Intrinsics.checkNotNullParameter(pStudentID, "id");
        Intrinsics.checkNotNullParameter(pOrganizationID, "pOrganizationID");
        Intrinsics.checkNotNullParameter(pSelectedClassID, "pSelectedClassID");

        SQLiteDatabase database = getWritableDatabase();
        String selection = ID_COLUMN + "= ? and " + CLASS_ID_COLUMN + "= ? and " + ORGANIZATION_CODE_COLUMN + " = ?";

        // Argument order must follow the placeholders (id, then class id, then organization code),
        // even though the parameters arrive in a different order.
        String[] selectionArgs = new String[]{pStudentID, pSelectedClassID, pOrganizationID};

        database.delete(TABLE_NAME, selection, selectionArgs);
        // Closing ends this connection; the next getReadableDatabase or getWritableDatabase call
        // on this helper opens a new one.
        database.close();
    }

    /**
     * Deletes by class, organization and roll number rather than by row id, so every row sharing
     * those three values is removed.
     */
    public final void deleteStudentByRollNumber(StudentRecord3 pSelectedStudentInfo) {
        Intrinsics.checkNotNullParameter(pSelectedStudentInfo, "pSelectedStudentInfo");

        SQLiteDatabase database = getWritableDatabase();
        String selection = CLASS_ID_COLUMN + "= ? and " + ORGANIZATION_CODE_COLUMN + " = ? and " + ROLL_NUMBER_COLUMN + " = ?";
        Integer classId = pSelectedStudentInfo.getClassId();
        // Throws if the record has no class id, before any delete runs.
        Intrinsics.checkNotNull(classId);
        // The Integer class id becomes decimal text (12 becomes "12") to match the TEXT column;
        // the organization code and roll number are bound as they are.
        String[] selectionArgs = new String[]{"" + classId.intValue(), pSelectedStudentInfo.getOrganisationCode(), pSelectedStudentInfo.getRollNo()};

        database.delete(TABLE_NAME, selection, selectionArgs);
        database.close();
    }

    /**
     * Passes the class name of every row in the table to DebugLog.logInfo, one call per row.
     */
    public final void logClassNames() {
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursorRawQuery = readableDatabase.rawQuery(selectQuery, null);
        if (cursorRawQuery != null) {
            if (!cursorRawQuery.isClosed() && cursorRawQuery != null) {
                // On an empty table moveToFirst leaves the cursor after the last row, so the loop
                // body never runs.
                cursorRawQuery.moveToFirst();
                while (!cursorRawQuery.isAfterLast()) {
                    String className = cursorRawQuery.getString(cursorRawQuery.getColumnIndexOrThrow(CLASS_NAME_COLUMN));
                    DebugLog.logInfo("Class name", className);
                    cursorRawQuery.moveToNext();
                }
            }
        }
        // Only the cursor is closed; the database connection stays open for later calls.
        if (cursorRawQuery != null) {
            cursorRawQuery.close();
        }
    }

    /**
     * Returns every student of one class in one organization; the list is empty when none match.
     */
    public final List<StudentRecord3> getStudentsInClass(String pOrganizationID, String pClassID) {
        Intrinsics.checkNotNullParameter(pOrganizationID, "pOrganizationID");
        Intrinsics.checkNotNullParameter(pClassID, "pClassID");

        List<StudentRecord3> userList = new ArrayList<>();
        // The select list must name every column read below, since getColumnIndexOrThrow throws
        // for a column missing from the result.
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(ID_COLUMN);
        sb.append(", ");

        sb.append(ROLL_NUMBER_COLUMN);
        sb.append(", ");
        sb.append(ORGANIZATION_CODE_COLUMN);

        sb.append(", ");
        sb.append(LOGIN_USER_ID_COLUMN);

        sb.append(", ");
        sb.append(CLASS_ID_COLUMN);
        sb.append(", ");
        sb.append(CLASS_NAME_COLUMN);

        sb.append(", ");
        sb.append(STUDENT_NAME_COLUMN);

        sb.append(", ");
        sb.append(STUDENT_INITIAL_NAME_COLUMN);

        sb.append(", ");
        sb.append(DATE_OF_BIRTH_COLUMN);

        sb.append(", ");
        sb.append(FATHER_NAME_COLUMN);

        sb.append(", ");
        sb.append(FATHER_ADDRESS_COLUMN);

        sb.append(", ");
        sb.append(FATHER_CONTACT_NUMBER_COLUMN);

        sb.append(", ");
        sb.append(USER_PROFILE_COLUMN);

        // Separates the last column name from the from keyword.
        sb.append("  ");

        sb.append("from ");
        sb.append(TABLE_NAME);
        sb.append(" where ");
        sb.append(CLASS_ID_COLUMN);
        sb.append(" = ? and ");
        sb.append(ORGANIZATION_CODE_COLUMN);
        sb.append(" = ?");

        // Bind order follows the placeholders: class id first, then organization code, which is
        // the reverse of the parameter order.
        Cursor cursor = getReadableDatabase().rawQuery(sb.toString(), new String[]{pClassID, pOrganizationID});

        if (cursor != null) {
            if (!cursor.isClosed() && cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(ID_COLUMN));
                    String organizationCode = cursor.getString(cursor.getColumnIndexOrThrow(ORGANIZATION_CODE_COLUMN));
                    String loginUserId = cursor.getString(cursor.getColumnIndexOrThrow(LOGIN_USER_ID_COLUMN));
                    String classId = cursor.getString(cursor.getColumnIndexOrThrow(CLASS_ID_COLUMN));
                    String className = cursor.getString(cursor.getColumnIndexOrThrow(CLASS_NAME_COLUMN));
                    String studentInitialName = cursor.getString(cursor.getColumnIndexOrThrow(STUDENT_INITIAL_NAME_COLUMN));
                    String studentName = cursor.getString(cursor.getColumnIndexOrThrow(STUDENT_NAME_COLUMN));

                    String dateOfBirth = cursor.getString(cursor.getColumnIndexOrThrow(DATE_OF_BIRTH_COLUMN));
                    String fatherName = cursor.getString(cursor.getColumnIndexOrThrow(FATHER_NAME_COLUMN));
                    String fatherAddress = cursor.getString(cursor.getColumnIndexOrThrow(FATHER_ADDRESS_COLUMN));

                    String rollNumber = cursor.getString(cursor.getColumnIndexOrThrow(ROLL_NUMBER_COLUMN));

                    String fatherContactNumber = cursor.getString(cursor.getColumnIndexOrThrow(FATHER_CONTACT_NUMBER_COLUMN));

                    // May be null, since the photo column is nullable.
                    byte[] imgBytes = cursor.getBlob(cursor.getColumnIndexOrThrow(USER_PROFILE_COLUMN));

                    StudentRecord3 u = new StudentRecord3();
                    u.setId(id);
                    // The class id is read as text from its TEXT column and converted through
                    // CommonUtils.parseIntOrZero before it is stored on the record.
                    u.setClassId(CommonUtils.parseIntOrZero(classId));
                    u.setOrganisationCode(organizationCode);
                    u.setClassName(className);
                    u.setStudentName(studentName);
                    u.setStudentInitial(studentInitialName);
                    u.setDob(dateOfBirth);

                    u.setFatherName(fatherName);
                    u.setFatherAddress(fatherAddress);

                    u.setPhoto(imgBytes);
                    u.setFatherContactNumber(fatherContactNumber);

                    u.setExecutiveLoginId(loginUserId);

                    u.setRollNo(rollNumber);


                    userList.add(u);

                    // Advancing at the end of each pass is what lets isAfterLast turn true and end
                    // the loop.
                    cursor.moveToNext();
                }
            }
        }

        // Closed only after every row has been copied into its own record, so the returned list
        // does not depend on the cursor.
        if (cursor != null) {
            cursor.close();
        }

        return userList;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Synchronized on the Companion object, so concurrent first calls create only one helper.
         * The context passed on the first call is the one kept; later contexts are ignored.
         */
        public final synchronized StudentDatabaseHelper getInstance(Context context) {
            if (StudentDatabaseHelper.getInstance() == null) {
                StudentDatabaseHelper.setInstance(new StudentDatabaseHelper(context));
            }

            return StudentDatabaseHelper.getInstance();
        }

        /**
         * These getters forward to the outer class's static getters, so callers reach the same
         * names through Companion.
         */
        public final String getClassIdColumn() {
            return StudentDatabaseHelper.getClassIdColumn();
        }

        public final String getClassNameColumn() {
            return StudentDatabaseHelper.getClassNameColumn();
        }

        public final String getDateOfBirthColumn() {
            return StudentDatabaseHelper.getDateOfBirthColumn();
        }

        public final String getFatherAddressColumn() {
            return StudentDatabaseHelper.getFatherAddressColumn();
        }

        public final String getFatherContactNumberColumn() {
            return StudentDatabaseHelper.getFatherContactNumberColumn();
        }

        public final String getFatherNameColumn() {
            return StudentDatabaseHelper.getFatherNameColumn();
        }

        public final String getLoginUserIdColumn() {
            return StudentDatabaseHelper.getLoginUserIdColumn();
        }

        public final String getOrganizationCodeColumn() {
            return StudentDatabaseHelper.getOrganizationCodeColumn();
        }

        public final String getRollNumberColumn() {
            return StudentDatabaseHelper.getRollNumberColumn();
        }

        public final String getStudentInitialNameColumn() {
            return StudentDatabaseHelper.getStudentInitialNameColumn();
        }

        public final String getStudentNameColumn() {
            return StudentDatabaseHelper.getStudentNameColumn();
        }

        public final String getUserProfileColumn() {
            return StudentDatabaseHelper.getUserProfileColumn();
        }

        public final String getTableName() {
            return StudentDatabaseHelper.getTableName();
        }
    }

    static {
        DATABASE_NAME = "suc.db";
        // TABLE_NAME must be assigned before the schema text below is built, since that text reads
        // it.
        TABLE_NAME = "student_info_table";
        ID_COLUMN = "_id";
        ORGANIZATION_CODE_COLUMN = "key_organization_code";
        LOGIN_USER_ID_COLUMN = "key_login_user_id";
        CLASS_ID_COLUMN = "key_class_id";
        CLASS_NAME_COLUMN = "key_class_name";
        STUDENT_NAME_COLUMN = "key_student_name";
        STUDENT_INITIAL_NAME_COLUMN = "key_student_initial_name";
        DATE_OF_BIRTH_COLUMN = "key_date_of_birth";
        FATHER_NAME_COLUMN = "key_father_name";
        FATHER_ADDRESS_COLUMN = "key_father_address";
        FATHER_CONTACT_NUMBER_COLUMN = "key_father_contact_number";
        USER_PROFILE_COLUMN = "key_user_profile";
        ROLL_NUMBER_COLUMN = "key_roll_number";
        Companion = new Companion(null);
        StringBuilder sb = new StringBuilder();
        // Each column definition ends with a comma and spaces; only the last one closes the
        // parentheses and the statement.
        sb.append(" ");
        sb.append("CREATE TABLE ");
        sb.append(TABLE_NAME);
        sb.append(" (");
        sb.append("_id");
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,  ");

        sb.append("key_organization_code");
        sb.append(" TEXT NOT NULL,  ");

        sb.append("key_login_user_id");
        sb.append(" TEXT NOT NULL,  ");

        sb.append("key_class_id");
        sb.append(" TEXT NOT NULL,  ");
        sb.append("key_class_name");
        sb.append(" TEXT NOT NULL,  ");
        sb.append("key_student_name");
        sb.append(" TEXT NOT NULL,  ");
        sb.append("key_student_initial_name");
        sb.append(" TEXT NOT NULL,  ");
        sb.append("key_date_of_birth");
        sb.append(" TEXT NOT NULL,  ");
        sb.append("key_father_name");
        sb.append(" TEXT NOT NULL,  ");
        sb.append("key_father_address");
        sb.append(" TEXT NOT NULL,  ");
        sb.append("key_roll_number");
        sb.append(" TEXT NOT NULL,  ");
        sb.append("key_user_profile");
        // The only column without NOT NULL, so an insert may omit the photo but must supply every
        // other column or SQLite rejects the row.
        sb.append(" BLOB,  ");
        sb.append("key_father_contact_number");
        sb.append(" TEXT NOT NULL);");

        CREATE_TABLE_SQL = sb.toString();

        DATABASE_VERSION = 1;
    }

}
