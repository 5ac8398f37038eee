package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

/**
 * The display model of selectable zones on a graphic (tag itemzoneresponsemodel): what selecting
 * a zone does (outline 13016, shade 13015 or invert 13017), its outline and shade, the outline of
 * a selectable zone, and the look of preselected zones (preselectmodel).
 */
public class ZoneModel extends InstructModel {

    private int zoneAction = 13016;
    private int outLineWidth = 1;
    private Color outLineColor = DEFAULT_FORE_COLOR;
    private Color shadeColor;
    private boolean defOutLine;
    private Color defOutLineColor;
    private int defOutLineWidth = 1;
    private int preSelZoneAction = 13016;
    private int preSelectOutLineWidth = 1;
    private Color preSelOutLineColor;
    private Color preSelShadeColor;

    public ZoneModel(ZoneModel copy) {
        if (copy != null) {
            zoneAction = copy.zoneAction;
            outLineWidth = copy.outLineWidth;
            outLineColor = copy.outLineColor;
            shadeColor = copy.shadeColor;
            defOutLine = copy.defOutLine;
            defOutLineColor = copy.defOutLineColor;
            defOutLineWidth = copy.defOutLineWidth;
            preSelZoneAction = copy.preSelZoneAction;
            preSelectOutLineWidth = copy.preSelectOutLineWidth;
            preSelOutLineColor = copy.preSelOutLineColor;
            preSelShadeColor = copy.preSelShadeColor;
        }
    }

    public ZoneModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 3186:
                case 3270:
                    zoneAction = actionOf(attr.getValueTagType(), zoneAction);
                    break;
                case 4001:
                    outLineWidth = attr.getIntValue();
                    break;
                default:
                    break;
            }
        }
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            switch (node.getTagType()) {
                case 3102:
                case 3101:
                    outLineColor = new ColorModel(node).getColor();
                    break;
                case 3100:
                    shadeColor = new ColorModel(node).getColor();
                    break;
                case 3271:
                    defOutLine = true;
                    defOutLineColor = new ColorModel(node).getColor();
                    defOutLineWidth = widthOf(node, defOutLineWidth);
                    break;
                case 3199:
                    readPreselect(node);
                    break;
                default:
                    break;
            }
        }
        node.popState();
    }

    private void readPreselect(ItemNode node) throws Exception {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            if (attr.getTagType() == 3186 || attr.getTagType() == 3270) {
                preSelZoneAction = actionOf(attr.getValueTagType(), preSelZoneAction);
            } else if (attr.getTagType() == 4001) {
                preSelectOutLineWidth = attr.getIntValue();
            }
        }
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            if (node.getTagType() == 3102 || node.getTagType() == 3101) {
                preSelOutLineColor = new ColorModel(node).getColor();
            } else if (node.getTagType() == 3100) {
                preSelShadeColor = new ColorModel(node).getColor();
            }
        }
        node.popState();
    }

    private static int widthOf(ItemNode node, int current) {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            if (attr.getTagType() == 4001) {
                return attr.getIntValue();
            }
        }
        return current;
    }

    private static int actionOf(int token, int current) {
        switch (token) {
            case 3187: return 13016;
            case 3188: return 13015;
            case 3189: return 13017;
            default: return current;
        }
    }

    public int getZoneAction() {
        return zoneAction;
    }

    public int getOutLineWidth() {
        return outLineWidth;
    }

    public Color getOutLineColor() {
        return outLineColor;
    }

    public Color getShadeColor() {
        return shadeColor;
    }

    public boolean isDefOutLine() {
        return defOutLine;
    }

    public Color getDefOutLineColor() {
        return defOutLineColor;
    }

    public int getDefOutLineWidth() {
        return defOutLineWidth;
    }

    public int getPreSelZoneAction() {
        return preSelZoneAction;
    }

    public int getPreSelectOutLineWidth() {
        return preSelectOutLineWidth;
    }

    public Color getPreSelOutLineColor() {
        return preSelOutLineColor;
    }

    public Color getPreSelShadeColor() {
        return preSelShadeColor;
    }
}
