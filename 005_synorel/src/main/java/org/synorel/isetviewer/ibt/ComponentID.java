/*
 * Represents a component as one fixed 23-character string and offers static checks and conversions
 * on its parts. The string is laid out as a 3-character program name and a 3-character test name
 * (together the 6-character program), an 8-character component name, a 3-digit sequence number, a
 * 3-character type and a 3-digit version. Static sets of type codes drive validation, and file
 * extensions such as "G12" are split into a type ("GXX") and a sequence ("012") and joined back
 * again. Every setter writes into the string through replaceSegment, so an instance must first
 * hold a 23-character value, which the constructors give through reset, parse or a copy.
 */
package org.synorel.isetviewer.ibt;

import java.util.HashSet;

public final class ComponentID
{


	/**
	 * Selectors for validateCompntType, choosing which set or sets of type codes a name is checked
	 * against; any other value makes it return false.
	 */
	public static final int CMP_TEST  = 1;
	public static final int CMP_ITEM  = 2;
	public static final int CMP_OTHER = 3;
	public static final int CMP_ALL   = 4;

	/**
	 * Type-code sets filled once in the static block; isValidComponentType and validateAllType
	 * accept a code found in the parent, child, test or other set, while resourceTypes and
	 * xmlComponentTypes are narrower lists checked on their own.
	 */
	private static final HashSet<String> itemParentTypes = new HashSet<String>();
	private static final HashSet<String> itemChildTypes = new HashSet<String>();
	private static final HashSet<String> testTypes = new HashSet<String>();
	private static final HashSet<String> otherTypes = new HashSet<String>();
	private static final HashSet<String> resourceTypes = new HashSet<String>();
	private static final HashSet<String> xmlComponentTypes = new HashSet<String>();

	/**
	 * The whole 23-character ID, stored in upper case once set through parse or a setter; the
	 * reset value has spaces in the text fields and "000" in sequence and version.
	 */
	private String componentId;

	static {
		itemParentTypes.add("CTL");
		itemParentTypes.add("DIR");
		itemParentTypes.add("GIS");
		itemParentTypes.add("HLP");
		itemParentTypes.add("MSG");
		itemParentTypes.add("COL");
		itemParentTypes.add("ETC");
		itemParentTypes.add("RTC");
		itemParentTypes.add("REV");
		itemParentTypes.add("DLG");

		itemChildTypes.add("000");
		itemChildTypes.add("BMP");
		itemChildTypes.add("DXX");
		itemChildTypes.add("GXX");
		itemChildTypes.add("SXX");
		itemChildTypes.add("FMT");
		itemChildTypes.add("GIF");
		itemChildTypes.add("MP3");
		itemChildTypes.add("RTN");
		itemChildTypes.add("REF");
		itemChildTypes.add("RSP");
		itemChildTypes.add("SST");
		itemChildTypes.add("STE");
		itemChildTypes.add("TOP");
		itemChildTypes.add("JPG");
		itemChildTypes.add("WAV");
		itemChildTypes.add("AXX");
		itemChildTypes.add("VXX");
		itemChildTypes.add("IXX");
		itemChildTypes.add("TIF");
		itemChildTypes.add("EPS");
		itemChildTypes.add("PDF");
		itemChildTypes.add("OGG");
		itemChildTypes.add("AUX");

	    resourceTypes.add("BMP");
	    resourceTypes.add("DXX");
		resourceTypes.add("GXX");
		resourceTypes.add("GIF");
		resourceTypes.add("MP3");
		resourceTypes.add("JPG");
		resourceTypes.add("WAV");
		resourceTypes.add("AXX");
		resourceTypes.add("VXX");
		resourceTypes.add("IXX");
		resourceTypes.add("TIF");
		resourceTypes.add("PDF");
		resourceTypes.add("OGG");
		resourceTypes.add("AUX");
		resourceTypes.add("EPS");

		testTypes.add("BRK");
		testTypes.add("CAT");
		testTypes.add("CTB");
		testTypes.add("CTE");
		testTypes.add("CTN");
		testTypes.add("ECS");
		testTypes.add("ECP");
		testTypes.add("EST");
		testTypes.add("ETP");
		testTypes.add("IBK");
		testTypes.add("IBS");
		testTypes.add("IGC");
		testTypes.add("IRT");
		testTypes.add("ISC");
		testTypes.add("ITB");
		testTypes.add("ITS");
		testTypes.add("LNG");
		testTypes.add("PKG");
		testTypes.add("PPC");
		testTypes.add("PPL");
		testTypes.add("PVC");
		testTypes.add("RAT");
		testTypes.add("RCC");
		testTypes.add("RLC");
		testTypes.add("SES");
		testTypes.add("TBL");
		testTypes.add("TCS");
		testTypes.add("TSP");
		testTypes.add("TSS");
		testTypes.add("TST");
		testTypes.add("TUS");
		testTypes.add("DLL");
		testTypes.add("TBK");

		otherTypes.add("PRG");
		otherTypes.add("INI");
		otherTypes.add("IAL");


		xmlComponentTypes.add("CTL");
		xmlComponentTypes.add("DIR");
		xmlComponentTypes.add("GIS");
		xmlComponentTypes.add("HLP");
		xmlComponentTypes.add("MSG");
		xmlComponentTypes.add("COL");
		xmlComponentTypes.add("REV");
		xmlComponentTypes.add("DLG");

		xmlComponentTypes.add("DXX");
		xmlComponentTypes.add("FMT");
		xmlComponentTypes.add("GXX");
		xmlComponentTypes.add("GIF");
		xmlComponentTypes.add("MP3");
		xmlComponentTypes.add("RTN");
		xmlComponentTypes.add("JPG");
		xmlComponentTypes.add("WAV");
		xmlComponentTypes.add("AXX");
		xmlComponentTypes.add("VXX");
		xmlComponentTypes.add("IXX");
		xmlComponentTypes.add("TIF");
		xmlComponentTypes.add("EPS");
		xmlComponentTypes.add("PDF");
		xmlComponentTypes.add("OGG");
		xmlComponentTypes.add("AUX");
    }


