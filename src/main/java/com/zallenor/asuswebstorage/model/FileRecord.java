/*
 * Pairs a file name with its size, filled either through setters or from the current row of a
 * database cursor.
 */
package com.zallenor.asuswebstorage.model;

import android.database.Cursor;

public class FileRecord {
	private String name;
	private long size;
	public FileRecord(){

	}
	/**
	 * The cursor must sit on a row whose column 0 is the name and column 1 the size; columns are
	 * read by position.
	 */
	public FileRecord(Cursor cursor){
		setName(cursor.getString(0));
		setSize(cursor.getLong(1));
	}
	public String getName() {
		return name;
	}
	public long getSize() {
		return size;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSize(long size) {
		this.size = size;
	}
	
}
