/*
 * Holds launch details as text ready to show. Each field starts as an empty string. Each setter
 * copies its input, turns a boolean into "true" or "false", joins an array or list with
 * separators, or formats a Calendar as date text. A setter given null leaves the current text as
 * it is, so no getter ever returns null. Setters can be called in any order and more than once:
 * each replaces its field, except setADAParameter, which appends.
 */
package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * This is a data class holding the launch values as display text.
 * 
 */
public class LaunchData implements Serializable
{
	private static final long	serialVersionUID		= -8417514925716913607L;
	/**
	 * Every text field starts empty rather than null, which together with the null checks in the
	 * setters lets callers use any getter's result without a null test.
	 */
	private String				adminIdText				= "";
	private String				firstNameText			= "";
	private String				midNameText				= "";
	private String				lastNameText			= "";
	private String				centerCodeText			= "";
	private String				promCodeText			= "";
	private String				nameText				= "";
	private String				addressText				= "";
	private String				cityText				= "";
	private String				stateText				= "";
	private String				countryText				= "";
	private String				timezoneText			= "";
	private String				interruptedText			= "";
	private String				cacheProxyText			= "";
	private String				adaParamText			= "";
	private String				compURLText				= "";
	private String				imcompURLText			= "";
	private String				siteTypeText			= "";
	private String				deliveryGroupText		= "";
	private String				packageText				= "";
	private String				errorText				= "";
	private String				adminDateText			= "";

	/**
	 * Getters hand back the stored text unchanged; some getter names differ from their fields,
	 * e.g. getPrometricCode reads promCodeText and getCompletedURL reads compURLText.
	 */
	public String getAdminId()
	{
		return adminIdText;
	}

	public String getFirstName()
	{
		return firstNameText;
	}

	public String getMidName()
	{
		return midNameText;
	}

	public String getLastName()
	{
		return lastNameText;
	}

	public String getCenterCode()
	{
		return centerCodeText;
	}

	public String getPrometricCode()
	{
		return promCodeText;
	}

	public String getName()
	{
		return nameText;
	}

	public String getAddress()
	{
		return addressText;
	}

	public String getCity()
	{
		return cityText;
	}

	public String getState()
	{
		return stateText;
	}

	public String getCountry()
	{
		return countryText;
	}

	public String getTimezone()
	{
		return timezoneText;
	}

	public String getInterrupted()
	{
		return interruptedText;
	}

	public String getCacheProxy()
	{
		return cacheProxyText;
	}

	public String getAdaParam()
	{
		return adaParamText;
	}

	public String getCompletedURL()
	{
		return compURLText;
	}

	public String getImcompletedURL()
	{
		return imcompURLText;
	}

	public String getSiteType()
	{
		return siteTypeText;
	}

	public String getDeliveryGroup()
	{
		return deliveryGroupText;
	}

	public String getPackage()
	{
		return packageText;
	}

	public String getError()
	{
		return errorText;
	}

	public String getAdminDate()
	{
		return adminDateText;
	}

	/**
	 * Like the other String setters, a null argument is ignored rather than clearing the field, so
	 * the earlier value stays; passing an empty string is the way to clear it.
	 */
	public void setAdminId(String adminId)
	{
		if (adminId != null)
		{
			adminIdText = adminId;
		}
	}

	public void setFirstName(String firstName)
	{
		if (firstName != null)
		{
			firstNameText = firstName;
		}
	}

	public void setMidName(String midName)
	{
		if (midName != null)
		{
			midNameText = midName;
		}
	}

	public void setLastName(String lastName)
	{
		if (lastName != null)
		{
			lastNameText = lastName;
		}
	}

	public void setCenterCode(String centerCode)
	{
		if (centerCode != null)
		{
			centerCodeText = centerCode;
		}
	}

	public void setPrometricCode(String promCode)
	{
		if (promCode != null)
		{
			promCodeText = promCode;
		}
	}

	public void setName(String name)
	{
		if (name != null)
		{
			nameText = name;
		}
	}

