/*
 * Turns an id string into a token in two stages. decodeToNumber reads the id as a base-12 number
 * whose digits are positions in symbols. formatNumber rewrites that number in base 65 over
 * alphabet and passes the result through TokenDecoder.parse and TripletCodec.encodeTriplet.
 */
package net.obmevia.utility;

import util.codec.TokenDecoder;
import util.codec.TripletCodec;

public class IdCodec {

	private final String symbols = "7134*62958#0";
	private final String alphabet = "3D_8CTtRmHiekpybgUunMJEhVc1OFrlvKW.9I6S2jN7wZdLYsaBGQ-f4qX50AzoxP";
	/**
	 * Must equal the length of alphabet, because remainders modulo this value index into it.
	 */
	private final int alphabetSize = 65;
	/**
	 * Equals the twelve characters of symbols.
	 */
	private final int radix = 12;
	
	public int markerA = -1;
	public int markerB = -1;
	public long markerLong = -999;
	
	/**
	 * Converts an id into its token form.
	 */
	public String encode(String long_id) {
		Long numeric = decodeToNumber(long_id);
		return formatNumber(numeric);
	}
	
	/**
	 * Reads the id as a base-12 number written with the symbol set.
	 */
	public Long decodeToNumber(String long_id) {
		Long numeric = new Long("0");
		int range = 7;
		int pos = 0;
		for (int a = long_id.length(); a > 0; a--) {
			Long t7, t8;
			// Above position 7, the weight is built as radix^7 times radix^(pos-7), which is the
			// same power. A character missing from symbols has index -1 and so subtracts its
			// weight.
			if (pos > range) {
				t7 = new Long(symbols.indexOf("" + long_id.charAt(a - 1)));
				t8 = (long) Math.pow(radix, range);
				t8 *= (long) Math.pow(radix, pos - range);
			} else {
				t7 = new Long(symbols.indexOf("" + long_id.charAt(a - 1)));
				t8 = (long) Math.pow(radix, pos);
			}
			// Digits are read right to left, so an id whose characters sit at indexes 1 then 2 of
			// symbols gives 1*12 + 2 = 14.
			numeric += t7 * t8;
			pos++;
		}
		return numeric;
	}
	
	
	/**
	 * Writes the number in the 65-character alphabet and re-encodes the parsed parts.
	 */
	public String formatNumber(Long numeric) {
		StringBuilder string = new StringBuilder();

		// A value below 1 gives an empty string. For 70, the remainders are 5 then 1, and
		// reversing puts alphabet's index 1 before its index 5.
		while (numeric.compareTo(new Long("1")) >= 0) {
			int t1 = new Long(numeric % alphabetSize).intValue();
			string.append(alphabet.charAt(t1));
			numeric /= alphabetSize;
		}

		// Only the first three parsed values are used.
		Long[] tp = TokenDecoder.parse(string.reverse().toString());

		String token = TripletCodec.encodeTriplet(tp[0],  tp[1],  tp[2]);
		
		return token;
	}
	

}
