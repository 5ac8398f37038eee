package org.synorel.ibt2.cloud.services.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.synorel.ibt2.cloud.paraprod.dto.ParaproFormsDTO;
import org.synorel.ibt2.common.exception.IBt2SystemException;

/**
 * The ParaPro forms already delivered to a customer, by test code, so that a retest gets another
 * form. They are kept in the cloud database (the Spring bean cloudDataSource), table
 * PARAPRO_DELIVERED_FORMS.
 */
public class ParaproDDBServiceUtil {

	private static final String SQL = "SELECT FORM_CODE FROM PARAPRO_DELIVERED_FORMS WHERE CUSTOMER_PROFILE_NO = ? AND TEST_CODE = ?";

	public static ParaproFormsDTO getCustomerAndTestCodeDeliveredForms(String customerProfileNumber, String testCode) {
		DataSource dataSource = SpringContext.getApplicationContext().getBean("cloudDataSource", DataSource.class);
		List<String> forms = new ArrayList<String>();
		try (Connection conn = dataSource.getConnection(); PreparedStatement ps = conn.prepareStatement(SQL)) {
			ps.setString(1, customerProfileNumber);
			ps.setString(2, testCode);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					forms.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IBt2SystemException("Cannot read the delivered ParaPro forms of " + customerProfileNumber, e);
		}
		ParaproFormsDTO dto = new ParaproFormsDTO();
		dto.setDeliveredForms(forms);
		return dto;
	}
}
