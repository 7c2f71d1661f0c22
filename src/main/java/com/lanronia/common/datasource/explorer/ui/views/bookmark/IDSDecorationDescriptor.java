/*
 * Supplies the list of bookmark entries that the bookmark dialog and its action display.
 */
package com.lanronia.common.datasource.explorer.ui.views.bookmark;

import java.util.List;

public interface IDSDecorationDescriptor {

	public List<IBookmarkContribution> getContributions();
}
