/*
 * Turns edit and detail code strings into readable messages. It looks each code up in two property
 * tables, which are loaded once from class-path resources when the class initializes. Every lookup
 * still returns the code itself when no description is found.
 */
package org.synorel.skm.itemscoring;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class ScoringCodeHelper {
    private static Properties EDIT_CODE_PROPERTIES = new Properties();
    private static Properties DETAIL_CODE_PROPERTIES = new Properties();

    static {
        // Any exception during loading is ignored, so missing codes fall through to the No
        // Description text.
        try {
            URL url = ScoringCodeHelper.class.getResource("EditCode.properties");
            InputStream inputStream = null;
            if (url == null){
                inputStream =
                        ScoringCodeHelper.class.getResourceAsStream("EditCode.properties");
            } else {
                inputStream = url.openStream();
            }
            EDIT_CODE_PROPERTIES.load(inputStream);

            // The detail table loads only if the edit table loaded, because both share one try
            // block.
            url = ScoringCodeHelper.class.getResource("DetailCode.properties");
            if (url == null){
                inputStream =
                        ScoringCodeHelper.class.getResourceAsStream("DetailCode.properties");
            } else {
                inputStream = url.openStream();
            }
            DETAIL_CODE_PROPERTIES.load(inputStream);
        } catch (Exception ex) {
        }
    }

    public static String getMessage(String code) {
        String description = (String) EDIT_CODE_PROPERTIES.get(code);
        return (description == null) ? code + " : No Description" :
               code + " : " + description;
    }

    public static String getMessage(String code, String detailCode) {
        // A null or empty detail code reduces to the single-code message.
        if (detailCode == null || detailCode.length() == 0){
            return getMessage(code);
        }

        String description = (String) DETAIL_CODE_PROPERTIES.get(detailCode);
        String msg;
        // With no detail description, falls back to the edit code: detail X unknown and code 5
        // described as D gives "X: No Description /5 : D".
        if (description == null){
            description = (String) EDIT_CODE_PROPERTIES.get(code);
            if (description == null){
                msg = code + "/" + detailCode +  ": No Description";
            } else {
                msg = detailCode + ": No Description /" + code + " : " + description;
            }
        } else {
            msg = detailCode + " : " + description;
        }
        return msg;
    }

    public static String getDetailMessage (String code){
        String description = (String) DETAIL_CODE_PROPERTIES.get(code);
        return (description == null) ? code + ": No Description " :
               code + " : " + description;
    }
}