	/**
	 * Pads a number in 0..999 to three digits, so 7 gives "007" and 42 gives "042"; anything
	 * outside that range throws.
	 */
	private static String toThreeDigits(int version) throws Exception
	{
		if (version > 999 || version < 0) {
			throw new Exception("Invalid version number: " + version);
		}
		if (version <= 9) {
			return "00" + version;
		}
		if (version <= 99) {
			return "0" +  version;
		}
		return Integer.toString(version);
	}


	/**
	 * Drops the last three characters, the version, from a 23-character ID; any other length
	 * throws.
	 */
	public static String getChopVersion(String compntID) throws Exception
	{
		if (compntID.length() != 23) {
			throw new Exception("Invalid component ID: " + compntID);
		}
		return compntID.substring(0, 20);
	}


	/**
	 * Returns the first six characters, program name plus test name, after the same length check.
	 */
	public static String getProgram(String compntID) throws Exception
	{
		if (compntID.length() != 23) {
			throw new Exception("Invalid component ID: " + compntID);
		}
		return compntID.substring(0, 6);

	}


	public static boolean isResourceType(String type)
	{
		return resourceTypes.contains(type);
	}


	/**
	 * Case-insensitive; a code counts if it is in the item child, item parent, other or test set.
	 */
	public static boolean isValidComponentType(String type)
	{
		String checkType = type.toUpperCase();

		return (itemChildTypes.contains(checkType) ||
				itemParentTypes.contains(checkType)  ||
				otherTypes.contains(checkType) ||
				testTypes.contains(checkType));
	}

	public static boolean isValidItemChildType(String type)
	{
		return itemChildTypes.contains(type.toUpperCase());

	}

	public static boolean isValidItemParentType(String type)
	{
		return itemParentTypes.contains(type.toUpperCase());

	}

	/**
	 * Accepts only the XML subset, which omits ETC and RTC among parents and 000, BMP, SXX, REF,
	 * RSP, SST, STE and TOP among children; case-insensitive.
	 */
	public static boolean isValidXMLCompnentType(String type)
	{
		return xmlComponentTypes.contains(type.toUpperCase());
	}

