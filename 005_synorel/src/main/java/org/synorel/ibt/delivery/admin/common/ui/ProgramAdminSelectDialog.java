/*
 * Lets the user pick one program administration in a modal option dialog. The input list is split
 * into today, certification, expired and future groups, each sorted by admin date and shown as its
 * own table, with the expired table left out when requested. The dialog is kept in a static field
 * so that isDialogDisplayed and dismissDialog can reach it from elsewhere. The panel clears the
 * other tables whenever one is chosen, so only the last table used keeps a selection.
 */
package org.synorel.ibt.delivery.admin.common.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.ProgramAdminStatus;
import org.synorel.ibt.delivery.admin.common.ProgramAdminType;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgramAdminSelectDialog
{
// -------------------------------------------------------------------------

	private static final Logger logger = LoggerFactory.getLogger(ProgramAdminSelectDialog.class);
	
	/**
	 * Applied to both the dialog and its panel so the fixed size does not change with the table
	 * contents.
	 */
	private static final Dimension DIALOG_SIZE = new Dimension(750, 600);
	
	/**
	 * Shared by all callers. It is reset at the start of each show and cleared by dismissDialog,
	 * so only the most recent dialog is tracked.
	 */
	private static JDialog dialog;

// -------------------------------------------------------------------------
	public static class NoAdminsException extends Exception
	{
		private static final long serialVersionUID = -6915111419826623694L;
	}
	

	public static boolean isDialogDisplayed()
	{
		return dialog != null && dialog.isVisible();
	}
	
	public static void dismissDialog()
	{
		if (dialog != null)
		{
			dialog.setVisible(false);
			dialog.dispose();
			dialog = null;
		}
	}
	
	/**
	 * Returns the admin selected when OK is pressed, or null on cancel or when OK is pressed with
	 * no row selected. Throws NoAdminsException when none of the groups to be shown has any
	 * entries.
	 */
	public static ProgramAdmin showProgramAdminSelectDialog(Component parent, ArrayList<ProgramAdmin> adminList, boolean excludeExpiredAdmins) throws NoAdminsException 
	{
	    SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z zzzz"); 		
		dialog = null;
		logger.info("ProgramAdminSelectDialog: printing original admin list (size = " + adminList.size() + ")");
		for (int i = 0;i < adminList.size(); i++)
		{
			ProgramAdmin admin = adminList.get(i);
			logger.info("Admin {} key='{}' date='{}' name='{}' type='{}' last status='{}'", i,  admin.getProgramAdminKey(), admin.getAdminDate(), admin.getAdminName(), admin.getType(), admin.getLastStatus().getStatus() );
		}

		logger.info("ProgramAdminSelectDialog: removing admins that should not be seen");
		
		ArrayList<ProgramAdmin> todayList = new ArrayList<ProgramAdmin>();
		ArrayList<ProgramAdmin> certsList = new ArrayList<ProgramAdmin>();
		ArrayList<ProgramAdmin> expiredList = new ArrayList<ProgramAdmin>();
		ArrayList<ProgramAdmin> futureList = new ArrayList<ProgramAdmin>();

		for (ProgramAdmin admin : adminList) {
		
			//Grab out the certification administrations here
			logger.info("ProgramAdminSelectDialog: sorting admin " + admin.getProgramAdminKey().toString() + " with admin date: " +  formatter.format(admin.getAdminDate()));
			// Certification admins are kept only when dated today, whatever their last status; the
			// status check below applies only to other types.
			if (admin.getType().equals(ProgramAdminType.CERTIFICATION))
			{
				if (admin.isTodayAdminDate())
				{
					logger.info("'{}' is a certification admin for today, adding to certs list", admin.getAdminName());
					certsList.add(admin);
				}
				else
				{
					logger.info("'{}' is a certification admin but not for today. Discarding", admin.getAdminName());
				}
			}
			else //not certification
			{
				// A completed cleanup is checked first, so such an admin is dropped even when its
				// date is today.
				if (admin.getLastStatus().getStatus().equals(ProgramAdminStatus.CLEANUP_COMPLETED))
				{
					logger.info("Discarding '{}' because it is in '{}.", admin.getAdminName(), ProgramAdminStatus.CLEANUP_COMPLETED);
				}
				else if (admin.isTodayAdminDate())
				{
					logger.info("'{}' is a normal admin for today, adding to today list", admin.getAdminName());
					todayList.add(admin);
				}
				else if (admin.isTodayAfterAdminDate()) //expired (today is later than admin date)
				{
					logger.info("'{}' is a normal admin in the past, adding to expired list", admin.getAdminName());
					expiredList.add(admin);
				}
				else //in the future
				{
					logger.info("'{} is a normal admin in the future, adding to future list", admin.getAdminName());
					futureList.add(admin);
				}
			}
		} //End for (ProgramAdmin admin : adminList) 
		

		logger.info("ProgramAdminSelectDialog: todayList size = {}", todayList.size());
		logger.info("ProgramAdminSelectDialog: certsList size = {}", certsList.size());
		logger.info("ProgramAdminSelectDialog: futureList size = {}", futureList.size());
		logger.info("ProgramAdminSelectDialog: expiredList size = {}", expiredList.size());

		// Expired admins count only when they will be displayed. For example, 0 today, 0
		// certification, 0 future and 3 expired gives 0 with excludeExpiredAdmins true, which
		// throws, and 3 when it is false.
		int totalCount = todayList.size() + certsList.size() + futureList.size();
		if (!excludeExpiredAdmins)
		{
			totalCount += expiredList.size();
		}

		logger.info("TotalCount = {}", totalCount);
		
		//  If we have no admins, make sure the user knows about it
		if (totalCount == 0)
		{
			throw new NoAdminsException();
		}
		
		/* SORT ADMINS */
		AdminDateComparator comparator = new AdminDateComparator();
		// The comparator orders by admin date, earliest first. The expired list is sorted even
		// when it will not be shown.
		Collections.sort(todayList, comparator);
		Collections.sort(certsList, comparator);
		Collections.sort(expiredList, comparator);
		Collections.sort(futureList, comparator);

		DialogPanel panel = new DialogPanel(todayList, certsList, expiredList, futureList, excludeExpiredAdmins);
		JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, null, null);
		dialog = pane.createDialog(parent, "Select A Program Administration");

        GUIUtil.forceComponentFixedSize(dialog, DIALOG_SIZE);
		// A null argument centres the dialog on the screen rather than on parent.
		dialog.setLocationRelativeTo(null);

		/* DISPLAY DIALOG */
		dialog.setModal(true);
		try
		{
			GUIUtil.runOnDispatchThreadAndWait(new Runnable() 
			{
				public void run()
				{
					dialog.setVisible(true);
				}
			});
		}
		catch (Throwable t)
		{
			// Any failure is wrapped unchecked because the method declares only NoAdminsException.
			throw new RuntimeException("Failed to display program admin selection dialog on event thread", t);
		}
		
		/* GET ADMIN */
		Object responseObj = pane.getValue();
		// A missing or non-Integer value, or the cancel button, yields null. Any other Integer,
		// including OK, falls through to the panel's selection.
		if ((responseObj == null) || !(responseObj instanceof Integer) || ((Integer)responseObj) == JOptionPane.CANCEL_OPTION)
		{
			return null;
		}

		return panel.getSelectedAdmin();
	}

