package com.lanronia.dbconnection.manager;

import com.lanronia.dbconnection.manager.framework.ServerOptionImpl.CustomExtendedOption;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The extended options of a datasource: {@link CustomExtendedOption}s keyed by path plus name.
 */
public class ExtendedServerOptionList extends ServerOptionList {

	/** @param options the backing list of {@link CustomExtendedOption}s, used as is */
	public ExtendedServerOptionList(List options) {
		super(options);
	}

	/** @return the option with that path and name, or null */
	public CustomExtendedOption getExtendedOption(String path, String name) {
		// Every element must be a CustomExtendedOption. Path and name are compared with equals, so
		// case matters.
		for (Object o : options) {
			CustomExtendedOption option = (CustomExtendedOption)o;
			if (option.getPath().equals(path) && option.getName().equals(name)) {
				return option;
			}
		}
		return null;
	}

	/** Sets the option's value, adding the option when missing. */
	public void setExtendedOption(String path, String name, String value) {
		CustomExtendedOption option = getExtendedOption(path, name);
		if (option != null) {
			option.setValue(value);
		} else {
			// New options are appended to the end of the backing list.
			options.add(new CustomExtendedOption(path, name, value));
		}
	}

	public void removeExtendedOption(String path, String name) {
		for (Iterator i = options.iterator(); i.hasNext();) {
			CustomExtendedOption option = (CustomExtendedOption)i.next();
			if (option.getPath().equals(path) && option.getName().equals(name)) {
				// Every match is removed, not just the first, so duplicates added directly to the
				// list go too.
				i.remove();
			}
		}
	}

	/** @return a new list holding copies of the options */
	@Override
	public ExtendedServerOptionList clone() {
		List copy = new ArrayList();
		for (Object o : options) {
			CustomExtendedOption option = (CustomExtendedOption)o;
			// Each option is copied, so changing a value in the clone leaves this list unchanged.
			copy.add(new CustomExtendedOption(option.getPath(), option.getName(), option.getValue()));
		}
		return new ExtendedServerOptionList(copy);
	}
}
