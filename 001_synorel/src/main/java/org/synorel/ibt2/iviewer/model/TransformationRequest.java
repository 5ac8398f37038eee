package org.synorel.ibt2.iviewer.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for transformationRequest complex type: the item (or set leaders) to transform, the
 * format of its content, the transformation parameters and who asks.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "transformationRequest", propOrder = { "requestor", "contentFormat", "item", "setLeaders",
		"trnsformnParams", "pnpSelections" })
public class TransformationRequest {

	protected String requestor;
	@XmlElement(required = true)
	protected ContentFormat contentFormat;
	protected ItemData item;
	protected List<SetLeaderData> setLeaders;
	protected List<TrnsformnParams> trnsformnParams;
	protected List<PnpSelections> pnpSelections;

	public String getRequestor() {
		return requestor;
	}

	public void setRequestor(String value) {
		this.requestor = value;
	}

	public ContentFormat getContentFormat() {
		return contentFormat;
	}

	public void setContentFormat(ContentFormat value) {
		this.contentFormat = value;
	}

	public ItemData getItem() {
		return item;
	}

	public void setItem(ItemData value) {
		this.item = value;
	}

	public List<SetLeaderData> getSetLeaders() {
		if (setLeaders == null) {
			setLeaders = new ArrayList<SetLeaderData>();
		}
		return this.setLeaders;
	}

	public List<TrnsformnParams> getTrnsformnParams() {
		if (trnsformnParams == null) {
			trnsformnParams = new ArrayList<TrnsformnParams>();
		}
		return this.trnsformnParams;
	}

	public List<PnpSelections> getPnpSelections() {
		if (pnpSelections == null) {
			pnpSelections = new ArrayList<PnpSelections>();
		}
		return this.pnpSelections;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "key", "value" })
	public static class TrnsformnParams {

		protected TrnsformnParam key;
		protected String value;

		public TrnsformnParam getKey() {
			return key;
		}

		public void setKey(TrnsformnParam value) {
			this.key = value;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "key", "value" })
	public static class PnpSelections {

		protected String key;
		protected String value;

		public String getKey() {
			return key;
		}

		public void setKey(String value) {
			this.key = value;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
