/*
 * Mutable holder pairing a list of entries with a sort mode, which starts as SORT_BY_NAME. The
 * mode is a plain int, and setSortMode stores any value without checking it against the SORT_
 * constants.
 */
package com.zallenor.asuswebstorage.model;

import com.zallenor.asuswebstorage.fileentry.FileEntry;

import java.util.ArrayList;

public class SortSettings {
	public static int SORT_NONE = 0;
	public static int SORT_BY_NAME = 1;
	public static int SORT_BY_DATE = 2;
	public static int SORT_BY_SIZE = 3;

	private ArrayList<FileEntry> items;
	private int sortMode = SORT_BY_NAME;

	public SortSettings(){
	}

	public ArrayList<FileEntry> getItems() {
		return items;
	}

	public int getSortMode() {
		return sortMode;
	}

	public void setItems(ArrayList<FileEntry> items) {
		this.items = items;
	}

	public void setSortMode(int sortMode) {
		this.sortMode = sortMode;
	}
}
