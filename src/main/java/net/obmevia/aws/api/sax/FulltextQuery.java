/*
 * Turns a full-text search XML reply into a FulltextQueryResponse, one EntryInfo per entry
 * element. startElement opens a fresh EntryInfo at each entry tag and a fresh Attribute at each
 * attribute tag, setting the matching flag. endElement takes the text gathered in the inherited
 * builder and routes it by those flags: first to the open Attribute's timestamps, then to the open
 * entry's fields, otherwise to status, logmessage and total. Because the builder is emptied after
 * every end tag, each field sees only the text since the previous end tag.
 */
package net.obmevia.aws.api.sax;

import util.bytes.Base64Util;

import java.io.UnsupportedEncodingException;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.FulltextQueryResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FulltextQuery extends BaseSaxHandler {
  /**
   * The Attribute being filled between an attribute start tag and its end tag, where it is
   * attached to the current entry.
   */
  private Attribute at     ;
  private EntryInfo ee     ;
	private FulltextQueryResponse response = new FulltextQueryResponse();
	
	/**
	 * isAttr is read only while isEntry is true, so attribute elements are recognised only inside
	 * an entry.
	 */
	boolean isEntry = false;
	boolean isAttr		= false;
	
	private int cnt = 0;
	
	private String b64decode(String b64) {
		try {
			return new String(Base64Util.decode(b64), "UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		
		return "";
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		// The attribute check comes first so that creationtime and similar elements inside an
		// attribute never fall into the entry branch.
		if (isEntry) {
		  if (isAttr) {
		    if (localName.equalsIgnoreCase("attribute")) {
	        ee.setAttribute(at);
	        isAttr = false;
	      } else if (localName.equalsIgnoreCase("creationtime")) {
	        at.setCreationtime(builder.toString().trim());
	      } else if (localName.equalsIgnoreCase("lastaccesstime")) {
	        at.setLastaccesstime(builder.toString().trim());
	      } else if (localName.equalsIgnoreCase("lastwritetime")) {
	        at.setLastwritetime(builder.toString().trim());
	      }
	    } else {
  		  if (localName.equals("entry")) {
  		    // The entry joins the result list only at its end tag, after all its child fields have
  		    // been set.
  		    response.getEntries().add(ee);
  		    isEntry = false;
  		  } else if (localName.equals("id")) {
  		    ee.setId(builder.toString().trim());
  		  } else if (localName.equals("parent")) {
  		    ee.setParent(builder.toString().trim());
  		  } else if (localName.equals("rawentryname")) {
  		    ee.setRawentryname(builder.toString().trim());
  		  } else if (localName.equals("time")) {
  		    ee.setTime(builder.toString().trim());
  		  } else if (localName.equals("ispublic")) {
  		    // Only the exact text "1" gives true; "0", "true" or empty text give false. ispublic,
  		    // isorigdeleted, isprivacyrisk and isprivacysuspect all follow this rule.
  		    ee.setIspublic("1".equals(builder.toString().trim()));
  		  } else if (localName.equals("isorigdeleted")) {
  		    ee.setIsorigdeleted("1".equals(builder.toString().trim()));
  		  } else if (localName.equalsIgnoreCase("size")) {
  		    // Long.parseLong throws NumberFormatException on empty or non-numeric text, and the
  		    // exception leaves endElement.
  		    ee.setSize(Long.parseLong(builder.toString().trim()));
  		  } else if (localName.equals("score")) {
  		    ee.setScore(builder.toString().trim());
  		  } else if (localName.equals("marks")) {
  		    ee.setMarks(builder.toString().trim());
	      } else if (localName.equals("ancestorid")) {
	        ee.setAncestorid(builder.toString().trim());
	      } else if (localName.equals("ancestorname")) {
	        ee.setAncestorname(builder.toString().trim());
	      } else if (localName.equals("kind")) {
	      	// Maps "0" to ALL and "1" to FOLDER; any other text, including empty, becomes FILE.
	      	String s = builder.toString().trim();
	      	if ("0".equals(s)) {
	      		ee.setKind(EntryInfo.KIND.ALL);
	      	} else if ("1".equals(s)) {
	      	  ee.setKind(EntryInfo.KIND.FOLDER);
	      	} else {
	      	  ee.setKind(EntryInfo.KIND.FILE);
	      	}
	      } else if (localName.equals("isgroupaware")) {
	        if(builder.toString().trim().equals("1"))
	          ee.setGroupAware(true);
	        else
	          ee.setGroupAware(false);
	      } else if (localName.equals("isprivacyrisk")) {
	        ee.setPrivacyRisk(("1".equalsIgnoreCase(builder.toString().trim())));
        } else if (localName.equals("isprivacysuspect")) {
          ee.setPrivacySuspect(("1".equalsIgnoreCase(builder.toString().trim())));
  	    }
		  }
		} else {
  		// Outside entries only these three tags are read, with status and total parsed as int.
  		if (localName.equals("status")) {
        response.setStatus(Integer.parseInt(builder.toString().trim()));
      } else if (localName.equalsIgnoreCase("logmessage")) {
        response
            .setLogmessage(builder.toString().trim());
        
  		} else if (localName.equals("total")) {
        response.setTotal(Integer.parseInt(builder.toString().trim()));
  		}
	  }

		//reset builder
		builder.setLength(0);
	}

	@Override
	public ApiResponse getResponse() {
		return this.response;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// A new entry tag replaces ee; the previous entry was already added to the result at its
		// end tag.
		if (localName.equalsIgnoreCase("entry")) {
		  ee = new EntryInfo();
		  isEntry = true;
		}
		
		if (localName.equalsIgnoreCase("attribute")) {
		  at = new Attribute();
		  isAttr = true;
		}
		
	}
}
