/*
 * Checks the Strings encoding, which writes each value as its length, then an x, then the value.
 */
package ralnorex.freezoneplus;

import static org.junit.Assert.*;

import java.text.ParseException;
import java.util.Arrays;

import org.junit.Test;

public class StringsTest {
    @Test
    public void putThenNextGivesEachValueBack() throws ParseException {
        Strings out = new Strings();
        for (String value : new String[]{"x", "12x3", "", "42", null, "MTN"}) out.put(value);
        // "x" gives 1xx, "12x3" gives 4x12x3, "" gives 0x, 42 gives 2x42, null gives nothing, and
        // MTN gives 3xMTN.
        assertEquals("1xx4x12x30x2x423xMTN", out.toString());
        Strings in = new Strings(out.toString());
        assertEquals("x", in.next());
        assertEquals("12x3", in.next());
        assertEquals("", in.next());
        assertEquals(Arrays.asList("42", "MTN"), in.nextAll());
        assertTrue(in.empty());
        assertNull(in.next());
    }

    @Test
    public void mapAllGroupsEntries() {
        // The entries form rows of two: a and b, then c with the missing slot left null.
        String[][] rows = new Strings("1xa1xb1xc").mapAll(2);
        assertEquals("[[a, b], [c, null]]", Arrays.deepToString(rows));
    }

    @Test
    public void noLengthFieldThrowsAndNextPGivesNull() {
        // The input has no length before the x, so nextP gives null where next throws
        // ParseException.
        assertNull(new Strings("x3abc").nextP());
        try {
            new Strings("abc").next();
            fail();
        } catch (ParseException expected) {
        }
    }
}
