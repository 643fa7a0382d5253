/*
 * Named group holding a list of VovItemObj children, with bean-style accessors, an empty
 * constructor and one that sets both fields.
 */
package vn.galvevik.common.json;

import java.io.Serializable;
import java.util.ArrayList;

public class VovItemObjGroup implements Serializable {

    public String groupName;
    /**
     * Stays null until the two-argument constructor or setArrayListChildVov assigns it.
     */
    public ArrayList<VovItemObj> arrayListChildVov;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ArrayList<VovItemObj> getArrayListChildVov() {
        return arrayListChildVov;
    }

    public void setArrayListChildVov(ArrayList<VovItemObj> arrayListChildVov) {
        this.arrayListChildVov = arrayListChildVov;
    }

    public VovItemObjGroup() {
    }

    /**
     * Stores the given list by reference, not a copy, so later changes to the caller's list show
     * up here.
     */
    public VovItemObjGroup(String groupName, ArrayList<VovItemObj> arrayListChildVov) {
        this.groupName = groupName;
        this.arrayListChildVov = arrayListChildVov;
    }
}
