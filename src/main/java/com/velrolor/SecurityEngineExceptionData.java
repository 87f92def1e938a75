package com.velrolor;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Status code to user text, read from the ErrorMsg.xml asset: an {@code <ErrorMsg>} root holding
 * {@code <error status="N">text</error>} entries. A status without an entry gets a generic text
 * that names the number.
 */
public class SecurityEngineExceptionData {

    private static final SecurityEngineExceptionData INSTANCE = new SecurityEngineExceptionData();

    private final Map<Integer, String> messages = new HashMap<>();

    private SecurityEngineExceptionData() {
    }

    public static SecurityEngineExceptionData getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the entries of the stream and closes it. Entries read earlier stay unless the stream
     * gives the same status again. A malformed file keeps what was read before the fault.
     */
    public void init(InputStream inputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "error".equals(parser.getName())) {
                    String status = parser.getAttributeValue(null, "status");
                    String text = parser.nextText();
                    if (status != null && text != null) {
                        synchronized (messages) {
                            messages.put(Integer.parseInt(status.trim()), text.trim());
                        }
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getMessage(int status) {
        String text;
        synchronized (messages) {
            text = messages.get(status);
        }
        return text != null ? text : "安全引擎错误（" + status + "）";
    }
}
