/*
 * Packs a sequence of strings into one buffer, writing each as its decimal length, the separator
 * x, then the text, so values may themselves contain x or digits. put appends to the end and next
 * or nextP consume from the front, so entries come back in the order they were written. nextP
 * turns any parse failure into null and discards whatever remains.
 */
package ralnorex.freezoneplus;

import java.text.ParseException;
import java.util.ArrayList;

public class Strings {
    static final String sep = "x";
    StringBuilder buffer;

    public Strings(String in){
        if (in ==null){
            buffer = new StringBuilder();
        } else {
            buffer = new StringBuilder(in);
        }
    }

    public Strings(){
        buffer = new StringBuilder();
    }

    /**
     * The given builder is used directly, not copied, so reading entries deletes text from the
     * caller's builder.
     */
    public Strings(StringBuilder in){
        if (in ==null){
            buffer = new StringBuilder();
        } else {
            buffer = in;
        }
    }

    // Appends a length-prefixed entry: <length>x<value>
    public void put(String in){

        if (in ==null) return;


        buffer.append(in.length());
        buffer.append(sep);
        buffer.append(in);

    }

    /**
     * For "3xabc2xhi" this returns "abc" and leaves "2xhi". pos is -1 when there is no separator
     * and 0 when the buffer starts with one; both throw. A non-numeric prefix makes parseInt throw
     * NumberFormatException instead.
     */
    public String next() throws ParseException {
        if (buffer.length()<=0) return null;




        int pos = buffer.indexOf(sep);
        if (pos<=0) throw new ParseException(pos + "No Length Field" + buffer, pos);



        int len=Integer.parseInt(buffer.substring(0,pos));
        if (pos+1+len > buffer.length()) throw new ParseException("Length past end", pos);

        String ret=buffer.substring(pos+1,pos+1+len);

        buffer.delete(0,pos + 1 + len);
        return ret;
    }

    public String nextP(){
        try {
            return next();
        } catch (Exception e){
            // Clearing the buffer makes every later call return null and empty() return true.
            buffer.setLength(0);
            return null;
        }
    }

    /**
     * Reads at most 1000 entries. A failed entry adds one null and empties the buffer, which ends
     * the loop.
     */
    public ArrayList<String> nextAll(){
        ArrayList<String> ret=new ArrayList<>();
        for (int i=0;!empty();i++) {
            if (i>=1000) break;
            ret.add(nextP());
        }
        return ret;
    }

    /**
     * Reads rows of s entries each, padding the last row with nulls. For example, five entries
     * with s=2 give three rows, the last being [e, null]. With s=0 nothing is consumed, so a
     * non-empty buffer gives 1000 empty rows.
     */
    public String[][] mapAll(int s){
        ArrayList<String[]> ret = new ArrayList<>();
        for (int i = 0; !empty(); i++) {
            if (i >=1000) break;

            String[] add = new String[s];
            for (int j = 0; j < add.length; j++) add[j] = nextP();
            ret.add(add);
        }
        return ret.toArray(new String[0][]);
    }

    public boolean empty(){
        if (buffer.length()<=0)
            return true;
        else
            return false;
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
