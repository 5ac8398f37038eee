/*
 * Holds a map of screen strings keyed by integer, two boolean flags and an index, as instruction
 * type 1077. getScreen looks up one entry by key. myToString reports how many screens there are
 * rather than their text.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import java.util.Map;

/**
 * Command to provoke display of CLEP policy screens.
 * 
 */
public class DisplayClepPolicyScreens extends Displayable implements Indexical {

    private static final long serialVersionUID = 1325546173198505491L;
    private int index; 
    private boolean isADA;
    private boolean isDantes;
    private Map<Integer, String> screens;
    
    public DisplayClepPolicyScreens(Map<Integer, String> screens, boolean isADA, boolean isDantes, int index){
        super();
        this.index = index;
        this.isADA = isADA;
        this.isDantes = isDantes;
        this.screens = screens;
    }

    /**
     * With this constructor screens stays null, so getScreen throws NullPointerException and
     * myToString prints "null".
     */
    public DisplayClepPolicyScreens(){       
        super();
    }
    
    @Override
    public int getType() {
        return 1077;
    }

    @Override
    public int getIndex() {
        return index;
    }
    
    public boolean isADA(){
        return this.isADA;
    }
    
    public boolean isDantes(){
        return this.isDantes;
    }

    /**
     * Returns the stored map itself, so a caller's changes to it show up in this instruction.
     */
    public Map<Integer, String> getScreens() {
        return screens;
    }
    
    /**
     * The int key is boxed to Integer for the lookup; a key with no entry returns null.
     */
    public String getScreen(int key) {
        return screens.get(key);
    }

    @Override
    public String myToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tinstructionType = ").append(getType()).append("\n");
        buffer.append("\tisADA = ").append(isADA).append("\n");
        buffer.append("\tisDantes = ").append(isDantes).append("\n");
        buffer.append("\tindex = ").append(index).append("\n");
        // Logs only the map size, for example "\tscreens = 4" for four entries.
        buffer.append("\tscreens = ").append(screens == null ? "null" : screens.size()).append("\n");
        return buffer.toString();
    }
}
