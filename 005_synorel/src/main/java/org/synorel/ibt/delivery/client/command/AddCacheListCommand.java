/*
 * Command that feeds an instruction's extra MD5 checksums and cache list into the client cache,
 * then moves the navigator on and executes the next step.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddCacheList;

public class AddCacheListCommand extends ClientCommand{
	
	/**
	 * Kept as a typed field, so no cast of getInstruction is needed at execution time.
	 */
	private AddCacheList addCacheList;
	
	public AddCacheListCommand(final AddCacheList addCacheList){
		super(addCacheList);
		this.addCacheList = addCacheList;
	}
	
	@Override
    protected void doFinalMove(){
		TestStateNavigator.moveNextAndExecute();       
    }
	
	@Override
    protected void commandSpecificExecute() throws Exception{
		AppCentral.getClientCache().addAdditionalMd5Hashes(addCacheList.getMd5checksums());
		AppCentral.getClientCache().addItemsToLoadQueue(addCacheList.getCacheList());
    }

}
