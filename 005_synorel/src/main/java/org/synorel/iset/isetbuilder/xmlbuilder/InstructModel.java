package org.synorel.iset.isetbuilder.xmlbuilder;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.synorel.iset.instructionset.DisplayConstants;

/**
 * Base of the display models read from an item's format tree. Format tag, attribute and value
 * names are turned into the token numbers of XMLTokens: a name constant NAME (or NAME_STR) there
 * goes with the number NAME_TOK.
 */
public class InstructModel implements DisplayConstants, XMLTokens {

    private static final Map<String, Integer> FORMAT_TAGS = new HashMap<String, Integer>(1500);

    static {
        Map<String, Integer> tokens = new HashMap<String, Integer>();
        try {
            for (Field field : XMLTokens.class.getDeclaredFields()) {
                if (field.getType() == int.class && field.getName().endsWith("_TOK")) {
                    tokens.put(field.getName(), Integer.valueOf(field.getInt(null)));
                }
            }
            for (Field field : XMLTokens.class.getDeclaredFields()) {
                if (field.getType() == String.class) {
                    String name = field.getName();
                    Integer token = tokens.get(name + "_TOK");
                    if (token == null && name.endsWith("_STR")) {
                        token = tokens.get(name.substring(0, name.length() - 4) + "_TOK");
                    }
                    if (token != null) {
                        String tag = ((String) field.get(null)).toLowerCase();
                        if (!FORMAT_TAGS.containsKey(tag)) {
                            FORMAT_TAGS.put(tag, token);
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public InstructModel() {
    }

    public InstructModel(InstructModel copy) {
    }

    /**
     * The token of a format tag, attribute or value name (any case), or -1 if it is not one.
     */
    public static int getNodeType(String name) {
        if (name == null) {
            return -1;
        }
        Integer type = FORMAT_TAGS.get(name.toLowerCase());
        return type != null ? type.intValue() : -1;
    }

    /**
     * Reads the model from the node the cursor is on; the base model has nothing to read.
     */
    public void updateData(ItemNode node) throws Exception {
    }
}
