/*
 * Parses XML text one character at a time with an integer-coded state machine and reports what it
 * finds to a JsonStreamListener. parse decodes the bytes with decodeBytes and passes every
 * character to feed, which appends it to buffer and acts according to state. The listener gets
 * onOpen once, and onJson when a self-closing element ends, when an element's first child starts,
 * when a text-body element ends, and for each end tag, whose name is prefixed by /. onClose runs
 * each time the stack of open tags empties. If onJson returns true at an element's first child,
 * that element's raw inner markup is captured and delivered with its end tag.
 */
package de.rendavia.mticket.response;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Character-driven XML parser that reports tags, attributes and body text to a listener.
 */
public class XmlStreamParser
{
    JsonStreamListener handler;

    /**
     * State codes: 21 not started, 0 before the root, 1 just after a top-level <, 5 processing
     * instruction, 4 comment before the root, 2 doctype, 3 doctype internal subset, 15 tag name,
     * 16 between attributes, 17 attribute name, 18 awaiting =, 19 awaiting the opening quote, 20
     * attribute value, 11 between elements, 12 just after < between elements, 13 comment between
     * elements, 14 end tag after child elements, 6 body text, 7 just after < in body text, 8
     * comment in body, 9 CDATA, 10 end tag after a text body.
     */
    int state;

    // Temporary structures related to current tag under construction
    String currentTag; // The name of the current tag we're inside of.
    Hashtable currentAttributes; // while in a tag, this holds its attributes

    private String xmlText;
    
    private byte [] pendingBytes = new byte [3];
    
    private int charCount = 0;

    /**
     * Size of tagStack when capture began, counting the capturing element itself. Capture ends at
     * the end tag seen while the stack still has this size.
     */
    private int captureDepth;

    private String attrName;

    /**
     * Names of open, non-self-closing elements. The stack is created on the first feed call, and
     * each end tag must match its top.
     */
    private Stack tagStack;

    /**
     * Text of the current element. It is empty when the open tag ends, grows at each <, comment or
     * CDATA, and is set to null once a child element appears.
     */
    private String bodyText = null;

    /**
     * Characters of the token being read. States clear it when a token is finished, and several
     * states test only its start or its end.
     */
    private StringBuffer buffer;

    /**
     * Non-null only while capturing. It receives every fed character, whatever the state.
     */
    private StringBuffer captureBuffer = null;

    public XmlStreamParser(JsonStreamListener handler)
    {
        this.handler = handler;
        // 21 makes the first feed call run onOpen and create tagStack. feed never sets state back
        // to 21, so onOpen runs once per instance, and a second parse continues from whatever
        // state the first one left.
        this.state = 21;
        charCount = 0;
        buffer = new StringBuffer();
    }

    public final void parse(byte[] data)
    {
        // Exceptions from feed are not caught here. A parse error stops at the offending
        // character, after the listener has already received every event before it.
        this.xmlText = decodeBytes(data);
        for (int i = 0; i < xmlText.length(); i++)
        {
            feed(xmlText.charAt(i));
        }
    }

