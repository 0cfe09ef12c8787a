package com.zallenor.asuswebstorage.model;

import com.zallenor.asuswebstorage.entity.fileentry.FileListEntry;

import java.util.ArrayList;

public class SortSettings {
	public static int SORT_NONE = 0;
	public static int SORT_BY_NAME = 1;
	public static int SORT_BY_DATE = 2;
	public static int SORT_BY_SIZE = 3;

	private ArrayList<FileListEntry> items;
	/**
	 * Defaults to name order; setSortMode accepts any int without checking it against the SORT_
	 * constants.
	 */
	private int sortMode = SORT_BY_NAME;

	public SortSettings(){
	}

	public ArrayList<FileListEntry> getItems() {
		return items;
	}

	public int getSortMode() {
		return sortMode;
	}

	public void setItems(ArrayList<FileListEntry> items) {
		this.items = items;
	}

	public void setSortMode(int sortMode) {
		this.sortMode = sortMode;
	}
}
