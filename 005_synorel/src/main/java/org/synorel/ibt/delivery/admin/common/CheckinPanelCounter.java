/*
 * Keeps check-in panel navigation state in one process-wide instance: a step counter, plus flags
 * for whether the first screen is showing and whether the main flow is active. getInstance creates
 * the instance on its first call and returns that same object afterward, so every caller reads and
 * writes shared state.
 */
package org.synorel.ibt.delivery.admin.common;

/**
 * This class keeps track of the current variable for check-in panel.
 *
 */
public final class CheckinPanelCounter {

    private static CheckinPanelCounter instance;

    public static CheckinPanelCounter getInstance() {
        if (instance == null) {
            instance = new CheckinPanelCounter();
        }
        return instance;
    }

    /**
     * Fresh state is on the first screen and not yet in the main flow. ciStepCounter keeps Java's
     * default of 0.
     */
    private CheckinPanelCounter() {
        mainFlow = false;
        firstScreen = true;
    }

    private int ciStepCounter;

    private boolean firstScreen;
    private boolean mainFlow;

    public int getCiStepCounter() {
        return ciStepCounter;
    }
    public void setCiStepCounter(int ciStepCounter) {
        this.ciStepCounter = ciStepCounter;
    }
    public boolean isFirstScreen() {
        return firstScreen;
    }
    public void setFirstScreen(boolean firstScreen) {
        this.firstScreen = firstScreen;
    }
    public boolean isMainFlow() {
        return mainFlow;
    }
    public void setMainFlow(boolean mainFlow) {
        this.mainFlow = mainFlow;
    }

}
