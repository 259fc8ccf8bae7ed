/*
 * Gathers the menu lists for many roles and departments from one JSON object, each list under its
 * own key and with its own element type. Every list starts null and stays null when its key is
 * missing, so a caller must check for null before iterating. The getters return the stored list
 * itself without copying, so changes made through a returned list are seen by every later caller
 * of the same getter.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * Menu items for each module
 */
public class ModuleItems implements Serializable {
    @SerializedName("AdministrationItems")
    @Expose
    private List<AdministrationMenuItem> administrationItems = null;
    @SerializedName("BusDriverItems")
    @Expose
    private List<MenuGridItem> busDriverItems = null;
    @SerializedName("CustomerCareItems")
    @Expose
    private List<MenuLink> customerCareItems = null;
    @SerializedName("DeliveryTrackItems")
    @Expose
    private List<MenuItem2> deliveryTrackItems = null;
    @SerializedName("DispatchItems")
    @Expose
    private List<MenuItem4> dispatchItems = null;
    @SerializedName("DistanceTeamItems")
    @Expose
    private List<MenuTile3> distanceTeamItems = null;
    @SerializedName("EmbossingItems")
    @Expose
    private List<MenuData> embossingItems = null;
    @SerializedName("FieldSalesItems")
    @Expose
    private List<MenuItem6> fieldSalesItems = null;
    @SerializedName("FinancialDeptItems")
    @Expose
    private List<MenuCard3> financialDeptItems = null;
    @SerializedName("HumanResourcesItems")
    @Expose
    private List<MenuLink2> humanResourcesItems = null;
    @SerializedName("InwardItems")
    @Expose
    private List<MenuItem3> inwardItems = null;
    @SerializedName("LanyardMakingItems")
    @Expose
    private List<ClassMenuCard> lanyardMakingItems = null;
    @SerializedName("MentorItems")
    @Expose
    private List<MenuCard> mentorItems = null;
    @SerializedName("OutwardItems")
    @Expose
    private List<MenuItem5> outwardItems = null;
    @SerializedName("ParentItems")
    @Expose
    private List<MenuEntry5> parentItems = null;
    @SerializedName("PetrolAccountantItems")
    @Expose
    private List<ClassMenuItem3> petrolAccountantItems = null;
    @SerializedName("PhotoCropItems")
    @Expose
    private List<MenuEntry> photoCropItems = null;
    @SerializedName("PreFranchiseItems")
    @Expose
    private List<MenuTile> preFranchiseItems = null;
    /**
     * PrintingOrderItems and ScreenPrintingItems hold PrintingMenuItem and ScreenPrintingMenuItem
     * entries. These share the same three string keys as AdministrationMenuItem but are separate
     * classes, so one cannot be passed where another is expected.
     */
    @SerializedName("PrintingOrderItems")
    @Expose
    private List<PrintingMenuItem> printingOrderItems = null;
    @SerializedName("QualityCheckItems")
    @Expose
    private List<MenuEntry2> qualityCheckItems = null;
    @SerializedName("ReadyToPrintOrderItems")
    @Expose
    private List<MenuEntry3> readyToPrintOrderItems = null;
    @SerializedName("SalesExecutiveItems")
    @Expose
    private List<MenuCard2> salesExecutiveItems = null;
    @SerializedName("SalesManagerItems")
    @Expose
    private List<MenuEntry6> salesManagerItems = null;
    @SerializedName("SchoolAccountantItems")
    @Expose
    private List<MenuTile4> schoolAccountantItems = null;
    /**
     * The lists differ only by key and element type. This class offers no lookup by key, so adding
     * a module needs a new field with its own SerializedName key and its own getter.
     */
    @SerializedName("SchoolAdminItems")
    @Expose
    private List<HomeMenuItem> schoolAdminItems = null;
    @SerializedName("ScreenPrintingItems")
    @Expose
    private List<ScreenPrintingMenuItem> screenPrintingItems = null;
    @SerializedName("TeacherItems")
    @Expose
    private List<ClassMenuItem2> teacherItems = null;
    @SerializedName("TechnicalSupportItems")
    @Expose
    private List<MenuEntry4> technicalSupportItems = null;

    /**
     * Like every getter here, this returns the field as stored, so the result may be null and
     * edits to it change this object's state.
     */
    public List<ClassMenuItem2> getTeacherItems() {
        return teacherItems;
    }

    public List<MenuEntry4> getTechnicalSupportItems() {
        return technicalSupportItems;
    }

    public List<AdministrationMenuItem> getAdministrationItems() {
        return administrationItems;
    }

    public List<MenuGridItem> getBusDriverItems() {
        return busDriverItems;
    }

    public List<MenuLink> getCustomerCareItems() {
        return customerCareItems;
    }

    public List<MenuItem2> getDeliveryTrackItems() {
        return deliveryTrackItems;
    }

    public List<MenuItem4> getDispatchItems() {
        return dispatchItems;
    }

    public List<MenuTile3> getDistanceTeamItems() {
        return distanceTeamItems;
    }

    public List<MenuData> getEmbossingItems() {
        return embossingItems;
    }

    public List<MenuItem6> getFieldSalesItems() {
        return fieldSalesItems;
    }

    public List<MenuCard3> getFinancialDeptItems() {
        return financialDeptItems;
    }

    public List<MenuLink2> getHumanResourcesItems() {
        return humanResourcesItems;
    }

    public List<MenuItem3> getInwardItems() {
        return inwardItems;
    }

    public List<ClassMenuCard> getLanyardMakingItems() {
        return lanyardMakingItems;
    }

    public List<MenuCard> getMentorItems() {
        return mentorItems;
    }

    public List<MenuItem5> getOutwardItems() {
        return outwardItems;
    }

    public List<MenuEntry5> getParentItems() {
        return parentItems;
    }

    public List<ClassMenuItem3> getPetrolAccountantItems() {
        return petrolAccountantItems;
    }

    public List<MenuEntry> getPhotoCropItems() {
        return photoCropItems;
    }

    public List<MenuTile> getPreFranchiseItems() {
        return preFranchiseItems;
    }

    public List<PrintingMenuItem> getPrintingOrderItems() {
        return printingOrderItems;
    }

    public List<MenuEntry2> getQualityCheckItems() {
        return qualityCheckItems;
    }

    public List<MenuEntry3> getReadyToPrintOrderItems() {
        return readyToPrintOrderItems;
    }

    public List<MenuCard2> getSalesExecutiveItems() {
        return salesExecutiveItems;
    }

    public List<MenuEntry6> getSalesManagerItems() {
        return salesManagerItems;
    }

    public List<MenuTile4> getSchoolAccountantItems() {
        return schoolAccountantItems;
    }

    public List<HomeMenuItem> getSchoolAdminItems() {
        return schoolAdminItems;
    }

    /**
     * Each of the 28 lists has exactly one getter and no setter, so a ModuleItems object's lists
     * are set only by deserialization or reflection.
     */
    public List<ScreenPrintingMenuItem> getScreenPrintingItems() {
        return screenPrintingItems;
    }
}