    public void feed(char ch)
    {
            if (state == 21)
            {
                state = 0;
                handler.onOpen();
                tagStack = new Stack();
            }
            // The character goes into buffer, and into captureBuffer while capturing, before any
            // state decides what it means.
            buffer.append(ch);
            if (captureBuffer != null)
            {
                captureBuffer.append(ch);
            }
            // Reallocates with 2048 spare characters whenever fewer than 5 remain free, so
            // capacity grows in steps of 2048. captureBuffer is handled the same way just below.
            if (buffer.capacity() - buffer.length() < 5)
            {
                buffer = new StringBuffer(buffer.length() + 2048).append(buffer.toString());
            }
            if (captureBuffer != null && captureBuffer.capacity() - captureBuffer.length() < 5)
            {
                captureBuffer = new StringBuffer(captureBuffer.length() + 2048).append(captureBuffer.toString());
            }
            if (state == 0) // Preludes and whitespace before opening tag
            {
                // Every character up to and including space counts as whitespace and is dropped.
                // Only a < may start the document; anything else throws.
                trimWhitespace(buffer);
                if (bufferEquals(buffer, "<"))
                {
                    state = 1;
                }
                else if (buffer.length() != 0)
                {
                    throw new IllegalArgumentException("Expected < at beginning of XML Stream found " + buffer);
                }
            }
            else if (state == 1)
            {
                trimWhitespace(buffer);
                // bufferEquals needs an exact length, so these checks fire the moment the buffer
                // spells <?, <!-- or <!DOCTYPE, with whitespace after < already trimmed. A cased
                // letter as the second character starts a tag. A name starting with a digit,
                // underscore or uncased letter throws once the buffer passes 10 characters.
                if (bufferEquals(buffer, "<?"))
                {
                    state = 5; // Process instruction
                }
                else if (bufferEquals(buffer, "<!--"))
                {
                    state = 4; // Comment
                }
                else if (bufferEquals(buffer, "<!DOCTYPE"))
                {
                    state = 2; // doctype
                }
                else if (buffer.length() == 2 && (Character.toLowerCase(ch) != Character.toUpperCase(ch)))
                {
                    state = 15; // Open tag
                }
                else if (buffer.length() > 10)
                {
                    throw new IllegalArgumentException("Found " + buffer + " instead of tag at beginning of XML Stream");
                }
            }
            else if (state == 5)
            {
                // The XML declaration or any other processing instruction is skipped whole;
                // decodeBytes has already read its encoding.
                if (bufferEndsWith(buffer, "?>"))
                {
                    state = 0; // Whitespace before first beginning tag.
                    buffer.setLength(0);
                }
            }
            else if (state == 4)
            {
                if (bufferEndsWith(buffer, "-->"))
                {
                    state = 0; // Whitespace before first beginning tag.
                    buffer.setLength(0);
                }
            }
            else if (state == 2)
            {
                // A [ opens the internal subset, which is skipped up to ] before the closing > is
                // looked for again.
                if (bufferEndsWith(buffer, ">"))
                {
                    state = 0; // Whitespace before first beginning tag.
                    buffer.setLength(0);
                }
                else if (bufferEndsWith(buffer, "["))
                {
                    state = 3;
                    buffer.setLength(0);
                }
            }
            else if (state == 3)
            {
                if (bufferEndsWith(buffer, "]"))
                {
                    state = 2;
                    buffer.setLength(0);
                }
            }
            else if (state == 15)
            {
                // /> is checked before a lone >, because a self-closing tag also ends in >.
                // Example: buffer <br/> gives tag br, reported as a leaf with empty attributes and
                // never pushed on tagStack.
                if (bufferEndsWith(buffer, "/>"))
                {
                    currentTag = substring(buffer, 1, buffer.length() - 2);
                    currentAttributes = new Hashtable();
                    handler.onJson(currentTag, currentAttributes, true, null);
                    currentTag = null;
                    currentAttributes = null;
                    // A self-closing root ends the document, so onClose runs. Both branches return
                    // to state 11, where further elements may follow.
                    if (tagStack.size() == 0)
                    {
                        handler.onClose();
                        state = 11;
                    }
                    else
                    {
                        state = 11;
                    }
                    buffer.setLength(0);
                }
                else
                // open tag interior
                if (ch == '>')
                {
                    // Example: <MLcReq> gives MLcReq, which is pushed so that its end tag can be
                    // checked.
                    currentTag = substring(buffer, 1, buffer.length() - 1);
                    currentAttributes = new Hashtable();
                    tagStack.push(currentTag);
                    state = 6;
                    buffer.setLength(0);
                    bodyText = "";
                }
                else 
                if (ch <= ' ')
                {
                    // will bark later if needed
                    currentTag = substring(buffer, 1, buffer.length() - 1);
                    // buffer still holds < plus the name and the whitespace. It is not cleared,
                    // because state 16 only looks at its tail.
                    currentAttributes = new Hashtable();
                    state = 16;
                }
            }
            else if (state == 16)
            {
                // After the last attribute value, the buffer holds only what followed the closing
                // quote, such as a space and />.
                if (bufferEndsWith(buffer, "/>")) // Possibly spurious chars before
                {
                    handler.onJson(currentTag, currentAttributes, true, null);
                    currentTag = null;
                    currentAttributes = null;
                    if (tagStack.size() == 0)
                    {
                    	handler.onClose();
                        state = 11;
                    }
                    else
                    {
                        state = 11;
                    }
                    buffer.setLength(0);
                }
                else
                // open tag interior
                if (ch == '>') // next interior tag
                {
                    // The tag name was taken when the whitespace after it arrived, so it is pushed
                    // here with the attributes gathered so far.
                    tagStack.push(currentTag);
                    state = 6;
                    buffer.setLength(0);
                    bodyText = ""; // empty string to start.
                }
                else if (ch > ' ')
                {
                    // Only a cased letter starts an attribute name, and other printable characters
                    // here are skipped. An attribute written _id is therefore stored as id.
                    if (Character.toLowerCase(ch) != Character.toUpperCase(ch))
                    {
                        buffer.setLength(0);
                        buffer.append(ch);
                        state = 17;
                    }
                }
            }
            else if (state == 17)
            {
                if (ch == '=')
                {
                    // Example: buffer n= gives attribute name n. Whitespace before the = goes
                    // through state 18 instead.
                    attrName = substring(buffer, 0, buffer.length() - 1);
                    state = 19;
                    buffer.setLength(0);
                }
                else if (ch <= ' ')
                {
                    attrName = substring(buffer, 0, buffer.length() - 1);
                    state = 18;
                }
            }
            else if (state == 18) // look for a = in attr name.
            {
                if (ch == '=')
                {
                    state = 19;
                    buffer.setLength(0);
                }
                else if (ch <= ' ')
                {
                    // skip whitespace
                }
                else
                {
                    throw new IllegalArgumentException("Awaiting '=' in " + currentTag + " " + attrName);
                }
            }
            else if (state == 19)
            {
                // Only double quotes delimit values; a single quote or a bare value throws.
                if (ch == '"')
                {
                    state = 20;
                    buffer.setLength(0);
                }
                else if (ch <= ' ')
                {
                    // skip whitespace
                }
                else
                {
                    throw new IllegalArgumentException("Awaiting '\"' in " + currentTag + " " + attrName);
                }
            }
            else if (state == 20)
            {
                if (ch == '"')
                {
                    // The value runs to the next double quote, so it cannot contain a literal one,
                    // only &quot;, which unescape turns back into a quote. A repeated attribute
                    // name overwrites the earlier value in the Hashtable.
                    currentAttributes.put(attrName, unescape(substring(buffer, 0, buffer.length() - 1)));
                    attrName = null;
                    buffer.setLength(0);
                    state = 16;
                }
            }
            else if (state == 11)
            {
                // Only whitespace may appear between elements, so text after a child element, or
                // after the root, throws. A further root element is accepted and gets its own
                // onClose.
                trimWhitespace(buffer);
                if (bufferEquals(buffer, "<"))
                {
                    state = 12; // Maybe we've got a comment, endtag or beginning tag at this point.
                }
                else if (buffer.length() != 0)
                {
                    throw new IllegalArgumentException("Expected beginning of tag found " + buffer);
                }
            }
            else if (state == 12)
            {
                trimWhitespace(buffer);
                // Only comments, end tags and open tags are accepted here. A processing
                // instruction or a CDATA section throws once the buffer exceeds 4 characters.
                if (bufferEquals(buffer, "<!--")) // Begin comment
                {
                    state = 13; // skip forward past end of comments
                }
                else if (bufferEquals(buffer, "</"))
                {
                    state = 14; // Begin end tag.
                }
                else if (buffer.length() == 2 && (Character.toLowerCase(ch) != Character.toUpperCase(ch)))
                {
                    state = 15; // Begin an open tag.
                }
                else if (buffer.length() > 4)
                {
                    throw new IllegalArgumentException("Found " + buffer + " instead of tag");
                }
            }
            else if (state == 13)
            {
                if (bufferEndsWith(buffer, "-->"))
                {
                    state = 11; // Whitespace or new tag at tag level.
                    buffer.setLength(0);
                }
            }
            else if (state == 14) // end tag after child elements
            {
                if (ch == '>')
                {
                    // Example: </MLcReq> gives MLcReq after trimming, which must equal the top of
                    // tagStack.
                    String endedTag = substring(buffer, 2, buffer.length() - 1).trim();
                    if (endedTag.equals((String) tagStack.peek()))
                    {
                        String cap = null;
                        // Only the element that started the capture matches captureDepth; deeper
                        // end tags leave the capture running. Subtracting buffer's length cuts off
                        // the end tag, so the captured string runs from the first child's < to
                        // just before this end tag. Whitespace before the end tag stays, since
                        // only buffer was trimmed.
                        if (captureBuffer != null && captureDepth == tagStack.size())
                        {
                            captureBuffer.setLength(captureBuffer.length() - buffer.length());
                            cap = captureBuffer.toString();
                            captureBuffer = null;
                        }

                        tagStack.pop();
                        // The end event carries the captured markup, or null when nothing was
                        // captured.
                        handler.onJson("/" + endedTag, null, false, cap);
                        if (tagStack.size() == 0)
                        {
                            handler.onClose();
                            state = 11;
                        }
                        else
                        {
                            state = 11;
                        }

                        buffer.setLength(0);
                    }
                    else
                    {
                        throw new IllegalArgumentException("End tag " + endedTag + " != expected tag " + (String) tagStack.peek());
                    }
                }
            }
            else if (state == 6)
            // save anything but interior tags.
            {
                // Text before each < is unescaped and appended, so text split by comments or CDATA
                // ends up joined.
                if (ch == '<')
                {
                    bodyText += unescape(substring(buffer, 0, buffer.length() - 1));
                    buffer.setLength(0);
                    buffer.append(ch);
                    state = 7; // Maybe we've got a comment, endtag or beginning tag at this point.
                }
                else if (captureBuffer != null)
                {
                    buffer.setLength(0);
                }
            }
            else if (state == 7)
            // decide if inner node is a leaf.
            {
                if (bufferEquals(buffer, "<!--")) // Begin comment
                {
                    state = 8; // skip forward past end of comments
                }
                else if (bufferEquals(buffer, "</"))
                {
                    state = 10; // Begin end tag.
                }
                else if (bufferEquals(buffer, "<![CDATA[")) // Begin CDATA section
                {
                    buffer.setLength(0);
                    state = 9; // collect CDATA content
                }
                else if (buffer.length() == 2 && (Character.toLowerCase(ch) != Character.toUpperCase(ch)))
                {
                    // A child element means this element has no text body: the text seen so far is
                    // dropped and the element is reported with null content. A true return starts
                    // capture from the two characters already in buffer, because the current
                    // character was appended before captureBuffer existed.
                    bodyText = null;
                    if (handler.onJson(currentTag, currentAttributes, false, null))
                    {
                        captureBuffer = new StringBuffer(substring(buffer, 0, 2));
                        captureDepth = tagStack.size();
                    }
                    // buffer still holds < and the first letter, so state 15 goes on reading the
                    // child's tag name from there.
                    currentTag = null;
                    currentAttributes = null;
                    state = 15; // Begin an open tag.
                }
                else if (buffer.length() > 10)
                {
                    throw new IllegalArgumentException("Found " + buffer + " instead of tag or entity in body of " + currentTag);
                }
            }
            else if (state == 10) // end tag of an element with text body
            {
                if (ch == '>')
                {
                    String endedTag = substring(buffer, 2, buffer.length() - 1).trim();
                    if (endedTag.equals((String) tagStack.peek()))
                    {
                        tagStack.pop();

                        // A text-body element yields two events: the element with its attributes
                        // and text, then the end event with null content.
                        handler.onJson(currentTag, currentAttributes, false, bodyText);
                        currentTag = null;
                        currentAttributes = null;
                        bodyText = null;

                        handler.onJson("/" + endedTag, null, false, null);
                        if (tagStack.size() == 0)
                        {
                            handler.onClose();
                            state = 11;
                        }
                        else
                        {
                            state = 11;
                        }

                        buffer.setLength(0);
                    }
                    else
                    {
                        throw new IllegalArgumentException("End tag " + endedTag + " != expected tag " + (String) tagStack.peek());
                    }

                }
            }
            else if (state == 8)
            {
                if (bufferEndsWith(buffer, "-->"))
                {
                    state = 6; // Back to body text.
                    buffer.setLength(0);
                }
            }
            else if (state == 9)
            {
                if (bufferEndsWith(buffer, "]]>"))
                {
                    // CDATA content is appended as it is, without unescape. Example:
                    // <![CDATA[a&amp;b]]> adds a&amp;b.
                    bodyText += substring(buffer, 0, buffer.length() - 3);
                    state = 6; // Back to body text.
                    buffer.setLength(0);
                }
            }
            else if (state == 22)
            {
                trimWhitespace(buffer); // ignore trailing whitespace.
                if (buffer.length() != 0)
                {
                    throw new IllegalArgumentException("Found " + buffer + " after XML ends");
                }
            }
    }

