package org.synorel.ibt2.iviewer.model;

/**
 * ItemData.
 */
public class ItemData {
}
