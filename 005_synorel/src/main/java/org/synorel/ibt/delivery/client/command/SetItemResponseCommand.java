/*
 * Restores the current item's response from bytes held in the SetItemResponse instruction, then
 * moves on to and executes the next instruction.
 */
package org.synorel.ibt.delivery.client.command;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemResponse;
import org.synorel.ibt.plugin.client.Response;

@SuppressWarnings("serial")
public class SetItemResponseCommand extends ClientCommand {

	public SetItemResponseCommand(SetItemResponse instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute();
	}

	protected void commandSpecificExecute() throws IOException, ClassNotFoundException {
		SetItemResponse setInstruction = (SetItemResponse) getInstruction();
		// The bytes must be a Java-serialized Response: an unreadable stream throws IOException,
		// an unknown class ClassNotFoundException, and another type ClassCastException, each
		// escaping before the item is changed.
		ByteArrayInputStream bais = new ByteArrayInputStream(setInstruction.getResponse());
		ObjectInputStream ois = new ObjectInputStream(bais);
	    Response restoredResponse = (Response) ois.readObject();
	    AppCentral.getTestState().getCurrentItem().setResponse(restoredResponse);
	}

}
