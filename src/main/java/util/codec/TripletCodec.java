/*
 * Packs three longs into one string with AlphaNumCodec and unpacks them again. The third value
 * leads, then comes one character giving the middle part's length, then the second value, and the
 * first value forms the tail.
 */
package util.codec;

public class TripletCodec {

    public static Long[] decodeTriplet( String token) {
        Long[] ids = new Long[]{0L, 0L, 0L};
        // A null token or one under three characters returns all zeros, as does a token shorter
        // than the length its second character announces.
        if (token != null && token.length() >= 3) {
            token = token.toUpperCase();
            long kind = AlphaNumCodec.decode(String.valueOf(token.charAt(0)));
            // the second character holds the length of the middle part
            Long decoded = AlphaNumCodec.decode(String.valueOf(token.charAt(1)));
            // A length character outside the alphabet decodes to -1, which makes middleEnd 1. The
            // substring(2, 1) call below then throws, and the catch returns zeros.
            int middleEnd = (int) decoded.longValue() + 2;
            if (token.length() < middleEnd) {
                return ids;
            }

            try {
                decoded = AlphaNumCodec.decode(token.substring(2, middleEnd));
                Long last = AlphaNumCodec.decode(token.substring(middleEnd));
                long middle = (long) decoded;
                ids[0] = new Long((long) last);
                ids[1] = new Long(middle);
                ids[2] = kind;
            } catch (Exception e) {
                ids = new Long[]{0L, 0L, 0L};
            }
        }

        return ids;
    }

    public static String encodeTriplet(long first, long second, long third) {
        String head = AlphaNumCodec.encode(third);
        String middle = AlphaNumCodec.encode(second);
        String middleLength = AlphaNumCodec.encode((long) middle.length());
        // For second = 51 the middle is two characters long, so the length character encodes 2 and
        // decodeTriplet reads the middle from indexes 2 and 3.
        return head + middleLength + middle + AlphaNumCodec.encode(first);
    }
}