    /**
     * Decodes the predefined XML entities, &nbsp;, &#8211; and numeric references. An unknown '&'
     * stays literal, and a numeric reference that does not parse is dropped up to its ';'.
     * Example: "a&#65;&x" gives "aA&x".
     */
    public static String unescape(String text)
    {
        int position = 0;
        StringBuffer out = new StringBuffer();
        for (;;)
        {
            int amping = text.indexOf((int) '&', position);
            if (amping < 0)
            {
                // With no further &, the rest of the text is copied and the check below ends the
                // loop.
                amping = text.length();
            }
            out.append(text.substring(position, amping));
            if (text.startsWith("&amp;", amping))
            {
                out.append('&');
                position = amping + 5;
            }
            else if (text.startsWith("&lt;", amping))
            {
                out.append('<');
                position = amping + 4;
            }
            else if (text.startsWith("&gt;", amping))
            {
                out.append('>');
                position = amping + 4;
            }
            else if (text.startsWith("&apos;", amping))
            {
                out.append("'");
                position = amping + 6;
            }
            else if (text.startsWith("&quot;", amping))
            {
                out.append("\"");
                position = amping + 6;
            }
            else if (text.startsWith("&#8211;", amping))
            {
                // &#8211; is tested before the numeric forms, so it becomes a plain hyphen and not
                // code point 8211.
                out.append("-");
                position = amping + 7;
            }
            else if (text.startsWith("&nbsp;", amping))
            {
                out.append((char) 160);
                position = amping + 6;
            }
            else if (text.startsWith("&#x", amping) && text.indexOf(';', amping) >= 0) // unicode hex
            {
                // The ; may be anywhere later in the text, not only right after the digits.
                // Example: &#x41; parses 41 in base 16 as 65 and appends A.
                int semicolon = text.indexOf(';', amping);
                int numeric = -1;
                try
                {
                    String hex = text.substring(amping + 3, semicolon);
                    numeric = Integer.parseInt(hex, 16);
                }
                catch (Exception ex)
                {
                }
                if (numeric != -1)
                {
                    appendCodePoint(out, numeric);
                }
                position = semicolon + 1;
            }
            else if (text.startsWith("&#", amping) && text.indexOf(';', amping) >= 0)
            {
                int semicolon = text.indexOf(';', amping);
                int numeric = -1;
                try
                {
                    // Example: &#233; parses 233 and appends é.
                    String hex = text.substring(amping + 2, semicolon);
                    numeric = Integer.parseInt(hex);
                }
                catch (Exception ex)
                {
                }
                if (numeric != -1)
                {
                    appendCodePoint(out, numeric);
                }
                position = semicolon + 1;
            }
            else if (text.startsWith("&", amping))
            {
                // An & that starts no known entity is kept, and scanning resumes right after it.
                out.append("&");
                position = amping + 1;
            }
            else
            {
                // Reached only when no & remains, with amping equal to the length, so the check
                // below ends the loop. Empty text returns an empty string.
                position = amping;
            }
            if (position >= text.length())
            {
                break;
            }
        }
        return out.toString();
    }

