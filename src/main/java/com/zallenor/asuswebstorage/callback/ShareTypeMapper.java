/*
 * Maps 1, 2 and 3 to themselves and any other value to 0.
 */
package com.zallenor.asuswebstorage.callback;

public  class ShareTypeMapper {
	public static int toShareType(int type){
		switch (type) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		default:
			break;
		}
		return 0;
	}
}
