/*
 * Checks the share-code codecs against each other. A triplet encoded by TripletCodec decodes back,
 * in either case. A numeric code's IdCodec token decodes the same as its number written in the
 * long-form alphabet. Malformed codes decode to three zeros instead of throwing.
 */
package util.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import net.obmevia.utility.IdCodec;
import org.junit.Test;

/** Share codes (jobs 29 and 30): made by IdCodec and TripletCodec, read back by TokenDecoder. */
public class ShareCodeTest {

    @Test
    public void tripletCodeDecodesToItsThreeNumbers() {
        String code = TripletCodec.encodeTriplet(123456789L, 3L, 1L);
        assertArrayEquals(new Long[]{123456789L, 3L, 1L}, TokenDecoder.parse(code));
        // codes are typed by hand, so case does not matter
        assertArrayEquals(new Long[]{123456789L, 3L, 1L}, TokenDecoder.parse(code.toLowerCase()));
    }

    @Test
    public void numericCodeBecomesTheTripletOfItsLongForm() {
        IdCodec codec = new IdCodec();
        String numeric = "4129*#3";
        Long number = codec.decodeToNumber(numeric);
        // 4129*#3 read in base 12 with the symbols 7134*62958#0
        assertEquals((((((3L * 12 + 1) * 12 + 6) * 12 + 7) * 12 + 4) * 12 + 10) * 12 + 2, (long) number);
        // encode gives the token under test; the loop below builds the expected long form on its
        // own.
        String token = codec.encode(numeric);
        StringBuilder longForm = new StringBuilder();
        String alphabet = "3D_8CTtRmHiekpybgUunMJEhVc1OFrlvKW.9I6S2jN7wZdLYsaBGQ-f4qX50AzoxP";
        // Writes number in base 65 with the most significant digit first, because each remainder
        // is prepended.
        for (long n = number; n > 0; n /= 65) {
            longForm.insert(0, alphabet.charAt((int) (n % 65)));
        }
        assertArrayEquals(TokenDecoder.parse(longForm.toString()), TokenDecoder.parse(token));
    }

    @Test
    public void malformedCodeGivesZeros() {
        // the length digit (V = 23) points past the end of the code
        assertArrayEquals(new Long[]{0L, 0L, 0L}, TokenDecoder.parse("GVA"));
        // A two-character code also decodes to all zeros.
        assertArrayEquals(new Long[]{0L, 0L, 0L}, TokenDecoder.parse("GY"));
    }
}
