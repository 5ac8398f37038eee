/*
 * Builds instances of the iviewer model classes and their nested Data and parameter types so JAXB
 * can create them while unmarshalling. Its four element methods wrap a model object in a
 * JAXBElement that carries a root element name in the empty namespace. This lets
 * transformationRequest, itemData, setLeaderData and transformationResponse be read or written as
 * top-level XML elements.
 */
package org.synorel.ibt2.iviewer.model;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

	/**
	 * Each QName uses the empty namespace to match the namespace given in the XmlElementDecl
	 * annotations below, so the two must change together.
	 */
	private final static QName _TransformationRequest_QNAME = new QName("",
			"transformationRequest");
	private final static QName _ItemData_QNAME = new QName("", "itemData");
	private final static QName _SetLeaderData_QNAME = new QName("",
			"setLeaderData");
	private final static QName _TransformationResponse_QNAME = new QName("",
			"transformationResponse");

	public TransformationResponse createTransformationResponse() {
		return new TransformationResponse();
	}

	public SetLeaderData createSetLeaderData() {
		return new SetLeaderData();
	}

	public ItemData createItemData() {
		return new ItemData();
	}

	public TransformationRequest createTransformationRequest() {
		return new TransformationRequest();
	}

	/**
	 * Nested static types need their own factory methods, and each method name joins the outer and
	 * inner class names.
	 */
	public TransformationResponse.Data createTransformationResponseData() {
		return new TransformationResponse.Data();
	}

	public SetLeaderData.Data createSetLeaderDataData() {
		return new SetLeaderData.Data();
	}

	public ItemData.Data createItemDataData() {
		return new ItemData.Data();
	}

	public TransformationRequest.TrnsformnParams createTransformationRequestTrnsformnParams() {
		return new TransformationRequest.TrnsformnParams();
	}

	public TransformationRequest.PnpSelections createTransformationRequestPnpSelections() {
		return new TransformationRequest.PnpSelections();
	}

	/**
	 * Passing null as the scope declares a global element, so this name is recognised at the
	 * document root and not only inside one enclosing type.
	 */
	@XmlElementDecl(namespace = "", name = "transformationRequest")
	public JAXBElement<TransformationRequest> createTransformationRequest(
			TransformationRequest value) {
		return new JAXBElement<TransformationRequest>(_TransformationRequest_QNAME,
				TransformationRequest.class, null, value);
	}

	@XmlElementDecl(namespace = "", name = "itemData")
	public JAXBElement<ItemData> createItemData(ItemData value) {
		return new JAXBElement<ItemData>(_ItemData_QNAME, ItemData.class, null,
				value);
	}

	@XmlElementDecl(namespace = "", name = "setLeaderData")
	public JAXBElement<SetLeaderData> createSetLeaderData(SetLeaderData value) {
		return new JAXBElement<SetLeaderData>(_SetLeaderData_QNAME,
				SetLeaderData.class, null, value);
	}

	@XmlElementDecl(namespace = "", name = "transformationResponse")
	public JAXBElement<TransformationResponse> createTransformationResponse(
			TransformationResponse value) {
		return new JAXBElement<TransformationResponse>(
				_TransformationResponse_QNAME, TransformationResponse.class,
				null, value);
	}

}
