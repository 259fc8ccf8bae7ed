package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * Specifies {i}Student Information{/i}.
 */
public class StudentInfo2 implements Serializable
{
    /**
     * SNO and Id come from separate keys. Neither takes part in equality or hashing, which use
     * only studentCode.
     */
    @Expose
    @SerializedName("SNO")
    private Integer sno;
    @Expose
    @SerializedName("Id")
    private Integer id;
    @Expose
    @SerializedName("StudentName")
    private String studentName;
    @Expose
    @SerializedName("StudentInitial")
    private String studentInitial;
    @Expose
    @SerializedName("DOB")
    private String dob;
    @Expose
    @SerializedName("RollNo")
    private Integer rollNo;
    @Expose
    @SerializedName("Address")
    private String address;
    @Expose
    @SerializedName("ContactNo")
    private String contactNo;
    @Expose
    @SerializedName("StudentPhoto")
    private String studentPhoto;
    @Expose
    @SerializedName("StudentCode")
    private String studentCode;
    /**
     * selected has no Expose or SerializedName and starts false. It is held apart from the JSON
     * "isChecked" value stored in checked.
     */
    private boolean selected = false;
    @Expose
    @SerializedName("OrganisationCode")
    private String organisationCode;
    /**
     * checked is a boxed Boolean and stays null when "isChecked" is absent, so callers see three
     * states rather than two.
     */
    @Expose
    @SerializedName("isChecked")
    private Boolean checked;

    @Expose
    @SerializedName("ClassName")
    private String className;

    @Expose
    @SerializedName("Name")
    private String name;

    /**
     * qcRejected is boxed, so null means the key was not sent, as opposed to any number.
     */
    @Expose
    @SerializedName("QCRejected")
    private Integer qcRejected;

    /**
     * Return the Address of specific student.
     *
     * @return Address
     */
    public String getAddress() {
        return address;
    }

    /**
     * Return the class name of specific student.
     *
     * @return Class Name
     */
    public String getClassName() {
        return className;
    }

    /**
     * Return the Contact No. of specific student.
     *
     * @return Contact No
     */
    public String getContactNo() {
        return contactNo;
    }

    /**
     * Returns the Date of Birth(DOB)
     * of specific student.
     *
     * @return D.O.B
     */
    public String getDob() {
        return dob;
    }

    /**
     * Returns the Identification no. of spcific
     * student.
     *
     * @return ID No
     */
    public Integer getId() {
        return id;
    }

    /**
     * Checks whether this object is equal to a given Object.
     * <p>
     * The object is equal if and only if passed object is
     * an instance of {@link StudentInfo2} and its student code
     * is also equal.
     */
    @Override
    public boolean equals(final Object o) {

        // Two students are equal exactly when their studentCode values are equal. Two null codes
        // also count as equal, so records without a code collapse into one element of a set.
        if (o == this) {
            return true;
        }
        // instanceof is false for null, so a null argument returns false without a separate check.
        if (o instanceof StudentInfo2 == false) {
            return false;
        }

        final StudentInfo2 other = (StudentInfo2) o;
        final EqualsBuilder eb = new EqualsBuilder();

        eb.append(this.studentCode, other.studentCode);
        return eb.isEquals();
    }

    /**
     * Returns the checked status of specific student.
     *
     * @return Checked
     */
    public Boolean getChecked() {
        return checked;
    }

    /**
     * Return the name of specific student.
     *
     * @return Name
     */
    public String getName() {
        return name;
    }

    /**
     * Return the Organization Code of Organization
     * pertaining to specific student.
     *
     * @return Organization Code
     */
    public String getOrganisationCode() {
        return organisationCode;
    }

    /**
     * Validates this records hash code based on unique identifier
     * i.e., {i}Student Code{/i}
     */
    @Override
    public int hashCode() {

        // Hashes studentCode only, matching equals. Changing one without the other breaks HashSet
        // and HashMap lookups.
        final HashCodeBuilder hb = new HashCodeBuilder();
        hb.append(this.studentCode);
        return hb.toHashCode();
    }

    /**
     * Returns the Roll No of specific student.
     *
     * @return Roll No
     */
    public Integer getRollNo() {
        return rollNo;
    }

    /**
     * Reteurns the sequence number for specific student.
     *
     * @return Sequence No.
     */
    public Integer getSno() {
        return sno;
    }

    /**
     * This value holds special data related to
     * specific student.
     *
     * @return Student Code
     */
    public String getStudentCode() {
        return studentCode;
    }

    /**
     * This field holds the initial of name of
     * specific student.
     *
     * @return Student Initial
     */
    public String getStudentInitial() {
        return studentInitial;
    }

    /**
     * Returns the Name of spcific student.
     *
     * @return Student Name
     */
    public String getStudentName() {
        return studentName;
    }

    /**
     * Return the Url pertaining to the profile
     * photo of specific student.
     *
     * @return Student Photo
     */
    public String getStudentPhoto() {
        return studentPhoto;
    }

    /**
     * Returns the QC rejected value of specific student.
     *
     * @return QC Rejected
     */
    public Integer getQcRejected() {
        return qcRejected;
    }

    /**
     * Checks if the object has been selected or not.
     *
     * @return Selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets the value of {i}Contact No{/i} pertaining to specific coloumn in
     * current recordset as of specific object.
     *
     * @param contactNo Contact No
     */
    public void setContactNo(final String contactNo) {
        this.contactNo = contactNo;
    }

    /**
     * Sets the selection status of the specific
     * object.
     *
     * @param selected Selected
     */
    public void setSelected(final boolean selected) {
        // Selection state does not affect equality or hashing, so toggling it is harmless inside a
        // set.
        this.selected = selected;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Prepares a string representing Student Code pertaining to specific
     * record as of current record-set.
     *
     * @return String representing Student Code
     */
    @Override
    public String toString() {

        final ToStringBuilder tsb = new ToStringBuilder(this);
        tsb.append("studentCode", this.studentCode);
        return tsb.toString();
    }

    public void setRollNo(Integer rollNo) {
        this.rollNo = rollNo;
    }

    /**
     * Changing studentCode changes both equals and hashCode. Calling this while the object sits in
     * a HashSet or serves as a HashMap key leaves that entry unfindable.
     */
    public void setStudentCode(String studentCode) {
        this.studentCode = studentCode;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setQcRejected(final Integer value ) {
        qcRejected = value;
    }

    // Read by SaFeesCollectionView; only the ID card number is set, from the cached login.
    private String idCardNo, collectedFrom, receivedBy;

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getCollectedFrom() {
        return collectedFrom;
    }

    public String getReceivedBy() {
        return receivedBy;
    }
}
