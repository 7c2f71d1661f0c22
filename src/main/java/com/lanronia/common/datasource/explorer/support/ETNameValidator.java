/*
 * Validates a proposed node name, returning a localized error message or null when the name is
 * acceptable, as the JFace input-validator contract expects. The constructor flag picks the
 * uniqueness rule: datasource names are looked up in the global server manager, and group names
 * are compared against sibling groups under the given parent. In both cases the node being renamed
 * is excluded, so keeping its current name is not reported as a duplicate.
 */
package com.lanronia.common.datasource.explorer.support;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETDatasourceManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerIdentifier;

import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.osgi.util.NLS;

public class ETNameValidator implements IInputValidator {

	private IETDatasourceNode node = null;

	private IETDatasourceNode parent = null;

	private boolean checkDatasource = false;

	public ETNameValidator(IETDatasourceNode node, IETDatasourceNode parent, boolean checkDatasource) {
		this.parent = parent;
		this.node = node;
		this.checkDatasource = checkDatasource;
	}

	/**
	 * Uses exact, case-sensitive label equality against siblings of type DATASOURCE_GROUP; a null
	 * parent means there are no siblings, so the result is false.
	 */
	private boolean isDuplicateGroupName(String name) {

		if (parent != null) {
			for (Iterator<IETDatasourceNode> iterator = parent.getChildren().iterator(); iterator.hasNext();) {
				IETDatasourceNode child = iterator.next();

				// Identity comparison skips the node being renamed; when node is null (a new
				// group), every sibling group counts.
				if ((node != child) && (child.getType() == ETDatasourceEnum.DATASOURCE_GROUP)
						&& child.getLabel().equals(name)) {

					return true;
				}
			}
		}

		return false;
	}

	private boolean isDuplicateDatasourceName(String name) {
		ServerIdentifier selectedIdentifier = null;

		if (node != null) {
			IETDatasource selectedDatasource = (IETDatasource) node.getData();
			selectedIdentifier = (ServerIdentifier) selectedDatasource.getData();
		}

		ServerIdentifier matchedServer = ETDatasourceManager.getInstance().getServerManager().getServer(name);

		// A server found by name is a duplicate unless it is the server being edited, which is
		// judged by unique identifier rather than by object identity.
		if (matchedServer != null) {
			if ((selectedIdentifier == null)
					|| (!selectedIdentifier.getUniqueIdentifier().equals(matchedServer.getUniqueIdentifier()))) {

				return true;
			}
		}

		return false;
	}

	private boolean isDuplicateName(String name) {

		if (checkDatasource) {
			return isDuplicateDatasourceName(name);
		} else {
			return isDuplicateGroupName(name);
		}

	}

	/**
	 * Checks run in order and the first failure wins, so " abc" gets the whitespace message before
	 * any duplicate lookup is made.
	 */
	public String isValid(String newName) {
		if (StringUtils.isBlank(newName)) {
			return ETMessages.getString("ETNameValidator.0");
		} else if (!newName.trim().equals(newName)) {
			return ETMessages.getString("ETNameValidator.4");
		} else if (isDuplicateName(newName)) {
			return ETMessages.getString("ETNameValidator.3");
		} else if (newName.contains("\\")) {
			return ETMessages.getString("ETNameValidator.2");
		} else if (checkDatasource) {
			if (ETDatasourceUtils.isDatasourceNameTooLong(newName.trim())) {
				return NLS.bind(ETMessages.getString("ETNameValidator.5"),
						ETDatasourceUtils.MAX_DATASOURCE_NAME_LENGTH);
			}
		} else {
			if (newName.trim().length() > 200) {
				return ETMessages.getString("ETNameValidator.1");
			}
		}

		return null;
	}
}
