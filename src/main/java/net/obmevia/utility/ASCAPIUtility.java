package net.obmevia.utility;

import java.util.HashMap;

public class ASCAPIUtility {
	
	private static ASCAPIUtility instance;
	
	public native String getProductSID(String productID, int regionID);
	public native String getProductProgrmKey(String productID, int regionID);
	public native String getServerAuthorization(String userID, String password, int productID, String uri, String strDateTime, HashMap<String, String> headers, String xtmsServiceID, String signature);
	public native String getSymmetryPasswordFunction(String userID, String pwd, int productID);
	
	private ASCAPIUtility() {
		System.loadLibrary("api");
	}
	
	public static synchronized ASCAPIUtility getInstance() {
		if (instance == null)
			instance = new ASCAPIUtility();
		return instance;
	}
}
