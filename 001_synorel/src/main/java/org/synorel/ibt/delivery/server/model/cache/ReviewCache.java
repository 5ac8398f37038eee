/*
 * Caches review parameters for one package, keyed by component id. Reads hand out deep clones and
 * return null when nothing is cached.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;

import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReviewCache extends CacheableImpl { 
	private static final Logger Log = LoggerFactory.getLogger(ReviewCache.class);
	private static final long serialVersionUID = -3646961197873899781L;
	private String pkgId;
	private HashMap<String, ReviewParameter> reviewList = new HashMap<String, ReviewParameter>();

	public ReviewCache(String pkgId) {
		this.pkgId = pkgId;
	}
	
	@Override
	public String getIdentifier() {
		return "REVIEW";
	}

	@Override
	public boolean isLoaded() {
		return !reviewList.isEmpty();
	}

	//USED to retrieve data
	public ReviewParameter getReviewParameter(String compId) {
		ReviewParameter rvParam = reviewList.get(compId);
		if (rvParam != null) {
			try {
				//Deep clone so each caller gets its own copy of the cached parameter
				return (ReviewParameter) ReflectionUtil.clone(rvParam);
			} catch (Exception e) {
				// A failed clone is only logged, so the caller receives null just as for a missing
				// id.
				Log.error("ReviewCache.getReviewParameter()", e);
			}
		}

		return null;
	}

	/**
	 * Overwrites any existing entry without checks.
	 */
	public void setReviewParameter(String compId, ReviewParameter param) {
		reviewList.put(compId, param);
	}
	
	/**
	 * Stores nothing if an argument is null or compId already has an entry. The first parent id
	 * with a cached entry wins, in array order: with {"A","B"} and only B cached, B is cloned,
	 * param is applied to the clone through setReviewParameter, and the clone is stored. With no
	 * cached parent, param itself is stored.
	 */
	public void setReviewParameter(String[] parentId, String compId, ReviewParameter param) {
		if (parentId != null && compId != null && reviewList.get(compId) == null) {
			ReviewParameter parentReview = null;
			for (String id : parentId) {
				parentReview = reviewList.get(id);
				if (parentReview != null) {
					break;
				}
			}
			
			if (parentReview != null) {
				ReviewParameter reviewParam;
				try {
					reviewParam = (ReviewParameter) parentReview.clone();
				} catch (CloneNotSupportedException e) {
					Log.error("Error to clone ReviewParameter", e);
					throw new PackageCacheException("ReviewCache.setReviewParameter(): " + e);
				}
				reviewParam.setReviewParameter(param);
				reviewList.put(compId, reviewParam);
			} else {
				this.setReviewParameter(compId, param);
			}
		}
	}
}
