package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

/**
 * A colour read from a format node: a colour name (colorvalue), red, green and blue values, an
 * RGB value (colorrgb, as "#rrggbb" or "r,g,b"), or "transparent". The values may sit on the node
 * itself or on its color child.
 */
public class ColorModel extends InstructModel {

    private Color color;
    private boolean transparent;

    public ColorModel(Color color) {
        this.color = color;
    }

    public ColorModel(ColorModel copy) {
        if (copy != null) {
            color = copy.color;
            transparent = copy.transparent;
        }
    }

    public ColorModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        if (readAttributes(node)) {
            return;
        }
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            if (node.getTagType() == 3102 && readAttributes(node)) {
                break;
            }
        }
        node.popState();
    }

    private boolean readAttributes(ItemNode node) {
        int red = -1;
        int green = -1;
        int blue = -1;
        boolean found = false;
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 3104:
                    color = namedColor(attr.getValueTagType(), attr.getStringValue());
                    found = true;
                    break;
                case 3105:
                    color = parseRgb(attr.getStringValue());
                    found = true;
                    break;
                case 3119:
                    red = attr.getIntValue();
                    break;
                case 3150:
                    green = attr.getIntValue();
                    break;
                case 3151:
                    blue = attr.getIntValue();
                    break;
                default:
                    break;
            }
        }
        if (red >= 0 && green >= 0 && blue >= 0) {
            color = new Color(red, green, blue);
            found = true;
        }
        return found;
    }

    private Color namedColor(int token, String value) {
        switch (token) {
            case 3106: return Color.blue;
            case 3107: return Color.cyan;
            case 3108: return Color.darkGray;
            case 3109: return Color.gray;
            case 3110: return Color.green;
            case 3111: return Color.lightGray;
            case 3112: return Color.magenta;
            case 3113: return Color.orange;
            case 3114: return Color.pink;
            case 3115: return Color.red;
            case 3116: return Color.white;
            case 3117: return Color.yellow;
            case 3118: return Color.black;
            case 3299:
                transparent = true;
                return null;
            default:
                return parseRgb(value);
        }
    }

    private static Color parseRgb(String value) {
        String v = value.trim();
        if (v.startsWith("#")) {
            return new Color(Integer.parseInt(v.substring(1), 16));
        }
        String[] parts = v.split("[,\\s]+");
        return new Color(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    /** The colour, or null for transparent or unset. */
    public Color getColor() {
        return color;
    }

    public boolean isTransparent() {
        return transparent;
    }

    @Override
    public String toString() {
        return transparent ? "transparent" : String.valueOf(color);
    }
}
