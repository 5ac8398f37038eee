package org.synorel.ibt.registration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The test code map: the package mappings of the registration test codes, with the checksum of
 * the map they were read from, as the master server sends it.
 */
public class TestCodeMap implements Serializable {

	private static final long serialVersionUID = 1L;
	private final ArrayList<PackageMapping> testCodeMapping;
	private final long checksum;

	public TestCodeMap() {
		this(new ArrayList<PackageMapping>(), 0L);
	}

	public TestCodeMap(List<PackageMapping> testCodeMapping, long checksum) {
		this.testCodeMapping = new ArrayList<PackageMapping>(testCodeMapping);
		this.checksum = checksum;
	}

	public ArrayList<PackageMapping> getMap() {
		return testCodeMapping;
	}

	public List<PackageMapping> getTestCodeMapping() {
		return testCodeMapping;
	}

	public long getChecksum() {
		return checksum;
	}

	@Override
	public String toString() {
		return "TestCodeMap[" + testCodeMapping.size() + " mappings, checksum " + checksum + "]";
	}
}
