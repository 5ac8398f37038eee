package org.synorel.ibt2.unifyevents;

import java.io.Serializable;
import java.util.UUID;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A Unify event (CloudEvents envelope) about a candidate appointment: launched, posted, completed, interrupted or an exception.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"id", "source", "specversion", "type", "datacontenttype", "dataschema", "time", "test", "program", "data"})
public class UnifyEvents implements Serializable
{

    private static final long serialVersionUID = 1L;
    @JsonProperty("id")
    private UUID id;
    @JsonProperty("source")
    private Source source;
    @JsonProperty("specversion")
    private String specversion;
    @JsonProperty("type")
    private Type type;
    @JsonProperty("datacontenttype")
    private Datacontenttype datacontenttype;
    @JsonProperty("dataschema")
    private String dataschema;
    @JsonProperty("time")
    private String time;
    @JsonProperty("test")
    private String test;
    @JsonProperty("program")
    private String program;
    @JsonProperty("data")
    private Data data;

    /** Identifies the event. */
    @JsonProperty("id")
    public UUID getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(UUID id) {
        this.id = id;
    }

    /** The system the event comes from. */
    @JsonProperty("source")
    public Source getSource() {
        return source;
    }

    @JsonProperty("source")
    public void setSource(Source source) {
        this.source = source;
    }

    /** The CloudEvents specification version. */
    @JsonProperty("specversion")
    public String getSpecversion() {
        return specversion;
    }

    @JsonProperty("specversion")
    public void setSpecversion(String specversion) {
        this.specversion = specversion;
    }

    /** The event type. */
    @JsonProperty("type")
    public Type getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(Type type) {
        this.type = type;
    }

    /** The content type of the data. */
    @JsonProperty("datacontenttype")
    public Datacontenttype getDatacontenttype() {
        return datacontenttype;
    }

    @JsonProperty("datacontenttype")
    public void setDatacontenttype(Datacontenttype datacontenttype) {
        this.datacontenttype = datacontenttype;
    }

    /** The schema of the data. */
    @JsonProperty("dataschema")
    public String getDataschema() {
        return dataschema;
    }

    @JsonProperty("dataschema")
    public void setDataschema(String dataschema) {
        this.dataschema = dataschema;
    }

    /** When the event happened. */
    @JsonProperty("time")
    public String getTime() {
        return time;
    }

    @JsonProperty("time")
    public void setTime(String time) {
        this.time = time;
    }

    /** The test of the appointment. */
    @JsonProperty("test")
    public String getTest() {
        return test;
    }

    @JsonProperty("test")
    public void setTest(String test) {
        this.test = test;
    }

    /** The program of the appointment. */
    @JsonProperty("program")
    public String getProgram() {
        return program;
    }

    @JsonProperty("program")
    public void setProgram(String program) {
        this.program = program;
    }

    /** The event data. */
    @JsonProperty("data")
    public Data getData() {
        return data;
    }

    @JsonProperty("data")
    public void setData(Data data) {
        this.data = data;
    }

    /** The event types. */
    public enum Type {
        ORG_ETS_IBT_DEL_CANDIDATE_LAUNCHED("org.ets.ibt.del.candidate.launched"),
        ORG_ETS_IBT_DEL_CANDIDATE_POSTED("org.ets.ibt.del.candidate.posted"),
        ORG_ETS_IBT_DEL_CANDIDATE_COMPLETED("org.ets.ibt.del.candidate.completed"),
        ORG_ETS_IBT_DEL_CANDIDATE_INTERRUPTIONS("org.ets.ibt.del.candidate.interruptions"),
        ORG_ETS_IBT_DEL_CANDIDATE_EXCEPTIONS("org.ets.ibt.del.candidate.exceptions");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        @JsonValue
        public String value() {
            return value;
        }
    }

    /** The systems events come from; ServerProperties names the one of this server. */
    public enum Source {
        IBT("ibt");

        private final String value;

        Source(String value) {
            this.value = value;
        }

        @JsonValue
        public String value() {
            return value;
        }
    }

    /** The content types of event data. */
    public enum Datacontenttype {
        APPLICATION_JSON("application/json");

        private final String value;

        Datacontenttype(String value) {
            this.value = value;
        }

        @JsonValue
        public String value() {
            return value;
        }
    }
}
