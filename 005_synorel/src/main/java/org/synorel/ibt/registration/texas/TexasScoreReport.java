/*
 * Builds HTML score reports for one appointment and registration id pair, backed by an XML file
 * kept per pair in a scores directory beside the media directory. One constructor takes score
 * records, arranges them into a description, question count and correct count table, and writes
 * that table as XML. The other constructor reads the XML back into the table, so a report can be
 * rebuilt later without the records; in that path getScores returns null. Registration data and
 * extra registration data are fetched on first use and cached. getReport chooses a full report
 * with a banner or the table alone, and both render the same table.
 */
package org.synorel.ibt.registration.texas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.ScoreReport;
import org.synorel.ibt.registration.ScoreReportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TexasScoreReport implements ScoreReport {
	private static final Logger LOGGER = LoggerFactory.getLogger(TexasScoreReport.class);
	private byte[] photo;
	private RegData regData;
	private ExtraRegData extraRegData;
	private String apntmtId;
	private String regSysId;
	private SKMScoreData[] scores;
	/**
	 * Each row holds description, "# Questions" and "# Correct" in columns 0, 1 and 2; row 0 is
	 * drawn apart from the others in bold.
	 */
	private String[][] scoreTable;

	public RegData getRegData() {
		// A failed lookup leaves the field null, so the next call tries again; the exception is
		// only printed and null is returned.
		if (this.regData == null)
			try {
				this.regData = ServerUtility.getResult1AccessRegistration().getRegistrationData(this.apntmtId, this.regSysId);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		return this.regData;
	}

	public String getApntmtId() {
		return this.apntmtId;
	}

	public String getRegSysId() {
		return this.regSysId;
	}
	
	public SKMScoreData[] getScores() {
		return this.scores;
	}

	public byte[] getPhoto() {
		return this.photo;
	}
	
	public ExtraRegData getExtraRegData() {
		if (this.extraRegData == null)
			try {
				this.extraRegData = ServerUtility.getResult1AccessRegistration().getExtraRegData(this.apntmtId, this.regSysId);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		return this.extraRegData;
	}

	/**
	 * Constructor
	 * @param apntmtId
	 * @param regSysId
	 * @throws ScoreReportException
	 */
	public TexasScoreReport(String apntmtId, String regSysId) throws ScoreReportException {
		this.apntmtId = apntmtId;
		this.regSysId = regSysId;
		// Only a missing score file makes this constructor throw; read or parse errors are logged
		// and leave the table unset.
		loadScores();
	}

	/**
	 * Constructor
	 * @param apntmtId
	 * @param regSysId
	 * @param scores
	 */
	public TexasScoreReport(String apntmtId, String regSysId, SKMScoreData[] scores) {
		this.apntmtId = apntmtId;
		this.regSysId = regSysId;
		this.scores = scores;
		// The table must exist before saveScores, which serializes the table rather than the
		// records; a failed write is only logged.
		buildScoreTable();
		saveScores();
	}
	
	public String getReport(int reportType) {
		String reportString = "";
		// Any other report type gives an empty string.
		switch (reportType) {
		case 1:
			reportString = buildUnofficialReport();
			break;
		case 2:
			reportString = buildScoresOnlyReport();
			break;
		}
		return reportString;
	}


private String buildUnofficialReport() {
	StringBuffer htmlTxt = new StringBuffer();
	htmlTxt.append("<BR><BR><TABLE WIDTH=100%>\n");
	htmlTxt.append("<TR><TD>\n");
	htmlTxt.append("<TABLE WIDTH=100% CELLPADDING=0 CELLSPACING=0>\n");
	htmlTxt.append("<TR BGCOLOR=#000000><TD>&nbsp;</TD></TR>\n");
	htmlTxt.append("<TR BGCOLOR=#000000>\n");
	htmlTxt.append("<TD STYLE=\"background:#000000;color:#FFFFFF;");
	htmlTxt.append("          font-family: Arial;font-size: 20px;font-weight: bold\"> \n");
	htmlTxt.append("<CENTER>\n");
	htmlTxt.append("  &nbsp;  &nbsp;  &nbsp;  &nbsp;  &nbsp;\n");
	htmlTxt.append("  Texas Examinations of Educator Standards\n");
	htmlTxt.append("  &nbsp;  &nbsp;  &nbsp;  &nbsp;  &nbsp;\n");
	htmlTxt.append("</CENTER>\n");
	htmlTxt.append("</TD>\n");
	htmlTxt.append("</TR>\n");
	htmlTxt.append("<TR BGCOLOR=#000000><TD>&nbsp;</TD></TR>\n");
	htmlTxt.append("<TR BGCOLOR=#AFAFAF><TD>&nbsp;</TD></TR>\n");
	htmlTxt.append("<TR BGCOLOR=#AFAFAF>\n");
	htmlTxt.append("<TD STYLE=\"background:#AFAFAF;color:#FFFFFF;");
	htmlTxt.append("           font-family: Arial;font-size: 16px;font-weight: bold\"> \n");
	htmlTxt.append("<CENTER>\n");
	htmlTxt.append("  &nbsp;  &nbsp;  &nbsp;  &nbsp;  &nbsp;\n");
	htmlTxt.append("  Unofficial Score Report\n");
	htmlTxt.append("  &nbsp;  &nbsp;  &nbsp;  &nbsp;  &nbsp;\n");
	htmlTxt.append("</CENTER>\n");
	htmlTxt.append("</TD>\n");
	htmlTxt.append("</TR>\n");
	htmlTxt.append("<TR BGCOLOR=#AFAFAF><TD>&nbsp;</TD></TR>\n");
	htmlTxt.append("</TABLE>\n");
	htmlTxt.append("</TD></TR>\n");

	htmlTxt.append("<TR><TD>\n");
	// The banner sits in the outer table's first row and the score table in its second.
	htmlTxt.append(buildScoreTableHtml());
	htmlTxt.append("</TD></TR>\n");

	return htmlTxt.toString();
}


private String buildScoresOnlyReport() {
	
	String htmlTxt = "";

	htmlTxt += "\n" + buildScoreTableHtml() + "\n";

	return htmlTxt;
}

/**
 * Overwrites any earlier file for the same id pair.
 */
private void saveScores() {
	try {
		FileOutputStream fos = new FileOutputStream(getScoreFile());
		String xmlFormat = org.synorel.ibt.delivery.server.utility.ServerUtility.toXML(this.scoreTable);
		LOGGER.info("saveScores() : Writing  : \n\n{}\n\n", xmlFormat);
		fos.write(xmlFormat.getBytes());
		fos.flush();
		fos.close();
	} catch (Exception ex) {
		LOGGER.error("saveScores() : ERROR : {}",  ex.getMessage());
	}
}

/**
 * 
 * @throws ScoreReportException 
 */
private void loadScores() throws ScoreReportException {
	try {
		// getScoreFile also creates the scores directory if it is absent, so a first lookup still
		// ends here with no file.
		if ( !getScoreFile().exists() ) {
			throw new ScoreReportException("No score file for ["+this.getApntmtId()+","+this.getRegSysId()+"]");
		}
		String nextLine = "";
		String xmlFormat = "";
		try (BufferedReader br = new BufferedReader(new FileReader(getScoreFile()))) {
			// Lines are joined with no separator, so the XML is read back as one line.
			do {
				nextLine = br.readLine();
				if ( nextLine != null )
					xmlFormat += nextLine;
			} while ( nextLine != null );
		}
		
		// The cast expects the two-dimensional String array that saveScores wrote.
		this.scoreTable = (String[][])org.synorel.ibt.delivery.server.utility.ServerUtility.fromXML(xmlFormat.replaceAll("RegData-ADAParameter","RegData_-ADAParameter"));
	} catch (ScoreReportException ex) {
		LOGGER.error("ScoreReport : loadScores() : {}", ex.getMessage());
		// Rethrown so that the loading constructor fails when no file exists.
		throw ex;
	} catch (Exception ex) {
		LOGGER.error("ScoreReport : loadScores() : ERROR : {}", ex.getMessage());
	}
}

private String getScoresDirectory() throws Exception {
	// mkdir creates only the last level and its result is not checked.
	String scoresDir = ServerProperties.getMediaDirectory() + "/../scores";
	File sDir = new File(scoresDir);
	if ( !sDir.exists() ) {
		sDir.mkdir();
	}
	return scoresDir;
}

private File getScoreFile() throws Exception {
	File scoresDir = new File(getScoresDirectory());
	// For ids "A1" and "R7" the name is A1.R7.scores.xml.
	File scoreFile = new File(getScoresDirectory() + "/" + this.getApntmtId() + "." + this.getRegSysId() + ".scores.xml");
	String dirPath = scoresDir.getCanonicalPath();
	// With the trailing separator, a sibling such as ".../scoresX" cannot pass the prefix test for
	// ".../scores".
	if ( !dirPath.endsWith(File.separator) ) {
		dirPath += File.separator;
	}
	// Canonical paths resolve segments such as "..", so an id that climbs out of the directory is
	// rejected here before any read or write.
	if ( !scoreFile.getCanonicalPath().startsWith(dirPath) ) {
		throw new Exception("Score file for ["+this.getApntmtId()+","+this.getRegSysId()+"] is outside the scores directory");
	}
	return scoreFile;
}

// Score ids below 50 fill the "# Correct" column of row (id - 1),
// ids from 51 up fill the "# Questions" column of row (id - 51).
private void buildScoreTable() {
	// The size assumes the records come in pairs: 10 records give (10-2)/2+1 = 5 rows, and 9
	// records give 4 rows.
	this.scoreTable = new String[((getScores().length-2)/2)+1][3];
	for ( int z = 0; z < getScores().length; z++ ) {
		SKMScoreData sd = getScores()[z];
		// A non-numeric id throws NumberFormatException out of the constructor.
		int scoreId = Integer.parseInt(sd.getScoreId());
		String amt = sd.getScoreValue();
		String desc = sd.getScoreDesc();
		// For example id 3 fills row 2, column 2, and id 53 fills row 2, column 1; both write the
		// description, so the later record's text stays.
		int rowIdx = ( scoreId < 50 ) ? ( scoreId - 1 ) : ( scoreId - 51 ); 
		int colIdx = ( scoreId < 50 ) ? 2 : 1; 
		this.scoreTable[rowIdx][0] = ""+desc;
		this.scoreTable[rowIdx][colIdx] = ""+amt;
	}
}

private String buildScoreTableHtml() {
	StringBuffer tableTxt = new StringBuffer();
	String bgcolor = "";

	tableTxt.append("<TABLE WIDTH=100%>\n");

	tableTxt.append("<TR><TD COLSPAN=3><HR></TD></TR>\n");

	tableTxt.append("<TR>\n");
	tableTxt.append("<TH ALIGN=LEFT>Preliminary Multiple-Choice Performance By Domain</TH>\n");
	tableTxt.append("<TH ALIGN=LEFT># Questions</TH>\n");
	tableTxt.append("<TH ALIGN=LEFT># Correct</TH>\n");
	tableTxt.append("</TR>\n");

	tableTxt.append("<TR><TD COLSPAN=3><HR></TD></TR>\n");

	tableTxt.append("<TR>\n");
	tableTxt.append("<TD ALIGN=LEFT><B>" + scoreTable[0][0] + "</B></TD>\n");
	tableTxt.append("<TD ALIGN=CENTER><B>" + scoreTable[0][1] + "</B></TD>\n");
	tableTxt.append("<TD ALIGN=CENTER><B>" + scoreTable[0][2] + "</B></TD>\n");
	tableTxt.append("</TR>\n");

	tableTxt.append("<TR><TD COLSPAN=3><HR></TD></TR>\n");

	for ( int z = 1; z < scoreTable.length; z++ ) {
		// Rows 1, 3, 5 and so on are shaded grey; even rows stay plain.
		bgcolor = ((z % 2) == 1) ? " BGCOLOR=#C0C0C0 " : "";
		tableTxt.append("<TR>\n");
		// Values go into the HTML unescaped, and a cell that no record filled is still null, which
		// string concatenation prints as "null".
		tableTxt.append("<TD"+bgcolor+" ALIGN=LEFT  >" + scoreTable[z][0] + "</TD>\n");
		tableTxt.append("<TD"+bgcolor+" ALIGN=CENTER>" + scoreTable[z][1] + "</TD>\n");
		tableTxt.append("<TD"+bgcolor+" ALIGN=CENTER>" + scoreTable[z][2] + "</TD>\n");
		tableTxt.append("</TR>\n");
	}

	tableTxt.append("<TR><TD COLSPAN=3><HR></TD></TR>\n");
	
	tableTxt.append("</TABLE>\n");

	return tableTxt.toString();
}

}
