/*
 * Builds a FulltextQueryResponse from a SAX stream. startElement opens a new EntryInfo on each
 * entry tag and a new Attribute on each Attribute tag, and sets the isEntry and isAttr flags.
 * endElement then reads the element's text from builder into whichever object those flags select.
 * Top-level status and total go straight onto the response, and each finished entry is added to
 * its entry list in document order.
 */
package net.obmevia.aws.api.sax;

import util.bytes.Base64Util;

import java.io.UnsupportedEncodingException;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.EntryInfo.KIND;
import net.obmevia.aws.api.entity.FulltextQueryResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SqlQuery extends BaseSaxHandler
{
	/**
	 * Created once in the constructor and filled in place, so one handler instance serves one
	 * parse; a second parse would add to the same list.
	 */
	private FulltextQueryResponse response;
	private EntryInfo currentEntry;
	private Attribute currentAttribute;

	private String b64decode(String base64str)
	{
		String r = "";
		try
		{
			r = new String( Base64Util.decode(base64str), "UTF8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return r;
	}

	public SqlQuery()
	{
		this.response = new FulltextQueryResponse();
	}	

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException
	{
		super.endElement(uri, localName, name);
		// Outside an entry, only status and total are read. Integer.parseInt throws
		// NumberFormatException on blank or non-numeric text, and that ends the parse.
		if (isEntry == false)
		{
			if (localName.equals("status"))
			{
				response.setStatus(Integer.parseInt(builder.toString().trim()));							
			}
			else if (localName.equals("total"))
			{
				response.setTotal(Integer.parseInt(builder.toString().trim()));	
			}
		}
		else
		{
			// While isAttr is set, only the three Attribute time fields are taken. The closing
			// Attribute tag attaches the object to the entry and hands control back to the entry
			// fields.
			if (this.isAttr == true)
			{
				if (localName.equalsIgnoreCase("Attribute"))
				{
					currentEntry.setAttribute(this.currentAttribute);
					isAttr = false;
				}
				else if (localName.equalsIgnoreCase("Creationtime"))
				{
					currentAttribute.setCreationtime(builder.toString().trim());
				}
				else if (localName.equalsIgnoreCase("Lastaccesstime"))
				{
					currentAttribute.setLastaccesstime(builder.toString().trim());
				}
				else if (localName.equalsIgnoreCase("Lastwritetime"))
				{
					currentAttribute.setLastwritetime(builder.toString().trim());
				}
			}
			else
			{
				if (localName.equals("entry"))
				{
					// Only an exactly lowercase entry end tag commits the entry and clears
					// isEntry, while startElement accepts any case.
					response.getEntries().add(currentEntry);
					isEntry = false;
				}
				else if (localName.equals("id"))
				{
					currentEntry.setId(builder.toString().trim());
				}
				else if (localName.equals("parent"))
				{
					currentEntry.setParent(builder.toString().trim());
				}
				else if (localName.equals("rawentryname"))
				{
					currentEntry.setRawentryname(builder.toString().trim());
				}
				else if (localName.equals("time"))
				{
					currentEntry.setTime(builder.toString().trim());
				}
				else if (localName.equals("ispublic"))
				{
					// These flags are true only for the exact text 1; empty text, 0 or anything
					// else gives false.
					currentEntry.setIspublic( "1".equals(builder.toString().trim()) );
				}
				else if (localName.equals("isorigdeleted"))
				{
					currentEntry.setIsorigdeleted("1".equals(builder.toString().trim()));
				}
				else if (localName.equals("score"))
				{
					currentEntry.setScore(builder.toString().trim());
				}
				else if (localName.equalsIgnoreCase("size"))
				{
					currentEntry.setSize(Long.parseLong(builder.toString().trim()));
				}
				else if (localName.equals("marks"))
				{
					currentEntry.setMarks(builder.toString().trim());
				}
				else if (localName.equals("kind"))
				{
					// 0 maps to ALL and 1 to FOLDER; every other value, empty text included,
					// becomes FILE.
					String k = builder.toString().trim();
					currentEntry.setKind(
									("0".equals(k)) ? KIND.ALL :
									(("1".equals(k)) ?  KIND.FOLDER :  KIND.FILE
					));
				}
				else if (localName.equals("isgroupaware"))
				{	
					if (builder.toString().trim().equals("1")){
						currentEntry.setGroupAware(true);
					}else{
						currentEntry.setGroupAware(false);
					}
				}
				else if (localName.equals("isinfected"))
				{
					currentEntry.setIsInfected("1".equalsIgnoreCase(builder.toString().trim()));
				}
				else if (localName.equals("isprivacyrisk"))
				{
					currentEntry.setPrivacyRisk("1".equalsIgnoreCase(builder.toString().trim()));
				}
				else if (localName.equals("isprivacysuspect"))
				{
					currentEntry.setPrivacySuspect("1".equalsIgnoreCase(builder.toString().trim()));
				}			
			}

		}
		// Runs after every end tag, so the next element's text is read from an empty builder.
		builder.setLength(0);
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}

	/**
	 * Shared by startElement and endElement to choose which object receives a closing element's
	 * text.
	 */
	boolean isEntry = false;
	boolean isAttr = false;

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("entry")){
			currentEntry = new EntryInfo();
			isEntry =  true;
		}
		if (localName.equalsIgnoreCase("Attribute")) {
			currentAttribute = new Attribute();
			isAttr = true;
		}
	}

	
}
