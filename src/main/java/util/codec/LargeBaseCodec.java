/*
 * Decodes a string as a base-65 number whose digits are positions in a fixed alphabet, reading
 * from the right.
 */
package util.codec;

public class LargeBaseCodec {


    private static final int RADIX = 65;

    // Last character is the least significant digit.
    public static Long decode(String text) {
        long result = 0L;
        int length = text.length();

        // position rises from 0 while length falls, so the rightmost character has weight 1.
        // Digits 2 then 5 give 2*65 + 5 = 135, and any character not in the alphabet counts as -1.
        for(int position = 0; length > 0; --length) {
            // Past position 7, the weight 65^position is built as the long product of 65^7 and
            // 65^(position-7).
            if (position > 7) {
                result += (long)"3D_8CTtRmHiekpybgUunMJEhVc1OFrlvKW.9I6S2jN7wZdLYsaBGQ-f4qX50AzoxP".indexOf(text.charAt(length - 1)) * ((long) Math.pow((double)RADIX, 7.0D) * (long) Math.pow((double)RADIX, (double)(position - 7)));
            } else {
                result += (long)"3D_8CTtRmHiekpybgUunMJEhVc1OFrlvKW.9I6S2jN7wZdLYsaBGQ-f4qX50AzoxP".indexOf(text.charAt(length - 1)) * (long) Math.pow((double)RADIX, (double)position);
            }

            ++position;
        }
        return result;
    }
}