	public static String  resolveExtToSeqNum(String extString)
	{
		if (extString.length() != 3) {
			return null;
		}
		extString = extString.toUpperCase();

		char firstChar = extString.charAt(0);
		char digit1 = extString.charAt(1);
		char digit2 = extString.charAt(2);

		if ((firstChar == 'G' || firstChar == 'S' || firstChar == 'D' || firstChar == 'A' || firstChar == 'V' || firstChar == 'I') && Character.isDigit(digit1) && Character.isDigit(digit2)){
			return "0" + digit1 + digit2;
		}

		return "000";
	}


	/**
	 * Companion of resolveExtToSeqNum: the same numbered extensions collapse to their type code,
	 * "g12" giving "GXX", while others come back upper-cased, "bmp" giving "BMP"; a length other
	 * than three gives null.
	 */
	public static String resolveExtToTypeID(String  extString)
	{
		if (extString.length() != 3) {
			return null;
		}
		extString = extString.toUpperCase();

		char firstChar = extString.charAt(0);
		char digit1 = extString.charAt(1);
		char digit2 = extString.charAt(2);

		if ((firstChar == 'G' || firstChar == 'S' || firstChar == 'D' || firstChar == 'A' || firstChar == 'V' || firstChar == 'I') && Character.isDigit(digit1) && Character.isDigit(digit2)){
			return "" + firstChar + "XX";
		}

		return extString;
	}






	/**
	 * Reverses the two resolvers: for a numbered type the sequence's leading digit is dropped and
	 * the type's letter put in front, so "012" with "GXX" gives "G12" and "005" with "DXX" gives
	 * "D05". Other types are returned unchanged.
	 */
	public static String resolveToFileExt(String seqNumString, String compntTypeString)
	{
		if (seqNumString.length() != 3 || compntTypeString.length() != 3) {
			return null;
		}

		if (compntTypeString.equalsIgnoreCase("GXX") ||
				compntTypeString.equalsIgnoreCase("SXX") ||
				compntTypeString.equalsIgnoreCase("VXX") ||
				compntTypeString.equalsIgnoreCase("IXX") ||
				compntTypeString.equalsIgnoreCase("DXX") ||
				compntTypeString.equalsIgnoreCase("AXX")) {
			String firstChar = "" + compntTypeString.charAt(0);
			// Only the last two characters are parsed, so "007" becomes 7 and is padded back to
			// "07" below.
			int theSequenceNum = Integer.parseInt(seqNumString.substring(1));
			String typeString;
			if (theSequenceNum < 10) {
				typeString = firstChar + "0" + Integer.toString(theSequenceNum);
			} else {
				typeString = firstChar + Integer.toString(theSequenceNum);
			}
			if (typeString.length() != 3) {
				throw new RuntimeException("CompnentID: Wrong size for type ID found during type");
			}

			return typeString;
		}

		return compntTypeString;

	}


	/**
	 * Checks the other, item and test sets in turn and stops at the first match.
	 */
	public static boolean validateAllType(String typeName)
	{
		if (validateOtherType(typeName)) {
			return true;
		}
		if (validateItmType(typeName)) {
			return true;
		}
		if (validateTestType(typeName)) {
			return true;
		}
		return false;
	}


	/**
	 * Rejects unassigned code points, spacing combining marks, line separators, control,
	 * private-use and surrogate characters, and connector punctuation such as the underscore;
	 * letters, digits and spaces pass.
	 */
	private static boolean isValidNameChar(char theChar)
	{
		switch(Character.getType(theChar)) {
		case Character.UNASSIGNED:
		case Character.COMBINING_SPACING_MARK:
		case Character.LINE_SEPARATOR:
		case Character.CONTROL:
		case Character.PRIVATE_USE:
		case Character.SURROGATE:
		case Character.CONNECTOR_PUNCTUATION:
			return false;

		default:
			return true;
		}
	}

