/*
 * Accepts a signed webhook POST and records it as an appointment event. The header must have the
 * form "type=hash", and the hash must equal the HMAC-SHA1 hex digest of the raw body under the
 * configured secret key. Only then is the body parsed into a WebHookEvent, whose event type and
 * reservation external id are checked in turn. The external id is split into an appointment id and
 * a registration system id, and the raw payload is stored through the result access utilities.
 * Failed checks and bad JSON return 400, verification or insert exceptions return 500, and success
 * returns an empty 200.
 */
package org.synorel.ibt.internal.services.remoteProctor;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.digest.HmacUtils;
import org.synorel.ibt.delivery.common.remoteproctor.Event;
import org.synorel.ibt.delivery.common.remoteproctor.EventType;
import org.synorel.ibt.delivery.common.remoteproctor.Reservation;
import org.synorel.ibt.delivery.common.remoteproctor.WebHookEvent;
import org.synorel.ibt.delivery.common.serverdata.AppointmentEvent;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class RemoteProctorWebHookRestServiceImpl implements
		RemoreProctorWebHookRestService {

	private static final Logger LOG = LoggerFactory
			.getLogger(RemoteProctorWebHookRestServiceImpl.class);

	@Override
	public Response postEvent(
			@HeaderParam("x-ProctorU-Signature") String requestHashHeader,
			@Context HttpServletRequest request, String json) {
		// The header is checked before the body, so a request missing both is answered with "Empty
		// Secret key".
		if (requestHashHeader == null || requestHashHeader.trim().isEmpty()) {
			LOG.error("ProctorU Webhook Error: request hash header is null or empty");
			return Response.status(Response.Status.BAD_REQUEST)
					.type(MediaType.APPLICATION_JSON).entity("Empty Secret key")
					.build();
		}
		
		if (json == null || json.trim().isEmpty()) {
			LOG.error("ProctorU Webhook Error: request body is null or empty");
			return Response.status(Response.Status.BAD_REQUEST)
					.type(MediaType.APPLICATION_JSON).entity("empty request body")
					.build();
		}
		
	
		

		LOG.info(
				"ProctorU Webhook: Received event hashheader:{},json:{}", requestHashHeader, json);
		
		
		try{
			// A header without '=' is rejected here as a format error before any hash is computed.
			if (requestHashHeader.indexOf("=") > -1){
				
				// The split limit of 2 keeps any further '=' inside the hash part; for "sha1=ab=c"
				// the hash compared is "ab=c". Only the part after the first '=' is compared.
				String[] tokens = requestHashHeader.split("=", 2);
				String hashtype = tokens[0].trim();
				String requestHash = tokens[1].trim();
				
				//verify hash
				String secretKeyFromProp = ServerProperties.getRemoteProctorWebHookSecreteKey();
				
				// The digest covers the body string exactly as received, before any parsing. Any
				// change to whitespace or field order by the sender changes the hash.
				String localHash = HmacUtils.hmacSha1Hex(secretKeyFromProp.getBytes(), json.getBytes());
				
				// The comparison is case sensitive against the hex string HmacUtils produces, so
				// the sender's hex must match its letter case.
				if(!requestHash.equals(localHash)){
					LOG.error(
							"ProctorU Webhook Error: Request hash does not match. localhash:{}, remotehash:{}"
							, localHash, requestHash);
					return Response.status(Response.Status.BAD_REQUEST)
							.type(MediaType.APPLICATION_JSON).entity("Request hash does not match")
							.build();
				}
			}else{
			
				LOG.error("ProctorU Webhook Error: Hash header does not contain '='");
				return Response.status(Response.Status.BAD_REQUEST)
						.type(MediaType.APPLICATION_JSON).entity("Wrong Secret key format")
						.build();
			}
		}catch(Exception exc){
			LOG.error(
					"ProctorU Webhook Error: could not verify request hash", exc);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.type(MediaType.APPLICATION_JSON).entity("Could not verify request hash")
					.build();
		}
		 

		WebHookEvent webHookEvent = null;
		try {
			
			ObjectMapper mapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
            .setVisibility(PropertyAccessor.GETTER, Visibility.NONE)
            .setVisibility(PropertyAccessor.IS_GETTER, Visibility.NONE);
			
			// unjsonify wraps every parse failure in IllegalStateException, and that exception is
			// turned into a 400 "Invalid json" below.
			webHookEvent = (WebHookEvent) this.unjsonify(json,
					WebHookEvent.class);
		} catch (Exception exc) {
			LOG.error(
					"ProctorU Webhook Error: Cannot unjasonify the input:" + json,
					exc);
			return Response.status(Response.Status.BAD_REQUEST)
					.type(MediaType.APPLICATION_JSON).entity("Invalid json")
					.build();
		}
		
		
		Event event = webHookEvent.getEvent();
		
		if(event == null){
			LOG.error(
					"ProctorU Webhook Error: event info is empty");
			return Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON)
					.entity("event information is empty").build();
		}
		String eventTypeString = event.getType();
		
		LOG.info(
				"ProctorU Webhook: Event Type:{}",eventTypeString);
		
		if(eventTypeString == null || eventTypeString.trim().isEmpty()){
			LOG.error(
					"ProctorU Webhook Error: event type info is empty");
			return Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON)
					.entity("invalid event- no event type").build();
		}
		
		// A null result means the trimmed type string matched no EventType; such events are not
		// stored.
		EventType eventType = EventType.getEventType(eventTypeString.trim());
		
		if (eventType == null){
			// unknown event types are rejected
			LOG.error(
					"ProctorU Webhook Error: unknown event type:{}", eventTypeString);
			return Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON)
					.entity("invalid event- unknown event type").build();
		}
		
		Reservation reservation = webHookEvent.getReservation();
		
		if (reservation == null){
			LOG.error(
					"ProctorU Webhook Error: RemoteProctor reservation info is empty");
			return Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON)
					.entity("reservation information is empty").build();
		}
		
		String externalid = reservation.getExternal_id();
		
		// An external id with no '-' is rejected here, so the split below always yields two parts.
		if (externalid == null || externalid.trim().isEmpty() || externalid.trim().indexOf("-") < 0 ){
			LOG.error(
					"ProctorU Webhook Error: external id is empty");
			return Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON)
					.entity("external id null or empty").build();
		}
		
		LOG.info(
				"ProctorU Webhook: External id:{}", externalid);
		
		//externalid should contain appointmentid
		String apptmtId = null;
		String regSysId = null;
		try{
			 // For "12345-ABC_2", apptmtId is "12345" and regSysId is "ABC_2", which the step
			 // below cuts to "ABC". With limit 2, "1-2-3" gives "1" and "2-3".
			 String[] ids = externalid.split("-", 2);
			 apptmtId = ids[0].trim();
			 regSysId = ids[1].trim();
			 
			 // drop any suffix after '_' from the registration system id
			 if (regSysId.indexOf("_") >= 0) {
				 regSysId = regSysId.substring(0, regSysId.indexOf("_"));
			 }
		}catch(Exception exc){
			LOG.error(
					"ProctorU Webhook Error: Could not parse appointment info from external id", exc);
			return Response.status(Response.Status.BAD_REQUEST)
					.type(MediaType.APPLICATION_JSON).entity("wrong externalid format")
					.build();
		}
		
		LOG.info("ProctorU Webhook: inserting ApptEvent appt:{}, regSysId:{}, eventType:{}"
				, apptmtId, regSysId, eventType);
		
		try{
			AppointmentEvent aptEvent = new AppointmentEvent();
			aptEvent.setRegSysId(regSysId);
			aptEvent.setAppointmentId(apptmtId);
			// The stored type comes from the matched EventType, not the raw string from the body.
			aptEvent.setEventType(eventType.getType());
			// The whole original body is stored, so fields not mapped into WebHookEvent are still
			// kept in the record.
			aptEvent.setPayload(json);
			aptEvent.setCreateTime(new Timestamp(System.currentTimeMillis()));
			// Every event inserted here carries creator id 1.
			aptEvent.setCreateUId(1);
			
			Result1AccessUtilitiesIF util = ServerUtility.getResult1AccessUtilities();
			// Any failure while building or inserting the event returns 500, so the sender sees
			// the event as not recorded.
			util.insertApntmtEvent(aptEvent);
		}catch(Exception ex){
			LOG.error(
					"ProctorU Webhook Error: Error inserting appointment event", ex);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.type(MediaType.APPLICATION_JSON).entity("Error updating the event")
					.build();
		}

		// Success carries no entity body, only the JSON content type.
		return Response.ok().type(MediaType.APPLICATION_JSON).build();
	}
	
	/**
	 * Reads the string as UTF-8 bytes into the given class. Fields are bound directly whatever
	 * their access, and getters and is-getters are ignored. Every error comes back as an
	 * IllegalStateException.
	 */
	private Object unjsonify(String json, @SuppressWarnings("rawtypes") Class classobj) {
	    Object map = null;
	    try {
	        InputStream is = new ByteArrayInputStream(json.getBytes("UTF-8"));
	        ObjectMapper mapper = new ObjectMapper()
	        .setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
	        .setVisibility(PropertyAccessor.GETTER, Visibility.NONE)
	        .setVisibility(PropertyAccessor.IS_GETTER, Visibility.NONE);
	        // Unknown JSON properties are skipped, so extra fields from the sender do not fail
	        // parsing.
	        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	        map = mapper.readValue(is, classobj);
	        return map;
	    } catch (UnsupportedEncodingException e1) {
	        throw new IllegalStateException("UTF-8 Failed to unjsonify", e1);
	    } catch (Exception e) {
	        throw new IllegalStateException("Failed to unjsonify", e);
	    }
	}

}
