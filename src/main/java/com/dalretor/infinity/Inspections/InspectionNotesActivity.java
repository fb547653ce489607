package com.dalretor.infinity.Inspections;

/**
 * Holds the values of a task's inspection notes, as DBUtilities.saveNotes and getNotesValues use
 * them.
 */
public class InspectionNotesActivity {

    public static class CurrentValues {
        public String optionalNotes = "";
        public String internalNotes = "";
        public String approvalNotes = "";
        public int hours = 0;
        public int minutes = 0;
        public double materialsInternal = 0;
        public double labourInternal = 0;
        public double materialApproval = 0;
        public double labourApproval = 0;
    }
}