	public static boolean validateCompntType(String typeName, int typeChecked)
	{
		switch(typeChecked) {
		case CMP_TEST:
			return validateTestType(typeName);

		case CMP_ITEM:
			return validateItmType(typeName);

		case CMP_OTHER:
			return validateOtherType(typeName);

		case CMP_ALL:
			return validateAllType(typeName);
		}
		return false;
	}


	public static boolean validateItmType(String typeName)
	{
		return (itemChildTypes.contains(typeName.toUpperCase()) || itemParentTypes.contains(typeName.toUpperCase()));
	}


	public static boolean validateOtherType(String typeName)
	{
		return (otherTypes.contains(typeName.toUpperCase()));
	}


	/**
	 * Same rule as validateProgram; setProgramName relies on it.
	 */
	public static boolean validateProgramName(String pgmName)
	{
		// Only names of exactly the expected length are accepted, and each character is checked.
		if (pgmName.length() == 6) {
			for (int i=0; i < pgmName.length(); ++i) {
				if (!isValidNameChar(pgmName.charAt(i))) {
					return false;
				}
			}
		}
		return pgmName.length() == 6;
	}

	/**
	 * Same character rule applied to the 3-character program-name part; setPgmName relies on it.
	 */
	public static boolean validatePgmName(String pgmName)
	{
		if (pgmName.length() == 3) {
			for (int i=0; i < pgmName.length(); ++i) {
				if (!isValidNameChar(pgmName.charAt(i))) {
					return false;
				}
			}
		}
		return pgmName.length() == 3;
	}
	public static boolean validateProgram(String program)
	{
		if (program.length() == 6) {
			for (int i=0; i < program.length(); ++i) {
				if (!isValidNameChar(program.charAt(i))) {
					return false;
				}
			}
		}
		return program.length() == 6;
	}


	/**
	 * Accepts "0" followed by two digits, such as "012", so a stored sequence never exceeds 99.
	 */
	public static boolean validateSeqNum(String seqNumString)
	{
		if (seqNumString.length() != 3) {
			return false;
		}
		if (seqNumString.charAt(0) != '0') {
			return false;
		}
		if (!Character.isDigit(seqNumString.charAt(1)) || !Character.isDigit(seqNumString.charAt(1))) {
			return false;
		}
		for (int i=1; i < seqNumString.length(); ++i) {
			if (!Character.isDigit(seqNumString.charAt(i))) {
				return false;
			}
		}
		return true;
	}


	public static boolean validateTestType(String typeName)
	{
		return (testTypes.contains(typeName.toUpperCase()));
	}


	/**
	 * Same character rule applied to the 3-character test name.
	 */
	public static boolean validateTstName(String testName)
	{
		if (testName.length() == 3) {
			for (int i=0; i < testName.length(); ++i) {
				if (!isValidNameChar(testName.charAt(i))) {
					return false;
				}
			}
		}
		return testName.length() == 3;
	}


