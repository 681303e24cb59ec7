/*
 * Wraps HttpURLConnection to make browser-like GET or form POST requests and return the reply in
 * one of three forms: a joined string, the full text, or a deserialized VpnProfile. All three
 * readers go through sendRaw. It percent-encodes query values, sets timeouts and headers, writes
 * any form body, and on a 301, 302 or 303 reply opens one new connection to the Location target.
 * Failures are printed and stored in the shared static lastError, and the reader returns null.
 * lastError is cleared at the start of every sendRaw call.
 */
package ralnorex.freezoneplus;

import de.blinkt.openvpn.VpnProfile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Http {
    /**
     * Static, so it is shared by every caller and thread. It holds the toString of the last caught
     * exception, or null once a new request starts.
     */
    public static String lastError = null;

    //Send an HTTP Request to a URL, If params not null use it as a POST
    public static HttpURLConnection sendRaw(String url, String[][] params, String[][] property) {
        HttpURLConnection conn = null;
        try {
            lastError = null;
            // Each value after an '=' is percent-encoded up to the next '&', so callers can pass
            // raw query values in the URL.
            url=encode(url);
            URL urlToRequest = new URL(url);
            conn = (HttpURLConnection) urlToRequest.openConnection();




            // setFollowRedirects changes the process-wide default for every later
            // HttpURLConnection, while the next line covers only this one. Redirects are handled
            // by hand below.
            HttpURLConnection.setFollowRedirects(false);

            conn.setInstanceFollowRedirects(false);


            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(7500);
            conn.setReadTimeout(30000);
            conn.setUseCaches(false);

            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64; rv:52.0) Gecko/20100101 Firefox/52.0");
            conn.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            // Asking for the identity encoding keeps the server from compressing the body, so the
            // readers get plain bytes.
            conn.setRequestProperty("Accept-Encoding", "identity");

            // Caller headers are set after the defaults, and setRequestProperty replaces an
            // existing value, so a caller can override any default header.
            if(property != null && property.length > 0){
                for(int i = 0 ; i < property.length ; i++){
                    conn.setRequestProperty(property[i][0], property[i][1]);
                }
            }
            // Only a non-empty params array produces a body. Calling getOutputStream turns the
            // request into a POST.
            if (params !=null && params.length > 0) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                DataOutputStream printout = new DataOutputStream(conn.getOutputStream());

                String outputs="";
                for (int i=0; i < params.length; i++){
                    // Names are written as given and values are URL-encoded, with '&' between
                    // pairs but not after the last. For example, {{"a","1 2"},{"b","x"}} gives
                    // a=1+2&b=x.
                    outputs = outputs +params[i][0] + "=" + URLEncoder.encode(params[i][1]) + ((i+1 < params.length) ? "&" : "");
                }

                // writeBytes writes one byte per char, keeping only the low eight bits.
                printout.writeBytes(outputs);

                printout.flush();
                printout.close();
            }


            // getResponseCode sends the request and blocks until the status arrives or a timeout
            // fires.
            int status = conn.getResponseCode();

            if (status != HttpURLConnection.HTTP_OK) {
                // Only these three codes are followed, and only once. The new connection carries
                // the caller headers but not the form body or the Accept header, and it is not
                // sent until the caller reads from it. Any other non-200 status returns the
                // original connection unchanged.
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER){
                    String newUrl = conn.getHeaderField("Location");

                    // A missing or relative Location makes new URL throw MalformedURLException,
                    // which the catch turns into a null result.
                    conn = (HttpURLConnection) new URL(newUrl).openConnection();


                    HttpURLConnection.setFollowRedirects(false);

                    conn.setInstanceFollowRedirects(false);


                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    conn.setUseCaches(false);

                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64; rv:52.0) Gecko/20100101 Firefox/52.0");
                    conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                    conn.setRequestProperty("Accept-Encoding", "identity");

                    if(property != null && property.length > 0){
                        for(int i = 0 ; i < property.length ; i++){
                            conn.setRequestProperty(property[i][0], property[i][1]);
                        }
                    }

                    System.out.println("xxxRedirect to URL : " + newUrl);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            lastError = e.toString();
            conn = null;
        }
        return conn;
    }
    /**
     * Reads the body line by line and joins the lines without their line breaks.
     * DataInputStream.readLine turns each byte into one char without charset decoding. Returns
     * null if sendRaw or any read fails.
     */
    public static String send(String url,String[][] params, String[][] property){
        HttpURLConnection conn=null;
        DataInputStream input=null;
        String contents=null;

        try {
            conn = sendRaw(url, params,property);
            if (conn == null) return null;
            input = new DataInputStream(conn.getInputStream());

            String thisLine = "";
            contents="";
            while ((thisLine = input.readLine()) != null) {
                contents= contents+ thisLine;
            }
        } catch (Exception e){
            e.printStackTrace();
            lastError=e.toString();
            return null;
        } finally {
            if (input !=null){
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    lastError=e.toString();
                }
            }
        }


        return contents;
    }

    /**
     * Reads the body in 1024-char chunks through an InputStreamReader with the platform default
     * charset, keeping line breaks. Returns null on failure.
     */
    public static StringBuilder sendFull(String urls, String[][] params, String[][] property){
        HttpURLConnection conn=null;
        Reader is=null;
        StringBuilder contents=null;

        try {
            conn = sendRaw(urls, params,property);
            if (conn == null) return null;

            final char[] buffer = new char[1024];
            contents = new StringBuilder();
            is = new InputStreamReader(conn.getInputStream());
            // read returns -1 at end of stream, which ends the loop. Only the count actually read
            // is appended from the reused buffer.
            for (int read = is.read(buffer, 0, buffer.length); read >= 0; read = is.read(buffer, 0, buffer.length)) {
                contents.append(buffer, 0, read);
            }


        } catch (Exception e){
            e.printStackTrace();
            lastError=e.toString();
            return null;
        } finally {
            if (is !=null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    lastError=e.toString();
                }
            }
        }


        return contents;
    }

    /**
     * Expects the response body to be one Java-serialized VpnProfile. The request is sent without
     * extra headers, and as a POST when params is non-empty.
     */
    public static VpnProfile send(String urls, String[][] params) {
        HttpURLConnection conn=null;
        InputStream input=null;
        VpnProfile profile=null;
        try {
            conn = sendRaw(urls, params,null);
            if (conn == null) return null;
            input = conn.getInputStream();
            ObjectInputStream ois = new ObjectInputStream(conn.getInputStream()) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Only class names starting with de.blinkt.openvpn. are resolved. Any other
                    // class descriptor in the stream makes readObject throw, and the method
                    // returns null.
                    if (!desc.getName().startsWith("de.blinkt.openvpn.")) throw new InvalidClassException(desc.getName());
                    return super.resolveClass(desc);
                }
            };
            // If the top object is another class from that package, the cast throws
            // ClassCastException, which is also caught and gives null.
            profile= (VpnProfile) ois.readObject();
        } catch (Exception e){
            e.printStackTrace();
            lastError=e.toString();
            return null;
        } finally {
            if (input !=null){
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    lastError=e.toString();
                }
            }
        }


        return profile;
    }

    /**
     * Replaces the text after each '=' up to the next '&' (or the end) with its URL encoding. For
     * example, "h?a=b c&d=e" becomes "h?a=b+c&d=e". The encoded text holds no '=' or '&', so the
     * next search moves on to the following pair. Text already containing '%' is encoded again, so
     * %20 becomes %2520. A null url gives null.
     */
    static String encode(String url) {
        if (url != null) {
            StringBuffer buffer = new StringBuffer(url);
            for (int idx = 0;;) {
                idx = buffer.indexOf("=", idx);
                if (idx == -1) {
                    break;
                }
                int next = buffer.indexOf("&", idx);



                // ++idx moves past the '=' to where the value starts. Since the search began at
                // the '=' itself, next is below that only when no '&' follows (-1), and then the
                // value runs to the end.
                if (next < ++idx) {
                    next = buffer.length();
                }


                buffer.replace(idx, next, URLEncoder.encode(buffer.substring(idx, next)));

            }
            return buffer.toString();
        }
        return null;
    }

}
