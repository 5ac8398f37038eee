package org.synorel.skm.dbcache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class SKMConversionTableDefinitionTest {

	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
	}

	private static ResultSet rows(Object[][] rows) {
		int[] at = { -1 };
		return proxy(ResultSet.class, (p, m, a) -> {
			switch (m.getName()) {
			case "next": return ++at[0] < rows.length;
			case "getInt": return ((Number) rows[at[0]][(Integer) a[0] - 1]).intValue();
			case "getDouble": return ((Number) rows[at[0]][(Integer) a[0] - 1]).doubleValue();
			case "getString": Object v = rows[at[0]][(Integer) a[0] - 1]; return v == null ? null : v.toString();
			default: return null;
			}
		});
	}

	@Test
	void aNumericTableWithAnEmptyLinearFlagLoadsItsEntries() throws Exception {
		// entry spec: type, count, conversion flag, linear flag (empty for the input), format, location, ...
		Object[][] spec = { { 1, "2", null, null, "N", null, null, null, null, null, null, null, null },
				{ 2, "2", null, "N", "N", "1", null, null, null, null, null, null, null } };
		Object[][] num = { { 1, 1, 10.0 }, { 1, 2, 20.0 }, { 2, 1, 100.0 }, { 2, 2, 200.0 } };
		Statement stmt = proxy(Statement.class, (p, m, a) -> !m.getName().equals("executeQuery") ? null
				: rows(((String) a[0]).contains("ENTRY_CNT") ? spec : ((String) a[0]).contains("NUM_ENTRY") ? num : new Object[0][]));
		Connection con = proxy(Connection.class, (p, m, a) -> stmt);

		SKMConversionTableDefinition def = new SKMConversionTableDefinition(con, "", "SCORECOMPONENT000001001");

		assertEquals(200.0, def.getDoubleOutputValues(2));
	}
}
