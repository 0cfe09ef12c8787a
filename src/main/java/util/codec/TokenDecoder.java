/*
 * Splits a token into three longs. A token whose last character is not in TERMINATORS goes to
 * TripletCodec. Any other token is decoded with LargeBaseCodec, using bit fields packed into its
 * final character.
 */
package util.codec;

public class TokenDecoder {


    private final static String TERMINATORS = "3D_8CTtR";

    /**
     * Null and empty tokens count as terminated, which sends them down the LargeBaseCodec branch.
     */
    private static boolean isTerminator( String token) {
        return token == null || token.length() == 0 || TERMINATORS.indexOf(token.charAt(token.length() - 1)) >= 0;
    }



    public static Long[] parse( String token) {
        if (!isTerminator(token)) {
            return TripletCodec.decodeTriplet(token);
        } else {
            Long[] ids = new Long[3];
            // the last character packs a flag bit, the middle part's length and the layout mode
            Long code = LargeBaseCodec.decode(token.charAt(token.length() - 1) + "");
            // For code 37 (binary 100101), the flag is 1, the middle length is 2 and the mode is
            // 1.
            int flag = code.intValue() & 1;
            int mode = code.intValue() >> 5;
            int middleLength = (code.intValue() >> 1) & 7;
            if (mode == 1) {
                // With middleLength 2 and a token of length 6, ids[0] comes from characters 0 to 2
                // and ids[1] from characters 3 to 4.
                ids[0] = LargeBaseCodec.decode(token.substring(0, token.length() - middleLength - 1));
                ids[1] = LargeBaseCodec.decode(token.substring(token.length() - middleLength - 1, token.length() - 1));
                ids[2] = (long)flag;
            } else {
                // Otherwise only the last character is split off: ids[1] becomes its code shifted
                // right once and ids[2] its low bit, so code 13 gives 6 and 1.
                ids[0] = LargeBaseCodec.decode(token.substring(0, token.length() - 1));
                ids[1] = LargeBaseCodec.decode(token.charAt(token.length() - 1) + "");
                code = (long) (ids[1].intValue() >> 1);
                flag = ids[1].intValue() & 1;
                ids[1] = code;
                ids[2] = (long)flag;
            }

            return ids;
        }
    }
}
