/*
 * Turns a shared entry's permissions into six public booleans, using either a hex bit mask or a
 * pair of named permission codes, depending on which constructor is called. Both constructors
 * compare the entry's two names with the owner name to decide which part of the input applies.
 * Both fall back to setAllEnabled when the permission input is missing, when both names are null
 * or blank, or when the secondary name equals the owner. The code-based constructor hands the
 * chosen code to applyCode, which compares it with values read from ConfigResources through the
 * given Context.
 */
package com.zallenor.asuswebstorage.fileentry;

import android.content.Context;

import com.zallenor.asuswebstorage.utility.ConfigResources;

public class ShareStatus {

	/**
	 * Stays null when the given owner is null or blank, so every equals test against it fails and
	 * the non-owner branches are taken.
	 */
	private String ownerName = null;
	public String primaryName;
	public String secondaryName;
	public String flagsHex;
	public String ownerCode;
	public String otherCode;
	public boolean enabled = false;
	public boolean readable = false;
	public boolean writable = false;
	public boolean shareable = false;
	public boolean resolved = false;
	public boolean finished = false;

	public ShareStatus(Context context, String owner, String prname, String secname, String flagshex) {
		if (owner != null && owner.trim().length() > 0) {
			ownerName = owner;
		}
		primaryName = prname;
		secondaryName = secname;
		flagsHex = flagshex;
		if (flagsHex == null || flagsHex.length() <= 0) {
			setAllEnabled();
			return;
		}
		// Checked only after the empty-mask test, so a blank primary name takes the secondary
		// name's value only when a mask is present.
		if (primaryName == null || primaryName.trim().length() == 0) {
			primaryName = secondaryName;
		}
		// The hex string packs permission bits; which bits apply depends on who owns the entry
		int pos = 0;
		// Parsed before any name check, so a non-hex string throws NumberFormatException even when
		// a later branch would enable everything. For example, "A5" parses to binary 10100101.
		int flags = Integer.parseInt(flagsHex, 16);
		if (secondaryName == null && primaryName == null) {
			setAllEnabled();
		} else if (secondaryName == null || secondaryName.trim().length() <= 0 || !secondaryName.equals(ownerName)) {
			if ((primaryName == null || primaryName.trim().length() == 0)
					&& (secondaryName == null || secondaryName.trim().length() == 0)) {
				setAllEnabled();
				return;
			}
			// Example for the owner: with "A5", bits 7 down to 4 are 1, 0, 1, 0, so readable and
			// shareable are true and writable and enabled are false.
			if (primaryName != null && primaryName.trim().length() > 0 && primaryName.equals(ownerName)) {
				pos = 7;
				readable = ((flags >> pos) & 1) == 1;
				pos = 6;
				writable = ((flags >> pos) & 1) == 1;
				pos = 5;
				shareable = ((flags >> pos) & 1) == 1;
				pos = 4;
				enabled = ((flags >> pos) & 1) == 1;
			} else if (secondaryName != null && secondaryName.trim().length() > 0 && primaryName != null
					&& primaryName.trim().length() > 0 && !secondaryName.equals(ownerName)) {
				// Example for a non-owner: with "A5", bits 3 down to 0 are 0, 1, 0, 1, so only
				// writable and enabled are true.
				pos = 3;
				readable = ((flags >> pos) & 1) == 1;
				pos = 2;
				writable = ((flags >> pos) & 1) == 1;
				pos = 1;
				shareable = ((flags >> pos) & 1) == 1;
				pos = 0;
				enabled = ((flags >> pos) & 1) == 1;
			} else {
				// Reached when the secondary name is blank and the primary name is not the owner;
				// it reads the same low four bits.
				pos = 3;
				readable = ((flags >> pos) & 1) == 1;
				pos = 2;
				writable = ((flags >> pos) & 1) == 1;
				pos = 1;
				shareable = ((flags >> pos) & 1) == 1;
				pos = 0;
				enabled = ((flags >> pos) & 1) == 1;
			}
			// On the mask path both are set true after the bits are read, whatever the bit values
			// were.
			resolved = true;
			finished = true;
		} else {
			setAllEnabled();
		}
	}

	public ShareStatus(Context context, String owner, String prname, String secname, String ownerCode, String otherCode) {
		if (owner != null && owner.trim().length() > 0) {
			ownerName = owner;
		}
		primaryName = prname;
		secondaryName = secname;
		this.ownerCode = ownerCode;
		this.otherCode = otherCode;
		// Both codes must be present; if either is missing, no name checks run and every flag is
		// enabled.
		if (ownerCode == null || ownerCode.length() <= 0 || otherCode == null || otherCode.length() <= 0) {
			setAllEnabled();
			return;
		}
		if (primaryName == null || primaryName.trim().length() == 0) {
			primaryName = secondaryName;
		}
		if (secondaryName == null && primaryName == null) {
			setAllEnabled();
		} else if (secondaryName == null || secondaryName.trim().length() <= 0 || !secondaryName.equals(ownerName)) {
			if ((primaryName == null || primaryName.trim().length() == 0)
					&& (secondaryName == null || secondaryName.trim().length() == 0)) {
				setAllEnabled();
				return;
			}
			if (primaryName != null && primaryName.trim().length() > 0 && primaryName.equals(ownerName)) {
				// Only a primary name equal to the owner gets ownerCode; any other primary name
				// gets otherCode, including when ownerName is null.
				applyCode(context, ownerCode);
			} else {
				applyCode(context, otherCode);
			}
		} else {
			setAllEnabled();
		}
	}

	// Maps a permission code from the configured resources onto the flags; unknown codes leave them unchanged
	private void applyCode(Context context, String code) {
		// The code is never null here, because the constructor has already checked it. Matches are
		// tried in this order and the first equal value wins. All fields start false, so an
		// unrecognised code leaves every flag false.
		if (code.equals(ConfigResources.getCanEdit(context))) {
			setAllEnabled();
		} else if (code.equals(ConfigResources.getCanEditNotShare(context))) {
			enabled = true;
			readable = true;
			writable = true;
			shareable = true;
			resolved = true;
			finished = false;
		} else if (code.equals(ConfigResources.getCanDownload(context))) {
			enabled = false;
			readable = false;
			writable = true;
			shareable = false;
			resolved = true;
			finished = false;
		} else if (code.equals(ConfigResources.getReadOnly(context))) {
			enabled = false;
			readable = false;
			writable = true;
			shareable = false;
			resolved = false;
			finished = false;
		} else if (code.equals(ConfigResources.getUploadOnly(context))) {
			enabled = false;
			readable = true;
			writable = false;
			shareable = false;
			resolved = false;
			finished = false;
		} else if (code.equals(ConfigResources.getDeleteOnly(context))) {
			enabled = true;
			readable = false;
			writable = false;
			shareable = false;
			resolved = false;
			finished = false;
		} else if (code.equals(ConfigResources.getCanDoNothing(context))) {
			enabled = false;
			readable = false;
			writable = false;
			shareable = false;
			resolved = false;
			finished = false;
		}
	}

	/**
	 * Shared fallback for missing input and for an owner-matched secondary name; it also marks the
	 * status as resolved and finished.
	 */
	private void setAllEnabled() {
		enabled = true;
		readable = true;
		writable = true;
		shareable = true;
		resolved = true;
		finished = true;
	}
}
