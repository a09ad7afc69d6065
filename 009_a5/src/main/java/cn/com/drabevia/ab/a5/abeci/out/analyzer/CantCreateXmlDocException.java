/*
 * Exception carrying a message for failure to create an XML document, reported as an
 * XmlToolException.
 */
package cn.com.drabevia.ab.a5.abeci.out.analyzer;

import cn.com.drabevia.ab.a5.abeci.util.XmlToolException;

public class CantCreateXmlDocException extends XmlToolException {

    private static final long serialVersionUID = -2184361640294188990L;

    public CantCreateXmlDocException(String s) {
        super(s);
    }
}