    private static void appendCodePoint(StringBuffer out, int codePoint)
    {
        // Code points above U+FFFF need a surrogate pair, which appendCodePoint writes; smaller
        // values fit in a single char.
        if (Character.isSupplementaryCodePoint(codePoint))
        {
            out.appendCodePoint(codePoint);
        }
        else
        {
            out.append((char) codePoint);
        }
    }

    private static boolean bufferEndsWith(StringBuffer buffer, String value)
    {
        boolean equals = false;
        int valueLength = value.length();
        int bufferLength = buffer.length();
        // Compares from the last character backwards. A value longer than the buffer never
        // matches.
        if (valueLength <= bufferLength)
        {
            equals = true; // Innocent unless disproved.
            for (int i = 0; i < valueLength; i++)
            {
                if (value.charAt(valueLength - i - 1) != buffer.charAt(bufferLength - i - 1))
                {
                    equals = false;
                    break;
                }
            }
        }
        return equals;
    }

    private static boolean bufferEquals(StringBuffer buffer, String value)
    {
        boolean equals = false;
        int valueLength = value.length();
        // Matches only at the exact length, which is why the state machine's prefix tests fire at
        // one precise character.
        if (valueLength == buffer.length())
        {
            equals = true; // Innocent unless disproved.
            for (int i = 0; i < valueLength; i++)
            {
                if (value.charAt(i) != buffer.charAt(i))
                {
                    equals = false;
                    break;
                }
            }
        }
        return equals;
    }

