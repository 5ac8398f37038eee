package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;

import javax.swing.JOptionPane;

import org.synorel.ibt.delivery.cacheproxy.client.gui.CacheProxyMainFrame;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the dialog which displays the user and PIN fields for login.
 */
public class STNLoginBas extends STNLoginBase
{
	private
		static Logger LOGGER = LoggerFactory.getLogger(STNLoginBas.class);
		
	private static final int MAX_PASSWORD_ATTEMPTS = 3;
	/**
	 * access code returned by BAS, "-1" on failure
	 */

	private String accessCode;
	/**
	 * data returned by BAS, or the failure message
	 */

	private String akamaiData;

	private String[] tcaData;

	/** count of the time the user tried to enter the password **/
	private int tryCount = 1;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            the parent frame
	 */
	public STNLoginBas(CacheProxyMainFrame parent)
	{
		super(parent);
	}

	/**
	 * Implements callback for OK button.
	 */
	public void okButtonActionPerformed()
	{
		// check if user entered stn user and password
		if (getUserIdTextField().getText() == null || getUserIdTextField().getText().trim().length() == 0 || getPasswordField().getPassword() == null
				|| getPasswordField().getPassword().length == 0)
			JOptionPane.showMessageDialog(this, "You must enter both STN username and STN password", "Error", JOptionPane.ERROR_MESSAGE);
		else
		{
			// we allow user to retry only max retries
			if (tryCount <= MAX_PASSWORD_ATTEMPTS)
			{
				String[] data;
				try
				{
					data = getPasswordBas(getUserIdTextField().getText(), new String(getPasswordField().getPassword()), getSiteCode());
				}
				catch (Exception e)
				{
					// A communication failure closes the dialog at once with accessCode "-1",
					// without spending further attempts.
					LOGGER.info("okButtonActionPerformed()", e);
					setVisible(false);
					accessCode = "-1";
					akamaiData = "STN Login service is unavailable.";
					return;
				}
				// first field is the status: "1" means failure with the message in the second field,
				// otherwise it is the access code followed by the BAS data fields
				if (data.length == 0)
				{
					getMsgLabel().setText("BAS returns null");
					getUserIdTextField().setText("");
					getPasswordField().setText("");
					getUserIdTextField().requestFocusInWindow();
					tryCount++;
				}
				else if (data[0].equals("1"))
				{
					getMsgLabel().setText(data.length >= 2 ? data[1] : "");
					getUserIdTextField().setText("");
					getPasswordField().setText("");
					getUserIdTextField().requestFocusInWindow();
					tryCount++;
				}
				else
				{
					// Any reply other than "1" is taken as success. A one-field reply gives
					// empty BAS data.
					accessCode = data[0];

					akamaiData = data.length >= 2 ? data[1] : "";

					if (data.length > 2)
					{
						// Fields after the first two become the TCA data, e.g. "A|B|x|y" gives
						// tcaData {"x","y"}; with only two fields tcaData stays null.
						tcaData = new String[data.length - 2];
						System.arraycopy(data, 2, tcaData, 0, data.length - 2);
					}

					setVisible(false);
					getParent().getCacheProxy().setDisconnectedLoginSuccess(true);

				}
			}

			if (tryCount > MAX_PASSWORD_ATTEMPTS)
			{
				accessCode = "-1";
				akamaiData = "STN Login attempt failed.";
				setVisible(false);
			}
		}
	}

	/**
	 * Implements callback for PASSWORD button.
	 */
	public void passwordButtonActionPerformed()
	{
		accessCode = "-1";
		akamaiData = null;
		setVisible(false);
	}

	/**
	 * return PASSWORD reponse
	 * 
	 * @param username
	 *            the STN user name
	 * @param password
	 *            the STN password
	 * @param sitecode
	 *            the site code
	 * 
	 * @return the fields of the BAS response
	 */

	private String[] getPasswordBas(String username, String password, String sitecode) throws DisconnectedLaunchException
	{
		String siteURL = getParent().getCacheProxy().getBasURL();
		String timeout = getParent().getCacheProxy().getBasTimeout();
		// Throws NumberFormatException if the configured timeout is not an integer; that is caught
		// by the caller as a service failure.
		return getPasswordBas(username, password, sitecode, siteURL, Integer.parseInt(timeout), true);

	}

	/**
	 * return PASSWORD reponse
	 * 
	 * @param username
	 *            the STN user name
	 * @param password
	 *            the STN password
	 * @param sitecode
	 *            the site code
	 * @param siteURL
	 *            the BAS URL
	 * @param timeout
	 *            the read timeout in milliseconds
	 * @param doAuth
	 *            whether to send the user credentials
	 * 
	 * @return the fields of the BAS response, empty if there was no response line
	 */

	public static String[] getPasswordBas(String username, String password, String sitecode, String siteURL, int timeout, boolean doAuth) throws DisconnectedLaunchException
	{
		// get the PASSWORD result
		HttpURLConnection connection = null;
		InputStream connInput = null;
		try
		{
			// Send data
			URL page = new URL(siteURL);
			connection = (HttpURLConnection) page.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Only the read is bounded; no connect timeout is set, so connecting uses the platform
			// default.
			connection.setReadTimeout(timeout);
			connection.connect();

			OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());

			// The request body is one pipe-separated line: user|password|sitecode|timezone
			// id|current epoch millis. Without auth, user and password are sent as the literal
			// "NULL".
			if (doAuth)
				wr.write(username + "|" + password + "|" + sitecode + "|" + TimeZone.getDefault().getID() + "|" + System.currentTimeMillis());
			else
				wr.write("NULL|NULL|" + sitecode + "|" + TimeZone.getDefault().getID() + "|" + System.currentTimeMillis());

			wr.flush();
			wr.close();

			// Get the response
			connInput = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(connInput));
			// Only the first line of the response is read; split drops trailing empty fields, so
			// "1||" yields just {"1"}.
			String line = rd.readLine();

			// return token
			if (line == null)
				return new String[] {};
			else
				return line.split("\\|");
		}
		catch (Exception e)
		{
			LOGGER.error("STNLoginBas.getPasswordBas()", e);
			throw new DisconnectedLaunchException("Failed to get BAS password", e);
		}
		finally
		{
			try
			{
				if (connInput != null)
					connInput.close();
				if (connection != null)
					connection.disconnect();
			}
			catch (Throwable t)
			{
				LOGGER.error("Unable to close connection objects - ignoring", t);
			}
		}
	}

	/**
	 * Returns accessCode
	 * 
	 * @return accessCode
	 */
	public String getAccessCode()
	{
		return accessCode;
	}

	/**
	 * Returns PASSWORD data.
	 * 
	 * @return akamaiData
	 */
	public String getBasData()
	{
		return akamaiData;
	}

	/**
	 * Returns PASSWORD TCA data.
	 * 
	 * @return tcaData
	 */
	public String[] getTCAData()
	{
		return tcaData;
	}

	public static void main(String[] args)
	{
		new STNLoginBas(null).showDialog();
	}

}
