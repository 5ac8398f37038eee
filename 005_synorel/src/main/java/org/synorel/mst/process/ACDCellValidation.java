/*
 * Runs as a worker thread that validates one admin control definition cell, given by a constraint
 * and a timestamp, and reports to a shared ACDValidation parent. getDeliveryTemplate expands each
 * of the cell's delivery templates into one data object per assembler unit group selection result.
 * run then checks each object against the parent's record of templates already validated, or walks
 * its delivery blocks and steps in validateDeliveryTemplate to count every possible delivery path.
 * The parent's error flag, running-thread count, path total and info pane are shared with other
 * cell threads. Every exit from run closes the per-cell log file and decrements the running count.
 */
package org.synorel.mst.process;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.synorel.mst.cache.AdminCacheManager;
import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.cache.AdminControlDefCell;
import org.synorel.mst.cache.DeliveryBlock;
import org.synorel.mst.cache.DeliveryStep;
import org.synorel.mst.cache.DeliveryTemplate;
import org.synorel.mst.cache.FriendEnemyRule;
import org.synorel.mst.componentdata.AssemblerUnitGroupSelection;
import org.synorel.mst.componentdata.AssemblerUnitSelection;
import org.synorel.mst.componentdata.DeliveryTemplateData;
import org.synorel.mst.exception.AdminDataSelectionException;
import org.synorel.mst.util.MSTUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACDCellValidation extends Thread{
	private static final Logger Log = LoggerFactory.getLogger(ACDCellValidation.class);
	private ACDValidation parent;
	private String adminCode;
	private String constraint;
	private long timestamp; 
	private boolean isSuppressLog;
	private boolean isSelectSingleNonOpAU;
	private int totalPath;
	private int totalValPath;
	private BufferedWriter logWriter;
	private String cellId;
	
	public ACDCellValidation(ACDValidation parent, String adminCode, String constraint, 
			  long timestamp, String logDir, boolean isSuppressLog, boolean isSelectSingleNonOpAU){
		this.parent = parent;
		this.adminCode = adminCode;
		this.constraint = constraint;
		this.timestamp = timestamp;
		this.isSuppressLog = isSuppressLog;
		this.isSelectSingleNonOpAU = isSelectSingleNonOpAU;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(timestamp));
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The cell id is the constraint, a dash and the timestamp's GMT date as eight digits
		// (year, month, day); it names both the log file and info pane messages.
		this.cellId = constraint+"-"+dateFormat.format(calendar.getTime());
		
		File file = new File(logDir, cellId+".txt");
		// Any old file is removed even when logging is suppressed, so no stale log from an earlier
		// run is left behind.
		if(file.exists()){
			file.delete();
		}
		
		if(!isSuppressLog){
			try{
				logWriter = new BufferedWriter( new OutputStreamWriter( new FileOutputStream(file)));
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}
		}
	}

	public void run(){
		parent.addThreadLog(getId(),
	  			  "Thread ID = "+getId()+"; delivery group = "+constraint+"; date = "+MSTUtilities.formatTimestamp(timestamp));
  		parent.addThreadLog(getId(), MSTUtilities.formatTimestamp(System.currentTimeMillis())+": validation started");
  		
		AdminControlDef acd = AdminCacheManager.getInstance().getACD(adminCode);

		List<DeliveryTemplateData> dtList = getDeliveryTemplate(acd, adminCode, constraint, timestamp);

		if(dtList != null && dtList.size() != 0){
			for(int k=0; k<dtList.size(); k++){
				// Checked before each template so a failure in another cell thread stops this one
				// early; this path does not set the error flag itself.
				if(parent.isError()){
					String s = MSTUtilities.formatTimestamp(System.currentTimeMillis())+": validation is interrupted since an error is found";
					log(s);
		  			parent.postInfoPane(cellId+": "+s+"\n");
		  			parent.addThreadLog(getId(), s);
					closeLog();
					parent.decRunningThread();
	  				return;
				}
				
				DeliveryTemplateData dtData = dtList.get(k);
				String dtCount = ", "+(k+1)+" of "+dtList.size();
				log("Validating delivery template data ["+dtData.getDelTempId()+dtCount+"]");
				log(dtData.generateAUGLog());
				String info = parent.checkDeliveryTemplateValidated(dtData);
				if(info != null){
					log("Delivery template has been validated in "+info);
					// Reuses the stored count: the text from two characters past the first ']'
					// must parse as an int, so "[T1] 37" adds 37.
					totalPath += Integer.parseInt(info.substring(info.indexOf("]")+2));
				}else{
					if(!validateDeliveryTemplate(dtData)){
						String s = "Validation failed on delivery template "+dtData.getDelTempId();
						log(s);
			  			parent.postInfoPane(cellId+": "+s+"\n");
			  			parent.addThreadLog(getId(), s);
	  					closeLog();
	  					parent.decRunningThread();
						parent.setError(true);
		  				return;
					} 
					// Recorded only after success, so other cells with the same template data can
					// skip revalidation.
					parent.addDeliveryTemplateValidated(dtData, constraint, timestamp);
				}
		        MSTUtilities.printMemoryInfo("MEMORY: Validated delivery template data ["+dtData.getDelTempId()+dtCount+"]");
		        
		        parent.postInfoPane(".");
			}

	  		parent.addThreadLog(getId(), MSTUtilities.formatTimestamp(System.currentTimeMillis())+": validation completed");
			parent.addThreadLog(getId(), "Total delivery path # = "+totalPath);
			parent.addThreadLog(getId(), "Total delivery path # validated = "+totalValPath);
			// Includes reused counts as well as fresh ones, while totalValPath counts only fresh
			// ones.
			parent.addTotalPath(totalPath);

			parent.decRunningThread();
			closeLog();
		} else {
			// Reached both when the cell has no templates (empty list) and when template expansion
			// threw (null).
			String s = "Validation failed; no delivery template";
			log(s);
  			parent.postInfoPane(cellId+": "+s+"\n");
  			parent.addThreadLog(getId(), s);
			closeLog();
  			parent.decRunningThread();
			parent.setError(true);
  			return;
		}
	}
	
	
	/**
	 * Expands paths breadth-first: it starts with one empty selection, and at each step every
	 * current selection turns into zero or more extended ones. For example, if step 1 gives 3
	 * selections and step 2 gives 2 for each of them, the result is 6 paths. If any step yields
	 * none, the list becomes empty, later steps do nothing, and the template passes with 0 paths.
	 */
	private boolean validateDeliveryTemplate(DeliveryTemplateData dtData){
		Log.info("Delivery template = {}", dtData.getDelTempId());

		List<AssemblerUnitSelection> auSelList = new ArrayList<AssemblerUnitSelection>();
		AssemblerUnitSelection auSel = new AssemblerUnitSelection();
		auSelList.add(auSel);

		
		//calculate routing score
		parent.calculateRoutingScore(dtData);
		
		int paths = 0;
		for(int i=0; i<dtData.getDeliveryBlockSize(); i++){
			// getDeliveryBlock is 1-based, hence i+1.
			DeliveryBlock db = dtData.getDeliveryBlock(i+1);

			int dsNum = 1;
			for(DeliveryStep ds : db.getDeliveryStep()){
				List<String> routingScores = parent.getRoutingScore(dtData.getDelTempId()+"-"+ds.getStepNum());
				// Scores go onto every current selection before any selectAssemblerUnit call for
				// this step.
				for(AssemblerUnitSelection aus: auSelList){
					aus.setRoutingScore(routingScores);
				}
				
				try{
					List<AssemblerUnitSelection> resultList = new ArrayList<AssemblerUnitSelection>();
					for(AssemblerUnitSelection aus: auSelList){
						List<AssemblerUnitSelection> processList = 
								ds.selectAssemblerUnit(dtData.getAssemblerUnitGroup(), 
										  aus,
										  dtData.getFriendEnemyRule(),
										  isSuppressLog,
										  isSelectSingleNonOpAU);
						if(isSuppressLog && 
						   i+1 == dtData.getDeliveryBlockSize() &&
						   dsNum == db.getDeliveryStep().size()){
							//in the last delivery step with log suppressed, only count the paths instead of storing them
							paths += processList.size();
						}else{
							resultList.addAll(processList);
						}
					}

					// On the suppressed last step, auSelList keeps the previous step's selections,
					// so its size is ignored later and paths is used instead.
					if(!(isSuppressLog && 
							   i+1 == dtData.getDeliveryBlockSize() &&
								   dsNum == db.getDeliveryStep().size())){
						auSelList = resultList;
					}
					dsNum ++;
				}catch(AdminDataSelectionException e){
					Log.error("AU Selection Exception\n{}", e.getAssemblerUnitSelection().toString(), e);
					String s = "AU Selection Exception: "+e.getMessage()+"\n"+e.getAUG().generateLog("")+e.getAssemblerUnitSelection().toString();
					log(s);
		  			parent.postInfoPane(cellId+": "+s+"\n");
		  			parent.addThreadLog(getId(), s);
					return false;
				}catch(Exception e){
					Log.error("AU Selection Exception", e);
					String s = "AU Selection Exception\n"+e.getMessage();
					log(s);
		  			parent.postInfoPane(cellId+": "+s+"\n");
		  			parent.addThreadLog(getId(), s);
					return false;
				}
			}
		}
		
		// Both totals grow by the same count here; setTotalPath stores it on the template data for
		// the parent's record.
		if(isSuppressLog){
			totalPath += paths;
			totalValPath += paths;
			dtData.setTotalPath(paths);
		}else{
			totalPath += auSelList.size();
			totalValPath += auSelList.size();
			dtData.setTotalPath(auSelList.size());
			log(auSelList.size()+" possible delivery path:");
			for(AssemblerUnitSelection aus : auSelList){
				log("  "+aus.toString());
			}
		
		}
		return true;
	}
	
	/**
	 * Returns an empty list when the cell has no templates, and null if any step throws; run
	 * treats both as failure.
	 */
	private List<DeliveryTemplateData> getDeliveryTemplate(AdminControlDef acd, String adminCode, 
														   String constraint, long timestamp){
		ArrayList<DeliveryTemplateData> dataList = new ArrayList<DeliveryTemplateData>();
		try{
			AdminControlDefCell acdCell = acd.getAdminControlDefCell(constraint, timestamp);
			
			//get a list of DeliveryTemplate obj
			List<DeliveryTemplate> dtList = acdCell.getDeliveryTemplate();
			if(dtList == null || dtList.size() == 0){
				return dataList;
			}
			
			for(DeliveryTemplate dt : dtList){
				List<AssemblerUnitGroupSelection> resultList = new ArrayList<AssemblerUnitGroupSelection>();
				AssemblerUnitGroupSelection augSel = new AssemblerUnitGroupSelection();
				resultList.add(augSel);
				
				augSel.setAUGSourceList(acdCell.getAssemblerUnitGroup());
				FriendEnemyRule rule = acd.getFriendEnemyRule();
				// The rule object comes from the definition and is shared, so it is reset before
				// each template to drop effects left from the previous template's group selection.
				rule.resetEffectedRule();
				augSel.setFriendEnemyRule(rule);
				augSel.setSelectionRule(dt.getAUGSelRule());
				
				// Every entry left in resultList after this call becomes its own
				// DeliveryTemplateData.
				acd.selectAssemblerUnitGroup(augSel, resultList, this);
				for(AssemblerUnitGroupSelection aug : resultList){
					DeliveryTemplateData dtData = new DeliveryTemplateData(dt.getDeliveryTemplateId());
					dtData.setAdminCode(adminCode);
					dtData.setConstraint(constraint);
					dtData.setTimestamp(timestamp);
					dtData.setTestScoreSpec(dt.getTestScoreSpec());
					// When the definition's rule is empty, the template data's friend/enemy rule
					// stays null.
					if(!acd.getFriendEnemyRule().isRuleEmpty()){
						dtData.setFriendEnemyRule(acd.getFriendEnemyRule().getFriendEnemyAURule());
					}
					dtData.setAssemblerUnitGroup(aug.getAUGResultList());
					
					//deep clone the delivery block list so each template data has its own copy
					ArrayList<DeliveryBlock> db = (ArrayList<DeliveryBlock>) MSTUtilities.clone((ArrayList<DeliveryBlock>) dt.getDeliveryBlock());
					dtData.setDeliveryBlock(db);

					dataList.add(dtData);
				}
			}
			
			return dataList;
		} catch (Exception e) {
			Log.info("Exception while processing getDeliveryTemplate()", e);
			String s = "AUG Selection Exception\n"+e.getMessage();
			log(s);
			parent.postInfoPane(cellId+": "+s+"\n");
			parent.addThreadLog(getId(), s);			
			return null;
		}
	}

	/**
	 * No-op when logging is suppressed or the file could not be opened; write errors are logged
	 * and swallowed.
	 */
	public void log(String s){
		if(logWriter == null){
			return;
		}
		
		try{
			logWriter.write(s+"\n");
		}catch(IOException e){
			Log.error("Error write log", e);
		}
	}

	/**
	 * Safe to reach with no writer; close errors are only logged.
	 */
	public void closeLog(){
		try{
			if(logWriter != null){
				logWriter.close();
			}
		}catch(Exception e){
			Log.error("Error to close log", e);
		}
	}

}
