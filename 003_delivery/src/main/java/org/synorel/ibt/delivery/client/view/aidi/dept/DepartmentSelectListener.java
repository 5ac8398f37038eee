/*
 * Callback receiving the chosen department, or null when the user skips.
 */
package org.synorel.ibt.delivery.client.view.aidi.dept;

import org.synorel.ibt.plugin.client.Department;

public interface DepartmentSelectListener {
	
	void departmentSelectionMade(Department department);

}
