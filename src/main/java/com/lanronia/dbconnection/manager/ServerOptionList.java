package com.lanronia.dbconnection.manager;

import com.lanronia.dbconnection.manager.framework.ServerOptionImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The ordered options of a datasource, looked up by name.
 */
public class ServerOptionList {

	/**
	 * Holds ServerOption entries. The protected constructor keeps the given list itself rather
	 * than a copy.
	 */
	protected final List options;

	public ServerOptionList() {
		this(new ArrayList());
	}

	protected ServerOptionList(List options) {
		this.options = options;
	}

	/** @return the first option with that name, or null */
	public ServerOption getServerOption(String name) {
		for (Object o : options) {
			ServerOption option = (ServerOption)o;
			// Case-sensitive, unlike folder and datasource names.
			if (option.getName().equals(name)) {
				return option;
			}
		}
		return null;
	}

	/** Sets the option's value, adding the option when there is none of that name. */
	public void setCustomOption(String name, Object value) {
		ServerOption option = getServerOption(name);
		if (option != null) {
			// An existing option keeps its position; only new names are appended at the end.
			option.setValue(value);
		} else {
			options.add(new ServerOptionImpl(name, value));
		}
	}

	/** @return a read-only view of the options, in order */
	public Collection asCollection() {
		return Collections.unmodifiableList(options);
	}

	/** @return an iterator over the options that supports remove */
	public Iterator iterator() {
		// Removing through this iterator changes this list itself.
		return options.iterator();
	}

	/** @return a new list holding copies of the options */
	@Override
	public Object clone() {
		ServerOptionList copy = new ServerOptionList();
		for (Object o : options) {
			ServerOption option = (ServerOption)o;
			// New option objects are made, but the values are the same references as in the
			// source.
			copy.options.add(new ServerOptionImpl(option.getName(), option.getValue()));
		}
		return copy;
	}
}
