package com.dalretor.infinity.Models;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of one completed inspection task, one entry per notes pseudo-item or inspection row,
 * as DBUtilities.getCompletedInspections fills them.
 */
public class InspectionList {

    public List<InspectionItems> items = new ArrayList<>();

    public void addItem(InspectionItems item) {
        items.add(item);
    }

    public static class InspectionItems {
        public String TaskID;
        public String Area;
        public String Item;
        public String Rating;
        public String Comment;
        public String InternalNotes;
        public String Completed;
        public String CheckSum;
    }
}
