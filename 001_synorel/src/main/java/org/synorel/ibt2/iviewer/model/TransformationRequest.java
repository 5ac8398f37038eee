package org.synorel.ibt2.iviewer.model;

/**
 * TransformationRequest.
 */
public class TransformationRequest {
}
