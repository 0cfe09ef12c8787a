/*
 * Converts between longs and base-24 strings over a fixed alphabet, writing the least significant
 * digit first.
 */
package util.codec;

public class AlphaNumCodec {


    private static final int RADIX = 24;

    // Least significant digit first.
    public static Long  decode( String text) {
        long result = 0L;

        for(int position = 0; position < text.length(); ++position) {
            String alphabet = "GY4LIW7NAX6BFPM5HQSUJ9KV";
            // A character missing from the alphabet gives a digit of -1 and lowers the result.
            // Digits 3 then 2 give 3 + 2*24 = 51.
            long digit = (long)alphabet.indexOf(text.charAt(position));
            result += digit * (long) Math.pow((double) RADIX, (double)position);
        }

        return result;
    }


    public static String encode( Long value) {
        StringBuilder builder = new StringBuilder("");
        // Zero needs its own case because the loop below would not run for it and would return an
        // empty string.
        if (value == 0L) {
            String alphabet = "GY4LIW7NAX6BFPM5HQSUJ9KV";
            char digit = alphabet.charAt(0);
            return String.valueOf(digit);
        } else {
            // Repeated mod and divide emit the low digit first: 51 gives digit 3, then 51/24 = 2
            // gives digit 2. A negative value never enters the loop and returns an empty string.
            while(value > 0L) {
                long remainder = value % (long)RADIX;
                String alphabet = "GY4LIW7NAX6BFPM5HQSUJ9KV";
                char digit = alphabet.charAt((int)remainder);
                builder.append(digit);
                value = value / (long)RADIX;
            }

            return builder.toString();
        }
    }
}
