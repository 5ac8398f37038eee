package org.synorel.iset.isetdisplayer;

/**
 * Interface used to monitor execution of instructions. Classes can
 * implement this interface to listen for instructions being executed,
 * then execute their own functionality.
 *
 */
public interface InstructionListener {
    /**
     * The listed ints represent types of instructions. These events
     * are fired through the instruction passed back to the listener's
     * instruction method. Any listeners listening for these events should
     * add an 'instanceof' check to their methods to determine whether they
     * are firing on this instruction.
     *
     */

    /**
     * The audio int.
     */
    int AUDIO = 1;
    /**
     * The prep time int.
     */
    int PREP_TIME = 2;
    /**
     * The recording int.
     */
    int RECORDING = 3;
    /**
     * The scroll int.
     */
    int SCROLL = 4;
    /**
     * The microphone check int.
     */
    int MICROPHONE_CHECK = 5;
    /**
     * The scene int.
     */
    int SCENE = 6;
    /**
     * The unInterrupt int.
     */
    int UN_INTERRUPT = 7;
    /**
         * The un-interrupt timed int.
         */
    int UN_INTERRUPT_TIMED = 19;
    /**
     * The speech item timeout int.
     */
    int SPEECH_ITEM_TIMEOUT = 8;
    /**
     * The end of item int.
     */
    int END_OF_ITEM = 10;
    /**
     * The item timer int.
     */
    int ITEM_TIMER = 11;
    /**
     * The item state int.
     */
    int ITEM_STATE = 12;
    /**
     * The item render int.
     */
    int ITEM_RENDER = 13;
    /**
     * The transfer display int.
     */
    int TRANSFER_DISPLAY = 14;
    /**
     * The pause int.
     */
    int PAUSE = 15;

    /**
     * Method is responsible for reacting to an instruction being executed.
     * It is fired once by the Instruction being executed but before and after
     * respectively.
     * @param instruction The ItemInstruction being executed.
     * @param info Any information that is sent with the instruction.
     */
    void instruction(int instruction, Object info);

    /**
     * Method is responsible for reacting to an instruction being executed.
     * It is fired once by the Instruction before it is executed function.
     * @param instruction The ItemInstruction being executed.
     * @param info Any information that is sent with the instruction.
     */
    void startOfInstruction(int instruction, Object info);

    /**
     * Method is responsible for reacting to an instruction being executed.
     * It is fired once by the Instruction after it is executed function.
     * @param instruction The ItemInstruction being executed.
     * @param info Any information that is sent with the instruction.
     */
    void endOfInstruction(int instruction, Object info);
	/**
	 * Callers pass a log category string for display event logging.
	 */
	void logIsetDisplayEvent(String logcategory);
}
