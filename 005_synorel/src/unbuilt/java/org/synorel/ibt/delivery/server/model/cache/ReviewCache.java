/*
 * Caches ReviewParameter objects keyed by component id for one package, and lets a section inherit
 * review settings from the first of its items that has an entry. Reads return the result of
 * ReflectionUtil.clone rather than the stored object, while writes store the given object as is.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;

import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReviewCache extends CacheableImpl {
	private static final Logger logger = LoggerFactory.getLogger(ReviewCache.class);
	private static final long serialVersionUID = -3646961197873899781L;

	private String pkgId;
	private HashMap<String, ReviewParameter> reviewList = new HashMap<String, ReviewParameter>();

	public ReviewCache(String pkgId) {
		super();

		this.pkgId = pkgId;
	}

	/*
	 * (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.model.cache.CacheableIF#getIdentifier()
	 */
	public String getIdentifier() {
		return "REVIEW";
	}

	/*
	 * (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.model.cache.CacheableIF#isLoaded()
	 */
	public boolean isLoaded() {
		// Reports loaded as soon as any component has a parameter, so an empty map reads as not
		// loaded.
		return !reviewList.isEmpty();
	}
 
	
	public ReviewParameter getReviewParameter(String compId) {
		ReviewParameter reviewParameter = (ReviewParameter) reviewList.get(compId);
		if (reviewParameter != null)
		{
			try
			{
				// On any clone failure the error is logged and the caller gets null, the same
				// result as for an unknown id.
				return (ReviewParameter) ReflectionUtil.clone(reviewParameter);				
			}
			catch (Exception e)			
			{
				logger.error("ReviewCache.getReviewParameter()", e);
				return null;
			}
		}
		return null;
	}

	public void setReviewParameter(String compId, ReviewParameter reviewParameter) {
		reviewList.put(compId, reviewParameter);
	}

	public void setReviewParameter(String[] itemIds, String sectionId, ReviewParameter reviewParameter) {
		// An existing section entry is never replaced, so a second call for the same section does
		// nothing.
		if (itemIds == null || sectionId == null || reviewList.get(sectionId) != null) {
			return;
		}

		ReviewParameter itemReviewParam = null;
		// Items are checked in array order and the first with a stored parameter wins; for ids A,
		// B, C where only B and C have entries, B's parameter is used.
		for (String itemId : itemIds) {
			itemReviewParam = (ReviewParameter) reviewList.get(itemId);

			if (itemReviewParam != null) {
				break;
			}
		}

		if (itemReviewParam != null) {
			ReviewParameter sectionReviewParam;

			try {
				sectionReviewParam = (ReviewParameter) itemReviewParam.clone();
			} catch (CloneNotSupportedException cnse) {
				logger.error("Error to clone ReviewParameter", cnse);
				throw new PackageCacheException("ReviewCache.setReviewParameter(): " + cnse);
			}

			// The item's clone is updated with the given parameter and stored under the section
			// id, while the item's own map entry keeps pointing at its original object.
			sectionReviewParam.setReviewParameter(reviewParameter);
			reviewList.put(sectionId, sectionReviewParam);
		} else {
			// When no item has an entry, the given parameter is stored directly under the section
			// id.
			setReviewParameter(sectionId, reviewParameter);
		}
	}
}
