package com.lanronia.common.datasource.explorer.ui.views;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.Activator;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * This class provides string label and images for DB Explorer tree nodes
 */
public class ETDatasourceLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	public static final String COUNT_PATTERN = " ({0})"; //$NON-NLS-1$


	/**
	 * Fetches the image of the given tree node based on the element object
	 * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(final Object aElement) { 
		if(aElement instanceof IETDatasourceNode){
			IETDatasourceNode node = (IETDatasourceNode)aElement;
			return ETDatasourceNodeUtils.getInstance().getNodeImage(node);
		}else{
			return null;
		}
		
	}

	/**
	 * Fetches the string label of the given tree node based on the element object
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(final Object aElement) {
		// The label is the element's toString, so a null element throws here.
		return aElement.toString();
	}
	
	/**
	 * Returns the element's text; when the datasource decorator is enabled, a styled
	 * suffix from the node label or the node's tree count is appended.
	 */

	public StyledString getStyledText(Object aElement) {
		// Without the enabled decorator or a datasource node, the plain toString text is returned.
		StyledString sString = new StyledString(aElement.toString());
		
		// The decorator is only queried for being enabled; the suffix is built here.
		if (Activator.getDefault().getWorkbench().getDecoratorManager().getEnabled("com.lanronia.common.datasource.explorer.datasourceDecorator") &&
				aElement instanceof IETDatasourceNode){
			IETDatasourceNode node = (IETDatasourceNode)aElement;
			String suffix = "";
			StyledString.Styler appliedStyler = StyledString.COUNTER_STYLER;
			String label = node.getLabel();
			String toStringLabel = node.toString();
			int textLength = toStringLabel.length();
			// When the label is longer than toString, the extra tail is shown; for example label
			// "Sales [filtered]" and toString "Sales" append " [filtered]".
			if(textLength > 0 && textLength < label.length()){
				appliedStyler = StyledString.DECORATIONS_STYLER;
				suffix = " " + label.substring(textLength);     	
			}else{
				int cnt = node.getTreeCount();
				// Otherwise a positive tree count is appended, such as " (3)"; zero adds nothing.
				if(cnt > 0){
					suffix = MessageFormat.format(COUNT_PATTERN, cnt);
				}		
			}
			sString.append(suffix, appliedStyler);
		}
		return sString;
	}
}
