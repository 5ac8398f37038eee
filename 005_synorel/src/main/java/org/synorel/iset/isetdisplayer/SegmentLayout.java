/*
 * Decides how a row of elements, each with a width (weight), is broken into segments that each fit
 * under a limit, and reports the sizes of the result. Callers set the count first, because
 * setCount allocates the offsets array, then weights, gap, limit and mode, and call
 * computeSegments before any segment query. computeSegments keeps the whole row if it fits,
 * otherwise tries two halves in either order, and finally falls back to one element per segment.
 * Segment boundaries are derived from the stored segment sizes, and spans include any offset added
 * to balance a split.
 */
package org.synorel.iset.isetdisplayer;

/** Splits a row of weighted elements into segments that fit within a limit.
 */
class SegmentLayout
{
	private int   count;
	private int[] weights;
	private int[] offsets;
	private int[] capacities;
	private int[] minSizes; 
	private int   gap;
	private int[] segmentSizes;
	private int   limit;
	private int  mode;

	void setCount(int count)
	{
		this.count = count;
		offsets = new int[count];
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	void setMinSizes(int[] minSizes)
	{
		this.minSizes = minSizes;
	}

	void setWeights(int[] weights)
	{
		this.weights = weights;
	}

	void setCapacities(int[] capacities)
	{
		this.capacities = capacities;
	}

	void setGap(int gap)
	{
		this.gap = gap;
	}

	void setLimit(int limit)
	{
		this.limit = limit;
	}

	int getSegmentCount()
	{
		return segmentSizes.length;
	}

	int getWeight(int i)
	{
		return weights[i];
	}

	int getTotalLength()
	{
		int total = 0;
		for (int i = 0; i < weights.length; i++)
		{
			total = total+weights[i]+offsets[i];
		}

		return total + gap  * (weights.length-1);
	}

	int getStartIndex(int segment)
	{
		int startIndex = 0;
		for (int i = 0; i < segment; i++)
		{
			startIndex = startIndex+segmentSizes[i];
		}

		return startIndex;
	}

	int getEndIndex(int segment)
	{
		return getStartIndex(segment+1)-1;
	}

	int getMaxSegmentSpan()
	{
		int max = 0;
		int segmentCount = getSegmentCount();
		for (int i = 0; i < segmentCount; i++)
		{
			max = Math.max(getSegmentSpan(i), max);
		}

		return max;
	}

	int getSegmentSpan(int segment)
	{
		return getRangeSize(getStartIndex(segment), getEndIndex(segment));
	}

	int getMaxMinSize(int segment)
	{
		int max = 0;
		int startIndex = getStartIndex(segment);
		int endIndex = getEndIndex(segment);

		for (int i = startIndex; i <= endIndex; i++)
		{
			max = Math.max(minSizes[i], max);
		}

		return max;
	}

	int getMaxShortfall(int segment)
	{
		int max = 0;
		int startIndex = getStartIndex(segment);
		int endIndex = getEndIndex(segment);

		for (int i = startIndex; i <= endIndex; i++)
		{
			max = Math.max(capacities[i]-minSizes[i], max);
		}

		return max;
	}

	int getRequiredSize(int segment)
	{
		return getMaxMinSize(segment)+getMaxShortfall(segment);
	}

	int getOffset(int i)
	{
		return offsets[i];
	}

	int getRangeSize(int start, int end)
	{
		int total = 0;
		for (int i = start; i <= end; i++)
		{
			total = total+weights[i]+offsets[i];
		}

		// Example: weights 30, 40, 50 with zero offsets and a gap of 5 give 120 plus two gaps,
		// 130.
		return total+gap*(end-start);
	}

	boolean fitsLimit(int start, int end)
	{
		// Strictly below the limit: a range exactly equal to the limit does not fit.
		return getRangeSize(start, end) < limit;
	}

	void resetOffsets()
	{
		for (int i = 0; i < offsets.length; i++)
		{
			offsets[i] = 0;
		}
	}

	boolean isValidSplit(int startSegmentLength, int secondSegmentLength)
	{
		int secondSegmentStart = startSegmentLength;
		int secondSegmentEnd = startSegmentLength+secondSegmentLength-1;

		resetOffsets();

		// balance the two segments by offsetting the shorter one
		if(mode == 7002)
		{
			// When mode is 7002 the shorter half is shifted by half the length difference at its
			// first element: halves of 100 and 60 give the second half an offset of 20.
			if (getRangeSize(0, startSegmentLength-1)-getRangeSize(secondSegmentStart, secondSegmentEnd) > 0)
			{
				offsets[secondSegmentStart] = (getRangeSize(0, startSegmentLength-1)-getRangeSize(secondSegmentStart, secondSegmentEnd))/2;

			}
			else
			{
				offsets[0] = (getRangeSize(secondSegmentStart, secondSegmentEnd)-getRangeSize(0, startSegmentLength-1))/2;
			}
		}

		return (fitsLimit(0, startSegmentLength-1) && fitsLimit(secondSegmentStart, secondSegmentEnd));
	}

	void computeSegments()
	{
		for (int i = 0; i < weights.length; i++)
		{
		}

		resetOffsets();

		// Offsets are cleared above, so values from an earlier call do not count toward the total
		// here.
		if (getTotalLength() < limit)
		{
			segmentSizes = new int[1];
			segmentSizes[0] = weights.length;
		}
		else
		{
			// For count 5 the halves are 3 and 2; the larger half goes first, then the order is
			// swapped, and the offsets left by the accepted split stay in place.
			int extra = count % 2;
			int start = count / 2 + extra;
			int end = count / 2;

			if (isValidSplit(start, end))
			{
				segmentSizes = new int[2];
				segmentSizes[0] = start;
				segmentSizes[1] = end;
			}
			else if (isValidSplit(end, start))
			{
				segmentSizes = new int[2];
				segmentSizes[0] = end;
				segmentSizes[1] = start;
			}
			else
			{
				segmentSizes = new int[count];
				for (int i = 0; i < count; i++)
				{
					segmentSizes[i] = 1;
					offsets[i] = 0;
				}
			}
		}
	}
}
