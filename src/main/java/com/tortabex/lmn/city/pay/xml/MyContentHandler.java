/*
 * Meant to be passed to a SAX parser. startElement and endElement keep a stack of attribute maps
 * in step with the nesting, characters fills a text buffer, and send packs one element into a
 * Message. Messages go out through sendToTarget, so the handler's looper handles them after the
 * parse, in the order they were sent.
 */
package com.tortabex.lmn.city.pay.xml;

import android.os.Handler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns the platform's RESERVED XML into messages on a handler, in document order. Each message's
 * obj maps 0 to the element's attributes and 1 to {"CONTENT": its text}; arg2 carries the tag given
 * to the constructor. FORM, SELECT and ITEMLIST are sent when they open (arg1 0), SELECT and
 * ITEMLIST again when they close (arg1 1); every other element is sent when it closes.
 */
public class MyContentHandler extends DefaultHandler {

	/**
	 * Tags missing from this map are parsed but produce no message. Because qName is matched, a
	 * prefixed name also produces none.
	 */
	private static final Map<String, Integer> CODES = new HashMap<String, Integer>();
	static {
		CODES.put("MODE", 1001);
		CODES.put("TITLE", 1003);
		CODES.put("TEXT", 1004);
		CODES.put("FORM", 2001);
		CODES.put("INPUT", 2002);
		CODES.put("SELECT", 2004);
		CODES.put("OPTION", 2005);
		CODES.put("ITEMLIST", 2006);
		CODES.put("ITEM", 3009);
	}

	private final Handler handler;
	private final int tag;
	/**
	 * Every start pushes and every end pops, unmapped tags included, so the map popped is always
	 * the one the matching start pushed.
	 */
	private final Deque<Map<String, Object>> open = new ArrayDeque<Map<String, Object>>();
	private StringBuilder text = new StringBuilder();

	public MyContentHandler(Handler handler, int tag) {
		this.handler = handler;
		this.tag = tag;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		Map<String, Object> attrs = new HashMap<String, Object>();
		for (int i = 0; i < attributes.getLength(); ++i) {
			attrs.put(attributes.getQName(i), attributes.getValue(i));
		}
		open.push(attrs);
		// Reset at each start, so a leaf element such as TITLE or TEXT gets exactly its own text.
		// characters may deliver that text in several pieces, which are appended.
		text = new StringBuilder();
		Integer code = CODES.get(qName);
		// FORM, SELECT and ITEMLIST are announced before their children so the receiver can open a
		// container. The code != null test comes first because the comparisons unbox code.
		if (code != null && (code == 2001 || code == 2004 || code == 2006)) {
			send(code, 0, attrs, "");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		Map<String, Object> attrs = open.pop();
		Integer code = CODES.get(qName);
		if (code == null || code == 2001) {
			return;
		}
		// Example: <TEXT a="1"> x </TEXT> sends what 1004, arg1 0 and obj {0: {a=1}, 1:
		// {CONTENT=x}}. A closing SELECT sends 2004 with arg1 1 and the same attribute map it sent
		// when it opened.
		send(code, code == 2004 || code == 2006 ? 1 : 0, attrs, text.toString().trim());
	}

	private void send(int what, int arg1, Map<String, Object> attrs, String content) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("CONTENT", content);
		Map<Integer, Map<String, Object>> obj = new HashMap<Integer, Map<String, Object>>();
		obj.put(0, attrs);
		obj.put(1, body);
		handler.obtainMessage(what, arg1, tag, obj).sendToTarget();
	}
}
