/*
 * Holds one OR selection rule, made of a list of AND rules, for an AUG index, with an optional
 * routing-score condition. Each AND rule carries up to five comparison conditions: measure, type,
 * role, stage and class. The rule needs a routing score only if at least one AND rule has a
 * non-empty class condition. Because of that, setRoutingScore has an effect only after the AND
 * rules have been added. The generateLog methods nest their output by adding two spaces of indent
 * per level.
 */
package org.synorel.mst.cache;

import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.mst.componentdata.LogStatement;

public class SelectionRule
	implements LogStatement, Serializable
{
	private static final long serialVersionUID = -7976857644202923941L;

	private int augIndex;

	// Set only when one of the AND rules uses a class condition
	private ComparisonData routingScore;

	// OR list: (m1,t1,r1,s1,a1)-(m2,t2,r2,s2,a2)...(mN,tN,rN,sN,aN)
	//      E.g. (meas A,type 1,*,*,Unique)-(meas B,type 2,*,*,NA)
	private ArrayList<AndRule> selectionRule = new ArrayList<AndRule>();

	public int getAUGIndex()
	{
		return augIndex;
	}

	public void setAUGIndex(int augIndex)
	{
		this.augIndex = augIndex;
	}

	public ComparisonData getRoutingScore()
	{
		return routingScore;
	}

	/**
	 * The score is stored only when some AND rule uses a class condition and the text is neither
	 * null nor "NA". Otherwise the existing value is kept, so calling this before addSelectionRule
	 * leaves routingScore null.
	 */
	public void setRoutingScore(String routingScore)
	{
		if ( isUseRoutinScore() &&
		    ( routingScore != null && ! routingScore.equals("NA") ) )
			this.routingScore = new ComparisonData(routingScore);
	}

	public ArrayList<AndRule> getSelectionRule()
	{
		return selectionRule;
	}

	public void addSelectionRule(AndRule auRule)
	{
		selectionRule.add(auRule);
	}

	/**
	 * Returns true if any AND rule has a non-empty class condition. An empty rule list gives
	 * false. Once b is true, the short-circuit skips the remaining calls.
	 */
	public boolean isUseRoutinScore()
	{
		boolean b = false;
		for ( AndRule rule: selectionRule )
			b = b || rule.isUseRoutinScore();
		return b;
	}

	@Override
	public String toString()
	{
		return generateLog("");
	}

	/**
	 * The title is printed two characters less indented than the body. For example, an indent of
	 * four spaces puts the title at two spaces. An indent of two characters or fewer gives a title
	 * with no indent.
	 */
	@Override
	public String generateLog(String indent)
	{
		String titleIndent = "";
		if ( indent.length() > 2 )
			titleIndent = indent.substring(0, indent.length() - 2);

		StringBuffer sf = new StringBuffer(titleIndent).
				append("AUG/AU OR Selection Rule:\n");

		sf.append(indent).append("augIndex = ").append(augIndex).append("\n");

		// A null condition prints as "null", and a negated one is prefixed with "Not ".
		String s = (routingScore == null) ? "null" : ((routingScore.isNot()) ? "Not " : "") +
				routingScore.getCondition();
		sf.append(indent).append("routingScore = ").append(s).append("\n");

		// Each AND rule is logged two spaces deeper, so its own title lines up with this rule's
		// body.
		for ( AndRule rule: selectionRule )
			sf.append(rule.generateLog(indent+"  "));

		return sf.toString();
	}

	/**
	 * One conjunct of the OR list. A null field prints as "null" in the log. Only auClass affects
	 * whether a routing score is used.
	 */
	public static class AndRule
		implements LogStatement, Serializable
	{
		// NOT name (test measure)
		// <OR value list>
		private ComparisonData measure;

		// NOT name (test measure type)
		// <OR value list>
		private ComparisonData type;

		// NOT name (research type)
		// <OR value list>
		private ComparisonData role;

		// NOT name (stage)
		// <OR value list>
		private ComparisonData stage;

		// NOT name (class)
		// <OR value list>
		private ComparisonData auClass;

		public ComparisonData getType()
		{
			return type;
		}

		public void setType(ComparisonData type)
		{
			this.type = type;
		}

		public ComparisonData getRole()
		{
			return role;
		}

		public void setRole(ComparisonData role)
		{
			this.role = role;
		}

		public ComparisonData getMeasure()
		{
			return measure;
		}

		public void setMeasure(ComparisonData measure)
		{
			this.measure = measure;
		}

		public ComparisonData getStage()
		{
			return stage;
		}

		public void setStage(ComparisonData stage)
		{
			this.stage = stage;
		}

		public ComparisonData getAUClass()
		{
			return auClass;
		}

		public void setAUClass(ComparisonData auClass)
		{
			this.auClass = auClass;
		}

		/**
		 * True only when a class condition exists and its condition text is not empty.
		 */
		public boolean isUseRoutinScore()
		{
			return auClass != null && auClass.getCondition().length() > 0;
		}

		@Override
		public String toString()
		{
			return generateLog("");
		}

		@Override
		public String generateLog(String indent)
		{
			String titleIndent = "";
			if ( indent.length() > 2 )
				titleIndent = indent.substring(0, indent.length() - 2);

			StringBuffer sf = new StringBuffer(titleIndent).
					append("AUG/AU And Selection Rule:\n");

			String s = (measure == null) ? "null" : ((measure.isNot()) ? "Not " : "") +
					measure.getCondition();
			sf.append(indent).append("Test Measure (measure) = ").append(s).append("\n");

			s = (type == null) ? "null" : ((type.isNot()) ? "Not " : "") +
					type.getCondition();
			sf.append(indent).append("Test Measure Type (type) = ").append(s).append("\n");

			s = (role == null) ? "null" : ((role.isNot()) ? "Not " : "") +
					role.getCondition();
			sf.append(indent).append("Reseach Type (role) = ").append(s).append("\n");

			s = (stage == null) ? "null" : ((stage.isNot()) ? "Not " : "") +
					stage.getCondition();
			sf.append(indent).append("Stage = ").append(s).append("\n");

			s = (auClass == null) ? "null" : ((auClass.isNot()) ? "Not " : "") +
					auClass.getCondition();
			sf.append(indent).append("Class = ").append(s).append("\n");

			return sf.toString();
		}
	} // AndRule
}