	/**
	 * Any three digits, "000" through "999".
	 */
	public static boolean validateVersion(String versionString)
	{
		if (versionString.length() != 3) {
			return false;
		}
		for (int i=0; i < versionString.length(); ++i) {
			if (!Character.isDigit(versionString.charAt(i))) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Starts from the reset value, an ID with blank text fields.
	 */
	public ComponentID()
	{
		reset(); // note - does not check
	}


	/**
	 * Copies the other instance's string as it is, without validating it again.
	 */
	public ComponentID(ComponentID theID) throws Exception
	{
		componentId = theID.getID();  // shortcut - no need to check
	}


	public ComponentID(String compntID) throws Exception
	{
		parse(compntID);
	}


	/**
	 * Validates the 6-character program, upper-cases both arguments and fills the ID from an empty
	 * start; the file name goes through setCompFileName, so a type outside the known sets throws
	 * from setCompntType instead of returning false.
	 */
	public ComponentID(String pgmName, String compntName) throws Exception
	{
		if (!validateProgram(pgmName)) {
			throw new Exception("Invalid Program Name: " + pgmName);
		}

		// The setters need the 23-character string in place before replaceSegment can write into
		// it.
		reset();
		if (!setProgramName(pgmName.toUpperCase())) {
			reset();
			throw new Exception("Invalid Program Name: " + pgmName);
		}
		if (!setCompFileName(compntName.toUpperCase())) {
			reset();

			throw new Exception("Invalid File Name: " + compntName);
		}
	}


	/**
	 *	Return the component ID without its version part
	 */
	public String getChopVersion() throws Exception
	{
		return getChopVersion(componentId);
	}


	/**
	 * Rebuilds the file name from name, type and sequence, the reverse of setCompFileName: name
	 * "ABC     ", type "GXX" and sequence "012" give "ABC     .G12", and removing all spaces gives
	 * "ABC.G12".
	 */
	public String getCompFileName()
	{
		StringBuffer buf = new StringBuffer(getCompntName());
		buf.append('.');
		String compntType = getCompntType();
		if (compntType.equals("GXX") ||
				compntType.equals("SXX") ||
				compntType.equals("VXX") ||
				compntType.equals("IXX") ||
				compntType.equals("DXX") ||
				compntType.equals("AXX")) {
			buf.append(compntType.charAt(0));
			buf.append(getSeqString().substring(1));   // remove leading 0
		} else {
			buf.append(compntType);
		}
		return buf.toString().replaceAll(" ", "");
	}


	public String getCompntName()
	{
		return componentId.substring(6, 14);
	}


	/* get component type -- always 3 uppercase  chars */
	public String getCompntType()
	{
		return componentId.substring(17, 20);
	}


	public String getID()
	{
		return componentId;
	}


	public String getPgmName()
	{
		return componentId.substring(0, 3);
	}


	public String getProgram() throws Exception
	{
		return getProgram(componentId);
	}



	/**
	 * Get a number for the seq portion
	 */
	public int getSeqNum()
	{
		// Parses the three sequence digits, so "012" gives 12.
		return Integer.parseInt(componentId.substring(14, 17));
	}


	/**
	* Get a string representing the 3 digit seq #
	*/
	public String getSeqString()
	{
		return componentId.substring(14, 17);
	}



	public String getTstName()
	{
		return componentId.substring(3, 6);
	}



	public int getVersion()
	{
		return Integer.parseInt(getVersionString());
	}


	public String getVersionString()
	{
		return componentId.substring(20, 23);
	}


	/**
	 * Adds one to the version and writes it back; at 999 the new value 1000 makes toThreeDigits
	 * throw.
	 */
	public boolean incrementVersion() throws Exception
	{
		return replaceSegment(20, 3, toThreeDigits(getVersion() + 1));
	}


	/**
	 * True only while the ID still equals the reset value.
	 */
	public boolean isEmpty()
	{
		return componentId.equals("              000   000");
	}


	public boolean isResourceComponent()
	{
		return isResourceType(getCompntType());
	}


	public boolean isValidItemChild()
	{
		// Case-sensitive lookup; it works because the stored ID is kept upper case.
		return itemChildTypes.contains(getCompntType());
	}


	public boolean isValidItemParent()
	{
		return itemParentTypes.contains(getCompntType());
	}


	public String resolveSeqNumToFileExt()
	{
		return resolveToFileExt(getSeqString(), getCompntType());
	}


	/**
	 * Accepts names of 1 to 12 characters containing a dot, such as "ABC.G12": the part before the
	 * first dot is padded or cut to 8 characters ("ABC     "), the extension sets type "GXX" and
	 * sequence "012", and the version becomes "000".
	 */
	public boolean setCompFileName(String fileName) throws Exception
	{
		if (fileName.length() <= 0 || fileName.length() > 12) {
			return false;
		}

		int dotPos = fileName.indexOf('.');
		if (dotPos == -1) {
			return false;
		}
		String name = (fileName.substring(0, dotPos) + "        ").substring(0, 8);
		if (!setFileExt(fileName.substring(dotPos + 1))) {
			return false;
		}
		if (!setCompntName(name)) {
			return false;
		}
		if (!setVersion("000")) {
			return false;
		}

		return true;
	}


	public boolean setCompntName(String compName)
	{
		if (compName.length() > 8) {
			return false;
		}
		// Writes only as many characters as given, so a shorter name leaves the rest of the
		// 8-character field unchanged; setCompFileName pads to 8 so that the whole field is
		// overwritten.
		return replaceSegment(6, compName.length(), compName);
	}


	public boolean setCompntType(String compntType) throws Exception
	{
		// Numbered extensions are collapsed first, so "G12" is checked as "GXX".
		compntType = resolveExtToTypeID(compntType);
		if (!validateCompntType(compntType, CMP_ALL)) {
			throw new Exception("ComponentID: Wrong Component type");
		}

		return replaceSegment(17, 3, compntType);
	}


	/**
	 * Checks length, upper-cases, then validates type, sequence, version and program; on failure
	 * the ID is reset before the exception leaves, so the object does not keep the rejected value.
	 */
	void parse(String compntID) throws Exception
	{
		if (compntID == null) {
			throw new Exception("Invalid component ID (null)");
		}

		if ((compntID.length() != 23)) {
			throw new Exception("Invalid ID size: " + compntID.length() + "Expecting: " + 23);
		}

		componentId = compntID.toUpperCase();
		if (!isValid()) {
			String tmp = "Invalid component ID: " + componentId;
			reset();
			throw new Exception(tmp);
		}
	}



	private void reset()
	{
		componentId = "              000   000"; // empty
	}



	public boolean setFileExt(String fileExt) throws Exception
	{
		if (fileExt.length() != 3) {
			return false;
		}
		if (!setCompntType(resolveExtToTypeID(fileExt))) {
			return false;
		}
		// Sequence taken from the extension; extensions that are not numbered give "000".
		if (!setSeqNum(resolveExtToSeqNum(fileExt))) {
			return false;
		}
		return true;

	}


	public boolean setPgmName(String pgmName)
	{
		if (!validatePgmName(pgmName)) {
			return false;
		}
		return replaceSegment(0, 3, pgmName);
	}

	public boolean setProgramName(String pgmName)
	{
		if (!validateProgramName(pgmName)) {
			return false;
		}
		return replaceSegment(0, 6, pgmName);
	}




	public boolean setSeqNum(int newSeqNum) throws Exception
	{
		return setSeqNum(toThreeDigits(newSeqNum));
	}


	public boolean setSeqNum(String seqString)
	{
		if (!validateSeqNum(seqString)) {
			return false;
		}
		return replaceSegment(14, 3, seqString);
	}


	public boolean setTstName(String testName)
	{
		if (!validateTstName(testName)) {
			return false;
		}

		return replaceSegment(3, 3, testName);
	}



	public boolean setVersion(int newVersion) throws Exception
	{
		return  setVersion(toThreeDigits(newVersion));
	}



	/**
	 * Unlike most other setters, a bad value throws rather than returning false.
	 */
	public boolean setVersion(String version) throws Exception
	{
		if (!validateVersion(version)) {
			throw new Exception("Invalid version: " + version);
		}
		return replaceSegment(20, 3, version);
	}



	/**
	 * Overwrites the characters from start to start+length-1 with the upper-cased value; a longer
	 * value is refused with false. newStuff must hold at least length characters, since each
	 * position in the range is read from it.
	 */
	private boolean replaceSegment(int start, int length, String newStuff)
	{
		if (newStuff.length() > length) {
			return false;
		}
		newStuff = newStuff.toUpperCase();
		byte[] workBuf = componentId.getBytes();
		for (int i = 0; i < length; ++i) {
			workBuf[i + start] = (byte) newStuff.charAt(i);
		}
		componentId = new String(workBuf);
		return true;
	}


	/**
	 * The checks run in order and stop at the first failure; the component name and test name are
	 * not checked here.
	 */
	private boolean isValid() throws Exception
	{
		return (validateAllType(getCompntType()) && validateSeqNum(getSeqString()) && validateVersion(getVersionString()) && validateProgram(getProgram()));
	}

}