    private static void trimWhitespace(StringBuffer buffer)
    {
        // Every character up to space, control characters included, counts as whitespace at either
        // end.
        while (buffer.length() != 0 && buffer.charAt(0) <= ' ')
        {
            buffer.deleteCharAt(0);
        }
        while (buffer.length() != 0 && buffer.charAt(buffer.length() - 1) <= ' ')
        {
            buffer.deleteCharAt(buffer.length() - 1);
        }
    }

    private static String substring(StringBuffer buffer, int from, int to)
    {
        // Copies the characters from index from up to, but not including, index to.
        char[] dst = new char[(to - from)];
        buffer.getChars(from, to, dst, 0);
        return new String(dst);
    }

    public static String decodeBytes(byte[] data)
    { 
        String s = null;
        // UTF-8 is tried first, with ISO-8859-1 when that decode throws. This first text is used
        // to find the declaration.
        try
        {
            s = StringUtils.decodeUtf8(data);
        }
        catch (Exception e)
        {
            s = StringUtils.decodeIso88591(data);
        }
        
        // reload the data in the charset named by the XML declaration, if there is one
        String encoding = null;
        // Only the first <? ... ?> span is examined. If ?> is missing, xmlStrEnd is 1; with <? at
        // index 0 this still passes the check but yields just <, so no encoding is found.
        int xmlStrBegin = s.indexOf("<?");
        int xmlStrEnd = s.indexOf("?>")+2;
        if (xmlStrBegin > -1 && xmlStrEnd > xmlStrBegin)
        {
            String xmlStr = s.substring(xmlStrBegin, xmlStrEnd);
            int pos = xmlStr.indexOf("encoding");
            if (pos > 0)
            {
                // Only a double-quoted value is read. Example: encoding="ISO-8859-1" gives
                // ISO-8859-1.
                int startQuotation = xmlStr.indexOf("\"", pos);
                int endQuotation = xmlStr.indexOf("\"", startQuotation+1);
                if (startQuotation > -1 && endQuotation > startQuotation)
                {
                    encoding = xmlStr.substring(startQuotation+1,endQuotation);
                }
            }
        }
        if (encoding != null)
        {
            try
            {
                // The declared charset replaces the first guess and decodes the whole input again.
                s = new String(data, encoding);
            }
            catch (Exception e)
            {
                // unknown charset: keep the previously decoded text
            }
        }
        
        // return the new or old input string
        return s;
    }
}
