/*
 * Backs the section table with one row for each non-writing section, in list order, across seven
 * columns. Every cell value is a String with a leading space, so the text does not touch the cell
 * edge.
 */
package org.synorel.ibt.delivery.client.view.sectionsummary;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import org.synorel.ibt.plugin.client.SectionSummary;
import org.synorel.ibt.plugin.client.SectionType;

public class SectionTableModel extends AbstractTableModel {
  private static final String[] COLUMN_NAMES = {"Section Number", "Description", "Total Questions", "Answered", "Correct", "Incorrect", "Not Answered" };
  private ArrayList<SectionSummary> data = new ArrayList<SectionSummary>();

  /**
   * Writing sections are filtered out here so they appear only as essay save panels in
   * AllSectionsPanel; the list passed in is not changed.
   */
  public SectionTableModel(ArrayList<SectionSummary> sectionList){
    // go through the list and make sure we only add the non-writing sections
    for (SectionSummary section : sectionList){
      if(section.getType() != SectionType.WRITING){
        data.add(section);
      }
    }
  }
  public int getRowCount(){
    if (data == null){
      return 0;
    }
    return data.size();  
  }

  public int getColumnCount(){
    if (data == null){
      return 0;
    }
    return COLUMN_NAMES.length;  
  }

  public String getColumnName(int column) {
    return " "+COLUMN_NAMES[column];
  }

  public Object getValueAt(int row, int column){
    if (data == null){
      return null;
    }
    // The row must lie within the filtered list; otherwise ArrayList.get throws
    // IndexOutOfBoundsException.
    SectionSummary section = data.get(row);
    switch (column){
      case 0 : return " "+section.getSectionNumber();
      case 1 : return " "+section.getDescription();
      case 2 : return " "+section.getNumQuestions();
      case 3 : return " "+section.getNumAnswered();
      case 4 : return " "+section.getNumCorrect();
      case 5 : return " "+section.getNumIncorrect();
      case 6 : 
        // not seen and omitted questions both count as not answered
        int noAnswer = section.getNumNotSeen() + section.getNumOmitted(); 
        return " "+noAnswer;
    }
    return null;
  }
}
