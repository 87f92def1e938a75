// Stand-in for the TBS SDK's TbsReaderView (com.tencent.smtt.sdk): the served SDK refuses to build
// it and its office renderer is the native X5 core, so the opened file is shown plainly in its
// place: the paragraphs of a .docx (word/document.xml), or a text file as it is.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TbsReaderView extends FrameLayout {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private final TextView textView;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        textView = new TextView(context);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(textView);
        addView(scrollView);
    }

    /** Whether the format (a file's suffix) can be shown: docx and txt. */
    public boolean preOpen(String type, boolean isDownload) {
        String suffix = type == null ? "" : type.toLowerCase(Locale.US);
        return suffix.equals("docx") || suffix.equals("txt");
    }

    /** Shows the file at the bundle's "filePath"; one that can't be read leaves the view empty. */
    public void openFile(Bundle bundle) {
        File file = new File(bundle.getString("filePath"));
        try {
            textView.setText(file.getName().toLowerCase(Locale.US).endsWith(".docx") ? docxText(file)
                    : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | XmlPullParserException e) {
            textView.setText("");
        }
    }

    public void onStop() {
    }

    /** The text runs (w:t) of the document body, a line per paragraph (w:p). */
    private static String docxText(File file) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry document = zip.getEntry("word/document.xml");
            if (document == null) {
                return "";
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(zip.getInputStream(document), "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("t")) {
                    text.append(parser.nextText());
                } else if (event == XmlPullParser.START_TAG && parser.getName().equals("tab")) {
                    text.append('\t');
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("p")) {
                    text.append('\n');
                }
            }
        }
        return text.toString().trim();
    }
}
