package com.dalretor.infinity.Inspections;

/**
 * The stored result of one item, as DBUtilities.getItemValues reads it; a condition of 0 means the
 * item was never rated.
 */
public class CurrentValues {
    public int condition = 0;
    public String comment = "";
    public String internalNotes = "";
    public int chksum = 0;
}
