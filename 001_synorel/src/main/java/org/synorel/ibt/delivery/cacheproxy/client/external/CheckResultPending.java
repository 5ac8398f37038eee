/*
 * Command-line check that prints whether results are still pending for a site: main takes the site
 * code from the first argument and prints "ResultPending:" followed by true or false.
 */
package org.synorel.ibt.delivery.cacheproxy.client.external;

import java.io.File;

import org.synorel.ibt.delivery.cacheproxy.client.CheckResultsFolderUtility;
import org.synorel.util.logging.IbtLogUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckResultPending {
	private static final Logger LOG=LoggerFactory.getLogger(CheckResultPending.class);
	/**
	 * Checks the folder named after the site code under the cache proxy root log directory, or the
	 * folder in the resultsdir system property when isPrometric is true. If the check throws, the
	 * error is logged and true is returned.
	 */
	private static boolean isResultPending(String siteCode,boolean isPrometric){
		File siteFile=null;
		if(!isPrometric){
	        String rootLogDir=IbtLogUtil.getRootLogDir(IbtLogUtil.IbtApplicationId.CACHEPROXY);
	        siteFile=new File(rootLogDir+ File.separator+siteCode);
	    } else{
	        siteFile=new File(System.getProperty("resultsdir"));
	    }
		boolean isResultsPending = true;
		try{
			isResultsPending = CheckResultsFolderUtility.resultsPending(siteFile);
		}catch(Exception e){
			LOG.error("error checking if results pending for site code "+siteCode,e);
		}
		return isResultsPending;
		
	}

	public static void main(String[] args) {
		// With no arguments nothing is printed.
		if(args.length>0){
			String siteCode=args[0];
			System.out.print("ResultPending:" +isResultPending(siteCode,false));
		}

	}

}
