/*
 * Sorts vehicles by vehicle number with case-sensitive String ordering, so uppercase letters sort
 * before lowercase ones.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.VehicleInfo;

import java.util.Comparator;

public class StringKeyComparator implements Comparator<VehicleInfo> {

    public int compare(VehicleInfo firstItem, VehicleInfo secondItem) {
        return firstItem.getVehicleNumber().compareTo(secondItem.getVehicleNumber());
    }

}
