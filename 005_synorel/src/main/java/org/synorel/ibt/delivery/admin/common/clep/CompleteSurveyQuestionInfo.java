package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.synorel.util.str.StringHelper;

/**
 * A data object to store a BasicSurveyQuestion for a candidate without
 * dependency on the generated SOAP web clients.
 * The Basic Survey Question(BSQ) and the one or more answers are stored in the <br>
 * Map with BSQ as the key and answers stored as array list. <br>
 */

public class CompleteSurveyQuestionInfo implements Serializable
{
    /**
     * A HashMap does not keep insertion order, so questions come back in no fixed order.
     */
    private static final long serialVersionUID = -8095379471156625444L;
    /**
     * A map of a Basic Survey Question and its correspond list of answers
     */
    private HashMap<String, List<String>> questionAndAnswerMap = new HashMap<String, List<String>>();

    /**
     * Adding the same question again replaces its earlier answers. The list is stored by
     * reference, not copied.
     */
    public void addBIQWithAnswers(String basicSurveyQuestion, List<String> answers)
    {
        this.questionAndAnswerMap.put(basicSurveyQuestion, answers);
    }

    /**
     * @return the map of each survey question to its answers
     */
    public HashMap<String, List<String>> getSurveyAnswers()
    {
        // This returns the live map, so changes a caller makes show up in this object.
        return this.questionAndAnswerMap;
    }

    /**
     * 
     * @return print the questionAndAnswerMap as a String
     */
    @Override
    public String toString()
    {
        // Entries are appended one after another with no separator between questions.
        StringBuilder sb = new StringBuilder();

        Iterator<String> itr = questionAndAnswerMap.keySet().iterator();
        while (itr.hasNext())
        {
            String question = itr.next();
            List<String> answerList = questionAndAnswerMap.get(question);
            // A question stored with a null answer list throws a NullPointerException here.
            sb.append(StringHelper.arrayToString("'" + question + "'", answerList.toArray()));
        }
        return sb.toString();
    }
}
