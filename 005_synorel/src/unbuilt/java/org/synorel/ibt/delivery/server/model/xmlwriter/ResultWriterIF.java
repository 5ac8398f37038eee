/*
 * Declares the writing of an appointment's results level by level: appointment, session, test,
 * section, item, item response, test score and event log. Each level has a start call and an end
 * call plus a call that writes that level's data. Every method declares ResultWriteException, and
 * a few add more specific checked exceptions.
 */
package org.synorel.ibt.delivery.server.model.xmlwriter;

import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.delivery.server.common.exception.ResultWriteException;
import org.synorel.ibt.delivery.server.common.exception.XMLTimingCalcException;
import org.synorel.ibt.delivery.server.common.exception.XMLValidationException;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterFileAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.AppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.ibt.delivery.server.model.common.ItemResultData;
import org.synorel.ibt.delivery.server.model.common.SectionResultData;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;
import org.synorel.ibt.delivery.server.model.common.TestResultData;
import org.synorel.ibt.external.clients.crds.CRDSWebService;

public interface ResultWriterIF
{

  void writeHeader() throws ResultWriteException;

  void writeAppointmentStart() throws ResultWriteException;

  /**
   * The only write call that returns a value, a CRDSWebService object.
   */
  CRDSWebService writeAppointmentEnd( ) throws ResultWriteException;

  void writeAppointment(AppointmentData aptData, TestAppointmentData testAptData) throws ResultWriteException;

  void writeSessionStart() throws ResultWriteException;

  /**
   * Besides write failures, it can report timing-calculation problems, and it is the only method
   * declaring XMLValidationException.
   */
  void writeSessionEnd() throws ResultWriteException, XMLTimingCalcException, XMLValidationException;

  void writeSessionResult(SessionResultData results) throws ResultWriteException;

  void writeTestStart() throws ResultWriteException;

  void writeTestEnd() throws ResultWriteException;

  void writeTestResult(TestResultData results) throws ResultWriteException;

  void writeSectionStart() throws ResultWriteException;

  void writeSectionEnd() throws ResultWriteException;

  void writeSectionResult(SectionResultData results) throws ResultWriteException;

  void writeItemStart() throws ResultWriteException;

  void writeItemEnd() throws ResultWriteException;

  /**
   * The only method declaring XMLWriterFileAccessException.
   */
  void writeItemResult(ItemResultData itemResultData) throws ResultWriteException, XMLWriterFileAccessException;

  void writeItemResponseStart() throws ResultWriteException;

  void writeItemResponseEnd() throws ResultWriteException;

  void writeItemResponseResult(ItemResponseData response) throws ResultWriteException;

  void writeTestScoreStart() throws ResultWriteException;

  void writeTestScoreEnd() throws ResultWriteException;

  void writeTestScoreResult(SKMScoreData scoreData) throws ResultWriteException;

  void writeEventLogStart() throws ResultWriteException;

  void writeEventLogEnd() throws ResultWriteException;

  /**
   * Takes the whole log as one array and, like writeSessionEnd, may throw XMLTimingCalcException.
   */
  void writeEventLog(LogData[] logData) throws ResultWriteException, XMLTimingCalcException;
}
