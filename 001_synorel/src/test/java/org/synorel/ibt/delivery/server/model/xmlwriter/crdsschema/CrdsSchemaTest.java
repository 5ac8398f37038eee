package org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.util.JAXBSource;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.Test;

/**
 * A result record built the way XMLWriter builds it passes the validation XMLWriter does against
 * crds.xsd, and reads back as XMLGenerationProcess reads it.
 */
class CrdsSchemaTest {

    @Test
    void resultRecordValidatesAndReadsBack() throws Exception {
        ObjectFactory factory = new ObjectFactory();
        CustomerRecord record = factory.createCustomerRecord();
        record.setSchemaVersion("01.70");

        CustomerRecord.CustomerResultData results = new CustomerRecord.CustomerResultData();
        results.setAppointmentNumber("9989201305171000");
        CustomerRecord.CustomerResultData.Session session = new CustomerRecord.CustomerResultData.Session();
        session.setSessionResult(new SessionResultType());
        session.getSessionResult().setTerminationType(BigInteger.ONE);
        TestSetType testSet = new TestSetType();
        MSTAssessmentResult mst = new MSTAssessmentResult();
        MSTAssessmentResult.AssessmentUnits units = new MSTAssessmentResult.AssessmentUnits();
        MSTAssessmentResult.AssessmentUnits.AssessmentUnit unit = new MSTAssessmentResult.AssessmentUnits.AssessmentUnit();
        unit.setId("AU1");
        unit.setDeliverySequenceNo(1);
        units.getAssessmentUnit().add(unit);
        mst.setAssessmentUnits(units);
        testSet.setMSTAssessmentResult(mst);
        TestType test = new TestType();
        TestType.Section section = new TestType.Section();
        ItemType item = new ItemType();
        item.setItemResult(new ItemResultType());
        item.getItemResult().setTerminationType(BigInteger.valueOf(8));
        section.getCompositeOrCompositeCROrFillinBlank().add(item);
        test.getSection().add(section);
        testSet.getTest().add(test);
        session.getTestSet().add(testSet);
        results.setSession(session);
        record.setCustomerResultData(results);

        EventLogType event = new EventLogType();
        event.setSequenceNo(BigInteger.ONE);
        event.setEventStatusCode(EventStatusCodeType.STARTED);
        event.setTimeStamp(DatatypeFactory.newInstance().newXMLGregorianCalendar("2024-05-17T10:00:00Z"));
        CustomerRecord.CustomerEventData log = new CustomerRecord.CustomerEventData();
        log.getAdminOverrideEventOrAudioPlaybackDirectionEventOrAudioRecordDirectionEvent()
                .add(factory.createCustomerRecordCustomerEventDataItemEvent(event));
        record.setCustomerEventData(log);

        JAXBContext context = JAXBContext.newInstance("org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema");
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(getClass().getResource("/xsd/crds.xsd"))
                .newValidator().validate(new JAXBSource(context, record));

        StringWriter xml = new StringWriter();
        Marshaller marshaller = context.createMarshaller();
        marshaller.marshal(record, xml);
        CustomerRecord read = (CustomerRecord) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));

        TestType.Section readSection = read.getCustomerResultData().getSession().getTestSet().get(0)
                .getTest().get(0).getSection().get(0);
        assertEquals(8, ((ItemType) readSection.getCompositeOrCompositeCROrFillinBlank().get(0))
                .getItemResult().getTerminationType().intValue());
        assertEquals("AU1", read.getCustomerResultData().getSession().getTestSet().get(0)
                .getMSTAssessmentResult().getAssessmentUnits().getAssessmentUnit().get(0).getId());
        assertEquals("ItemEvent", read.getCustomerEventData()
                .getAdminOverrideEventOrAudioPlaybackDirectionEventOrAudioRecordDirectionEvent().get(0)
                .getName().getLocalPart());
    }
}
