/*
 * Builds a header/footer layout from an orientation and two hide flags, and per-child data that
 * places a child in the header, footer or body with a height.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.adapter.layout;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.Controller;
import cn.com.drabevia.adore.layout.HeaderFooterLayout;
import cn.com.drabevia.adore.layout.HeaderFooterLayoutData;

import java.util.Properties;

/**
 * headerFooter布局的layoutDescriptor
 */
public class HeaderFooterLayoutDescriptor implements ILayoutDescriptor {

    public HeaderFooterLayoutDescriptor(){

    }

    @Override
    public HeaderFooterLayoutData getLayoutData(Properties props,Controller controller){
    	String location = (String) props.get("location");
    	// Any location other than header or footer, including none, puts the child in the body
    	// with height "-1".
    	int location_int = HeaderFooterLayoutData.BODY;
    	String height = "-1";
    	if("header".equals(location)){
    		location_int = HeaderFooterLayoutData.HEADER;
    	}else if("footer".equals(location)){
    		location_int = HeaderFooterLayoutData.FOOTER;
    	}
		if (location_int != HeaderFooterLayoutData.BODY) {
			String percent = (String) props.get("percent");
			// For a header or footer, percent wins over height: percent "20" gives "20%";
			// otherwise height is used as given and may be null.
			if (percent != null && percent.trim().length() != 0) {
				height = percent + "%";
			} else {
				height = (String) props.get("height");
			}
		}
        HeaderFooterLayoutData headerFooterLayoutData = new HeaderFooterLayoutData(location_int, height);
    	return headerFooterLayoutData;
    }

    @Override
    public HeaderFooterLayout createLayout(Properties props){
        HeaderFooterLayout headerFooterLayout = new HeaderFooterLayout();
        String showStyle = props.getProperty("showStyle");
        if(showStyle != null){
            Integer ss = Integer.parseInt(showStyle);
            // Only the HORIZONTAL value is applied; other numbers are ignored, and a non-numeric
            // value throws NumberFormatException.
            if(ss == HeaderFooterLayout.HORIZONTAL){
                headerFooterLayout.setShowStyle(ss);
            }
        }
        // Only the exact string "true" hides the header or footer.
        headerFooterLayout.setHiddenHeader("true".equals(props.get("hiddenHeader")));
        headerFooterLayout.setHiddenFooter("true".equals(props.get("hiddenFooter")));
        return headerFooterLayout;
    }

}
