/*
 * Reads the timing settings of a video response on top of what the base Response parses, taking
 * preparation and response times from the item_response_information element and marking the
 * response as timed when either is present.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class VideoResponse extends
		org.synorel.iset.isetbuilder.xmlbuilder.Response {

	private int prepTime;
	private int responseTime;
	private boolean timed = false;

	public VideoResponse(ItemNode response, ItemNode styles,
			int itemType, int paneNumber) throws Exception {
		updateData(response, itemType, paneNumber);
	}

	@Override
	public void updateData(ItemNode response, int itemType,
			int paneNumber) throws Exception {
		super.updateData(response, itemType, paneNumber);
		response.pushState();
		// The scan runs on the item_response_information element, and popState returns the cursor
		// to where the caller left it.
		response.setCurrentTag("item_response_information");
		response.setItemAttrib();
		for (ItemAttribute itemAttribute = response.getFirstAttribute(); itemAttribute != null; itemAttribute = response
				.getNextAttribute()) {

			switch (itemAttribute.getTagType()) {
			case 4024:
				prepTime = itemAttribute.getIntValue();
				// Either attribute alone makes the response timed; for example, only 4025 present
				// gives timed true with prepTime 0.
				timed = true;
				break;

			case 4025:
				responseTime = itemAttribute.getIntValue();
				timed = true;
				break;

			default:
				break;
			}
		}
		response.popState();
	}

	public int getPrepTime() {
		return prepTime;
	}

	public int getResponseTime() {
		return responseTime;
	}

	@Override
	public boolean isTimed() {
		return timed;
	}

}