// ======================================================
	private static class AdminDateComparator implements Comparator
	{
		public int compareAdminDates(ProgramAdmin admin1, ProgramAdmin admin2)
		{
			return admin1.getAdminDate().compareTo(admin2.getAdminDate());
		}

		@Override
		public int compare(Object o1, Object o2)
		{
			// The raw Comparator forces these casts, so any element that is not a ProgramAdmin
			// throws ClassCastException.
			return compareAdminDates((ProgramAdmin)o1, (ProgramAdmin)o2);
		}
	}

// ======================================================
	private static class DialogPanel extends JPanel implements ProgramAdminSelectTableListener
	{
		private DialogPanel(ArrayList<ProgramAdmin> todayList, ArrayList<ProgramAdmin> certList, ArrayList<ProgramAdmin> expiredList, ArrayList<ProgramAdmin> futureList, boolean excludeExpiredAdmins)
		{
			GUIUtil.forceComponentFixedSize(this, DIALOG_SIZE);

			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			
			// Tables are added in the order today, future, certification, then expired, which
			// differs from the order in which the lists were built.
			ProgramAdminSelectTable t = new ProgramAdminSelectTable("Today's Administrations", todayList, this);
			add(t);
			add(Box.createVerticalStrut(5));
			// allTables is initialised as an instance field, so it already exists when the
			// constructor body runs, even though it is declared further down.
			allTables.add(t);

			t = new ProgramAdminSelectTable("Future Administrations", futureList, this);
			add(t);
			add(Box.createVerticalStrut(5));
			allTables.add(t);

			t = new ProgramAdminSelectTable("Today's Certification Administrations", certList, this);
			add(t);
			add(Box.createVerticalStrut(5));
			allTables.add(t);
			
			if (!excludeExpiredAdmins)
			{
				t = new ProgramAdminSelectTable("Expired Administrations", expiredList, this);
				add(t);
				add(Box.createVerticalStrut(5));
				allTables.add(t);
			}
		}
		
		public void adminSelected(ProgramAdmin admin, ProgramAdminSelectTable selectedAdminTable)
		{
			// Clearing the selection in every other table means the last table clicked is the only
			// one holding a selection, which matches selectedAdmin.
			for (ProgramAdminSelectTable t : allTables)
			{
				if (t != selectedAdminTable)
				{
					t.getTable().getSelectionModel().clearSelection();
					t.repaint();
				}				
			}
			
			selectedAdmin = admin;
		}
		
		public ProgramAdmin getSelectedAdmin()
		{
			return selectedAdmin;
		}
		
		private ArrayList<ProgramAdminSelectTable> allTables = new ArrayList<ProgramAdminSelectTable>();
		private ProgramAdmin selectedAdmin;
	}
}
