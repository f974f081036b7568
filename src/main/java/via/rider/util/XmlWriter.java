/*
 * Builds an XML string by driving an XmlSerializer that writes into an in-memory StringWriter.
 * startTag, endTag and tagWithText return the writer so calls can be chained, and all use the
 * namespace given at construction. A null or empty namespace is stored as "". toString flushes the
 * serializer and returns everything written so far.
 */
package via.rider.util;

import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class XmlWriter {

    private XmlSerializer serializer = Xml.newSerializer();
    private StringWriter writer = new StringWriter();
    private String namespace;

    public XmlWriter(@Nullable String namespace) throws IOException {
        serializer.setOutput(writer);
        this.namespace = TextUtils.isEmpty(namespace) ? "" : namespace;
    }

    public XmlWriter endTag(@NonNull String tag) throws IOException {
        serializer.endTag(namespace, tag);
        return this;
    }

    public XmlWriter tagWithText(@NonNull String tag, @Nullable Object content) throws IOException {
        // A null content writes nothing, not even an empty element.
        if (content != null) {
            startTag(tag);
            serializer.text(content.toString());
            endTag(tag);
        }
        return this;
    }

    public XmlWriter startTag(@NonNull String tag) throws IOException {
        serializer.startTag(namespace, tag);
        return this;
    }

    @Override
    @NonNull
    public String toString() {
        try {
            // The serializer may still hold output, so it is flushed before the buffer is read. An
            // IOException is printed, and the text already in the buffer is returned.
            serializer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }
}
