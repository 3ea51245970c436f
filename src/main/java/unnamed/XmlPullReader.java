/*
 * Tokenizes an XML string one piece per advance call: each call moves position forward, stores the
 * piece in token and sets state to say what it was. Tag tokens are the text between '<' or '</'
 * and '>', attributes included, while text tokens run up to the next '<'; comments are skipped and
 * CDATA content comes back raw. currentText and getAttribute read the last token and decode its
 * character entities. advance prints and rethrows errors, while getAttribute prints them and
 * returns null.
 */
package unnamed;

/**
 * Minimal pull-style XML tokenizer for the MIDP platform.
 */
public final class XmlPullReader
{
    private String source;
    private int sourceLength;
    private int position;
    // 0: text / start of document, 1: start tag, 2: empty tag, 3: end tag, 4: end of document
    public int state; 
    
    private String token;

    public XmlPullReader(String source) 
    {
        this.source = source;
        this.position = 0;
        
        // A null or empty source starts in state 4; for null, sourceLength stays 0.
        if( (source == null) || ((sourceLength = source.length()) == 0)) {
        	state = 4;
        } else {
            state = 0;
        }
    }
    
    /** Reads the next token. */
    public final void advance() throws Exception
    {
    	try {
    		token = readNext();    		
    	} catch(Exception e) {
    		e.printStackTrace();
    		throw e;
    	}
    }
    
    public final String currentText()
    {
        // A null token, as after the end, decodes to an empty string before conversion.
        return TextUtil.convert(decodeEntities(token), 0, 1);
    }
    
    public final String getAttribute(String attName) 
    {
    	try {
            if( (state != 1) && (state != 2) ) {
            	return "";
            }

            int attStart;
            int attValueStart, attValueEnd;

            // The name must follow a space or tab, and the later of the two matches is used; the
            // value lies between the next two quotes. For token img src="a.png" and name src, the
            // match is at 3 and the quotes at 8 and 14, giving a.png.
            if( (attStart = Math.max( token.indexOf(" " + attName), token.indexOf("\t" + attName)) ) > 0 ) {    			
    			if( ((attValueStart = findQuoteIndex( token, attStart)) > 0) &&
    				((attValueEnd = findQuoteIndex( token, attValueStart + 1)) > 0) ) {
    				return TextUtil.convert(decodeEntities(token.substring( attValueStart + 1, attValueEnd)), 0, 1);
    			}
            }

    		return "";
    		
    	} catch(Exception e) {
            e.printStackTrace();
    	}

        return null;
    } 
    
    private static int findQuoteIndex(String token, int start)
    {
    	// A double quote after start wins; a single quote is used only when no double quote
    	// follows.
    	int tempIndex = token.indexOf( '"', start);
		
    	if( (tempIndex == -1) &&
    		((tempIndex = token.indexOf( '\'', start)) == -1) ) 
    	{
    		tempIndex = -1;
    	}
    	return tempIndex;
    }
    
