package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.util.str.StringHelper;

/**
 * STNRoster holds a list of zero or more candidate records. Each candidate record is identified by an apptNum and regSysId.
 *
 */
public class STNRoster implements Serializable {
	/**
	 * Generated Serial Version UID.
	 */
	private static final long serialVersionUID = 6106976462518660952L;

	/**
	 * Only a tag stored and returned here; nothing in this class reads it.
	 */
	private String dataSource;

	/**
	 * All candidate data.
	 */
	private ArrayList<STNCandidate> candidates = new ArrayList<STNCandidate>();

	/**
	 * Which kind of packages (iBT1 or Unify) the roster's appointments are for, as the server
	 * describes it; null when it did not say.
	 */
	private String ibt1OrUnifyPackageTypeInfo;

	/**
	 * Creates an empty STNRoster.
	 */
	public STNRoster() {
		super();
	}

	/**
	 * Creates an STNRoster with a data source tag.
	 * @param dataSource - String
	 */
	public STNRoster(final String dataSource) {
		this.dataSource = dataSource;
	}
  
	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(final String dataSource) {
		this.dataSource = dataSource;
	}

	public String getIbt1OrUnifyPackageTypeInfo() {
		return ibt1OrUnifyPackageTypeInfo;
	}

	public void setIbt1OrUnifyPackageTypeInfo(final String ibt1OrUnifyPackageTypeInfo) {
		this.ibt1OrUnifyPackageTypeInfo = ibt1OrUnifyPackageTypeInfo;
	}

	/**
	 * Returns the live list, so changes by callers alter the roster.
	 */
	public ArrayList<STNCandidate> getCandidates() {
		return candidates;
	}

	/**
	 * Adds a candidate to the roster.
	 * @param candidate - STNCandidate
	 */
	public void addCandidate(final STNCandidate candidate) {
		candidates.add(candidate);
	}

	/**
	 * Removes a candidate from the roster.
	 * @param candidate - STNCandidate
	 **/
	public void deleteCandidate(final STNCandidate candidate) {
		// When no match is found, c is null and remove(null) leaves the list unchanged.
		STNCandidate c = findCandidate(candidate.getApptNum(),
				candidate.getRegSysId());
		candidates.remove(c);
	}

	/**
	 * Replaces a candidate with the same id(s) if present, or appends one if not.
	 * @param candidate - STNCandidate
	 **/
	public void updateCandidate(final STNCandidate candidate) {
	  STNCandidate c = findCandidate(candidate.getApptNum(), candidate.getRegSysId());
	  if (c != null) {
	    // Removes only the first match; the new record is always appended at the end, so order is
	    // not kept.
	    candidates.remove(c);
	  }
	  candidates.add(candidate);
	}
	
	/**
	 * Find candidate that has the given appointment number.
	 * @param apptNum - String
	 * @return STNCandidate
	 */
  public STNCandidate findCandidateByAppointmentId(final String apptNum) {
    for (STNCandidate c : candidates) {
      // The comparison is case-insensitive, and the first match wins. A candidate with a null
      // apptNum or a null argument makes it throw.
      if (0 == c.getApptNum().compareToIgnoreCase(apptNum)) {
        return c;
      }
    }
    return null;
  }
	
	/**
	 * Find candidate that has the given appointment number and regSysId.
	 * @param apptNum - String
	 * @param regSysId - String
	 * @return STNCandidate
	 */
	public STNCandidate findCandidate(final String apptNum,
			final String regSysId) {
		for (STNCandidate c : candidates) {
			// Both ids must be non-null on every stored candidate, otherwise compareToIgnoreCase
			// throws.
			if (0 == c.getApptNum().compareToIgnoreCase(apptNum)
					&& 0 == c.getRegSysId().compareToIgnoreCase(regSysId)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Returns as ArrayList of STNCandidate instances which can check in status.
	 * @return ArrayList<STNCandidate>
	 */
	public ArrayList<STNCandidate> findCandidatesReadyToCheckin() {
		ArrayList<STNCandidate> list = new ArrayList<STNCandidate>();
		for (STNCandidate c : candidates) {
			// Every candidate needs a non-null status here, which the parser does not guarantee.
			if (c.getStatus().equals(STNCandidateStatus.NOT_CHECKED_IN)
					&& !c.isAdaCandidate()) {
				list.add(c);
			}
		}
		return list;
	}

	/**
   * Returns as ArrayList of STNCandidate instances which is ready to checkin or is already checked in.
   * @return ArrayList<STNCandidate>
   */
	public ArrayList<STNCandidate> findADACandidatesReadyToCheckin() {
	  ArrayList<STNCandidate> list = new ArrayList<STNCandidate>();
	  for (STNCandidate c : candidates) {
	    STNCandidateStatus status = c.getStatus();
	    // Unlike the non-ADA list, this also takes candidates that are already checked in or
	    // restartable.
	    if ((status.isCanCheckin() || status.isCanRestart() || status.isCanResetCheckin())
	        && c.isAdaCandidate()) {
	      list.add(c);
	    }
    }
	  return list;
	}
	
  /**
   * Returns as ArrayList of STNCandidate instances which is ready to checkin or is already checked in.
   * @return ArrayList<STNCandidate>
   */
  public ArrayList<STNCandidate> findDA2CandidatesReadyToCheckin() {
    ArrayList<STNCandidate> list = new ArrayList<STNCandidate>();
    for (STNCandidate c : candidates) {
      STNCandidateStatus status = c.getStatus();
      if ((status.isCanCheckin() || status.isCanRestart() || status.isCanResetCheckin())
          && c.isDA2Candidate()) {
        list.add(c);
      }
    }
    return list;
  }
  
	/**
   * @return int - The number of ADA candidates in the candidates.
   */
	public int countADACandidates() {
	  int count = 0;
    for (STNCandidate c : candidates) {
      if (c.isAdaCandidate()) {
        count++;
      }
    }
    return count;
	}
	
	@Override
	public final boolean equals(final Object other) {
		// Compares the full toString output, which includes every candidate, so cost grows with
		// roster size.
		return (other != null) && (other instanceof STNRoster)
				&& (other.toString().compareTo(this.toString()) == 0);
	}

	@Override
	public final int hashCode() {
		return this.toString().hashCode();
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("\tSTNRoster");

		sb.append("\t").append(
				StringHelper.listToString("candidates", candidates)).append(
				"\n");

		return sb.toString();
	}

	public String shortToString() {

		StringBuffer sb = new StringBuffer("\tSTNRoster\n");

		sb.append("\tNumber of candidates = ").append(candidates.size()).append(
				"\n");
		for (int i = 0; i < candidates.size(); i++) {
			STNCandidate c = candidates.get(i);
			sb.append("\t\tCandidate[").append(i).append("]: ").append(
					c.getApptNum()).append(",").append(c.getRegSysId()).append(
					",").append(c.getFirstName()).append(",").append(
					c.getLastName()).append("\n");
		}

		return sb.toString();
	}
}
