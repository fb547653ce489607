package com.dalretor.infinity.Maintenance;

/**
 * Holds the values of a task's sanitizer report, as DBUtilities.saveSanitizer, getSanitizerValues
 * and getCompletedSanitizers use them.
 */
public class SanitizerActivity {

    public static class CurrentValues {
        public String taskID = "";
        public String workDescription = "";
        public String partsInventory = "";
        public String notes = "";
        public String truckCharge = "";
        public String rate = "";
        public String signedOffBy = "";
        public String completedDate = "";
        public int nCause = 0;
        public int hours = 0;
        public int minutes = 0;
        public double materialCost = 0;
        public double parkingCost = 0;
        public double tolls = 0;
        public double total = 0;
    }
}