	/**
	 * Joins the parts with ", " and drops the trailing separator, e.g. {"1 Main St", "Apt 2"}
	 * gives "1 Main St, Apt 2". An empty array leaves an empty string.
	 */
	public void setAddress(String[] addressList)
	{
		// A null array keeps the old address, while any non-null array replaces it, even an empty
		// one; a null element becomes the text "null" through string concatenation.
		if (addressList != null)
		{
			String address = "";
			for (int i = 0; i < addressList.length; i++)
			{
				address = address + addressList[i] + ", ";
			}
			// Math.max holds the end index at zero when the loop added nothing, since a length of
			// 0 minus 2 would make substring throw.
			address = address.substring(0, Math.max(0, address.length() - 2));
			addressText = address;
		}
	}

	public void setCity(String city)
	{
		if (city != null)
		{
			cityText = city;
		}
	}

	public void setState(String state)
	{
		if (state != null)
		{
			stateText = state;
		}
	}

	public void setCountry(String country)
	{
		if (country != null)
		{
			countryText = country;
		}
	}

	public void setTimezone(String timezone)
	{
		if (timezone != null)
		{
			timezoneText = timezone;
		}
	}

	/**
	 * Always overwrites with "true" or "false", so once called the field cannot go back to its
	 * empty starting value.
	 */
	public void setInterrupted(boolean interrupted)
	{
		interruptedText = String.valueOf(interrupted);
	}

	public void setCacheProxy(boolean cacheProxy)
	{
		cacheProxyText = String.valueOf(cacheProxy);
	}

	/**
	 * Appends to any existing text, separated by "; ", so repeated calls accumulate. A param
	 * containing ":" gets no ", " after it, yet the last two characters are still cut, e.g. ["a",
	 * "b"] gives "a, b" but ["x:y"] gives "x". An empty list with no prior text leaves an empty
	 * string.
	 */
	public void setADAParameter(List<String> adaParamList)
	{
		if (adaParamList != null)
		{
			String adaParam = adaParamText;
			// The "; " separator goes in only when earlier text exists, e.g. prior "a" with ["b"]
			// builds "a; b, " and the cut leaves "a; b", while prior "a" with an empty list builds
			// "a; " and ends as "a" again.
			if (adaParamText.length() > 0)
			{
				adaParam += "; ";
			}
			for (String param : adaParamList)
			{
				adaParam += param + (param.contains(":") ? "" : ", ");
			}
			adaParam = adaParam.substring(0, Math.max(0, adaParam.length() - 2));
			adaParamText = adaParam;
		}
	}

	public void setCompletedURL(String compURL)
	{
		if (compURL != null)
		{
			compURLText = compURL;
		}
	}

	public void setImcompletedURL(String imcompURL)
	{
		if (imcompURL != null)
		{
			imcompURLText = imcompURL;
		}
	}

	public void setSiteType(String siteType)
	{
		if (siteType != null)
		{
			siteTypeText = siteType;
		}
	}

	public void setDeliveryGroup(String deliveryGroup)
	{
		if (deliveryGroup != null)
		{
			deliveryGroupText = deliveryGroup;
		}
	}

	public void setPackage(String packageId)
	{
		if (packageId != null)
		{
			packageText = packageId;
		}
	}

	/**
	 * Same joining as setAddress: ", " between entries, trailing separator removed, and an empty
	 * array leaves an empty string.
	 */
	public void setError(String[] errorList)
	{
		// Null keeps the old error text; any non-null array replaces it.
		if (errorList != null)
		{
			String error = "";
			for (int i = 0; i < errorList.length; i++)
			{
				error = error + errorList[i] + ", ";
			}

			error = error.substring(0, Math.max(0, error.length() - 2));
			errorText = error;
		}
	}

	public void setAdminDate(Calendar regDate)
	{
		if (regDate != null)
		{
			// A new formatter is made on each call; it renders the instant in the JVM default time
			// zone rather than the Calendar's own zone, and the z pattern adds that zone's short
			// name.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy z");
			adminDateText = dateFormat.format(regDate.getTime());
		}
	}
}