    private String readNext() throws Exception 
    {
    	String retValue = null;

        // Read the next token in the source code
    	try {
            // Once position reaches the end, every call returns null with state 4.
            if ( position == sourceLength) {

            	state = 4;
            	retValue = null;

            } else {
            	
            	// Remove the comments from source code
            	int commentEndIndex = Math.min(position + "<!--".length(), sourceLength-1);
                // When "-->" is missing, position moves just past "<!--" and the rest is read as
                // ordinary content.
                if ( source.substring(position, commentEndIndex).equals("<!--")) {
                	int closeCommentIndex = source.indexOf("-->", commentEndIndex+1);
                	if( closeCommentIndex != -1) {
                		position = closeCommentIndex + "-->".length();
                	} else {
                		position = commentEndIndex;
                	}
                }
                
            	// Remove the CDATA tags from source code. The end index is capped at sourceLength, where
            	// a comment that ends the document leaves position.
                int cdataEndIndex = Math.min(position + "<![CDATA[".length(), sourceLength);
                if ( source.substring(position, cdataEndIndex).equals("<![CDATA[")) {
                	// The CDATA body is returned without changing state; with no "]]>", only the
                	// opening marker is skipped.
                	int closeCDataIndex = source.indexOf("]]>", cdataEndIndex);
                	if( closeCDataIndex != -1) {
                		position = closeCDataIndex + "]]>".length();
                        // Return the text inside CDATA tags
                        return source.substring(cdataEndIndex, closeCDataIndex);
                	}
                	position = cdataEndIndex;
                }
                
                // Create next token
                if( position >= sourceLength) {
                    return null;
                }

                char currentChar = source.charAt(position);

                if ( currentChar == '<') {
                    ++position;
                    currentChar = source.charAt( position);

                    if (currentChar == '/') {
                    	// A '</' right after a start tag yields a null token with state 0 and
                    	// backs position up to the '<', so "<a></a>" gives "a" in state 1, then
                    	// null in state 0, then "a" in state 3.
                    	if( state == 1) {
                    		state = 0;
                    		position -= 1;
                    		return null;
                    	}
                        state = 3;
                        ++position;
                    } else {
                        state = 1;
                    }

                    int endTagIndex = source.indexOf( '>', position); 
                    if(endTagIndex != -1) {
                        // A '/' before '>' marks an empty tag and stays in the token, so "<br/>"
                        // gives "br/" with state 2.
                        if ( source.charAt(endTagIndex-1) == '/') {
                            state = 2;
                        }
                        retValue = source.substring(position, endTagIndex);
                        position += retValue.length() + 1;
                        return retValue;

                    } else {
                        // A '<' with no later '>' ends the document.
                        state = 4;
                        return null;
                    }

                } else {
                	
                    // After an end tag, text that no tag follows (the document's tail) is skipped one
                    // character a call with a null token, so the state stays 3; other text is read below.
                    if(state == 3 && source.indexOf( '<', position) == -1) {
                        position += 1;
                        return retValue;
                    }
                    state = 0;

                    // Text with no later '<' is not returned; state becomes 4 instead.
                    int startTagIndex = source.indexOf( '<', position); 
                    if(startTagIndex != -1) {
                        retValue = source.substring(position, startTagIndex);
                        position += retValue.length();
                        return retValue;

                    } else {
                        state = 4;
                        return null;
                    }
                }
            }
            
    	} catch (Exception e) {
    		System.out.println( "Exception in readNext " + token + " Event:" + state);
    		e.printStackTrace();
    		throw e;
    	}

        return retValue;
    }

    public final boolean isAtEnd()
    {
    	try {
            // Also true for a null source, whose position and sourceLength are both 0.
            if (position == sourceLength) {
            	return true;
            }
            return false;
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    	return true;
    }

    private String decodeEntities(String textValue) 
    {
    	try {
    		if(textValue == null) {
    			return "";
    		}
    		
    		String partBefore = "";
    		String partAfter = "";
    		// Each replacement shortens the string, and the search resumes after the substituted
    		// character, so "&amp;lt;" decodes only to "&lt;".
    		for(int index = textValue.indexOf('&'); index >= 0; index = textValue.indexOf('&', index + 1)) {
    			// Only the six listed references are replaced; any other '&' text stays as it is
    			// and the search moves past it.
    			partAfter = textValue.substring(index);
    			if(partAfter.startsWith("&amp;")) {
    				partAfter = replaceEntity(partAfter, "&amp;", '&');
    			} else if (partAfter.startsWith("&apos;")) {
    				partAfter = replaceEntity(partAfter, "&apos;", '\'');
    			} else if (partAfter.startsWith("&#39;")) {
    				partAfter = replaceEntity(partAfter, "&#39;", '\'');
    			} else if (partAfter.startsWith("&lt;")) {
    				partAfter = replaceEntity(partAfter, "&lt;", '<');
    			} else if (partAfter.startsWith("&gt;")) {
    				partAfter = replaceEntity(partAfter, "&gt;", '>');
    			} else if (partAfter.startsWith("&quot;")) {
    				partAfter = replaceEntity(partAfter, "&quot;", '\"');
    			}
    			partBefore = textValue.substring(0, index);
    			textValue = new String(partBefore + partAfter);
    		}

    	} catch(Exception e) {
    		e.printStackTrace();
    		return "";
    	}
    	return textValue;
    }
    
    private static String replaceEntity(String entity, String entityRef, char entityValue)
    {
    	// Builds the value character followed by the text after the reference. For "&lt;b" and
    	// "&lt;", the length is 5-4+1=2, giving "<b".
    	char newEntity[] = new char[entity.length() - entityRef.length() + 1];
    	
    	newEntity[0] = entityValue;
    	for(int count = 1; count < newEntity.length; count++) {
    		newEntity[count] = entity.charAt(entityRef.length() + count-1);
    	}

    	return new String(newEntity);
    }
}
