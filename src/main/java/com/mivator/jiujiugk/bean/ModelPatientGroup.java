package com.mivator.jiujiugk.bean;

/**
 * A patient group as the group lists ("newpatient/newlist1" for consultation patients,
 * "newpatient/newlist2" for expert consultation patients) return it. Id 0 is the default group,
 * which can be neither renamed nor deleted.
 */
public class ModelPatientGroup {

    int patient_group_id;
    String title;
    /**
     * The number of patients in the group.
     */
    int count;

    public int getPatient_group_id() {
        return patient_group_id;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }
}
