// A small stand-in for Nebula's TableCombo, written for this project from its callers.
package org.eclipse.nebula.widgets.tablecombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * A read-only combo whose drop-down is a {@link Table}, so rows can carry images. The caller fills
 * {@link #getTable()} with {@link TableItem}s; the selected row's text and image are shown in the
 * combo. Choosing a row in the drop-down sends {@link SWT#Selection}; {@link #select(int)} does not.
 */
public class TableCombo extends Composite {

    private static final int VISIBLE_ROWS = 10;

    private final CLabel label;
    private final Button arrow;
    private final Shell popup;
    private final Table table;
    private int selection = -1;
    /** Installed while the popup is open: hides it on a click outside it and the combo. */
    private final Listener outsideClick = this::onOutsideClick;

    /**
     * @param parent the parent composite
     * @param style SWT.BORDER is honoured; the combo is always read-only
     */
    public TableCombo(Composite parent, int style) {
        // Every style bit but SWT.BORDER is dropped, so the combo is always read-only; Nebula's
        // TableCombo keeps its style and shows an editable text field unless SWT.READ_ONLY is
        // given.
        super(parent, style & SWT.BORDER);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        setLayout(layout);

        label = new CLabel(this, SWT.NONE);
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        label.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        arrow = new Button(this, SWT.ARROW | SWT.DOWN);
        arrow.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));

        popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
        popup.setLayout(new FillLayout());
        table = new Table(popup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);

        label.addListener(SWT.MouseDown, e -> toggleDropDown());
        arrow.addListener(SWT.Selection, e -> toggleDropDown());
        arrow.addListener(SWT.KeyDown, e -> {
            if (e.keyCode == SWT.ARROW_DOWN && (e.stateMask & SWT.ALT) != 0) {
                showDropDown();
            } else if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP) {
                int next = getSelectionIndex() + (e.keyCode == SWT.ARROW_DOWN ? 1 : -1);
                if (next >= 0 && next < table.getItemCount()) {
                    choose(next);
                }
            }
        });
        table.addListener(SWT.MouseUp, e -> {
            // The cursor location is used because GTK can report odd event coordinates in popups.
            TableItem item = table.getItem(table.toControl(getDisplay().getCursorLocation()));
            if (item != null && e.button == 1) {
                choose(table.indexOf(item));
            }
        });
        table.addListener(SWT.DefaultSelection, e -> {
            if (table.getSelectionIndex() >= 0) {
                choose(table.getSelectionIndex());
            }
        });
        // Escape (shell traversal) and window-manager closes only hide the popup.
        popup.addListener(SWT.Close, e -> {
            e.doit = false;
            hideDropDown();
        });
        // Clicking elsewhere hides the popup; a click on the combo itself is left to its toggle.
        popup.addListener(SWT.Deactivate, e -> getDisplay().asyncExec(() -> {
            if (isDisposed() || popup.isDisposed()) {
                return;
            }
            Control under = getDisplay().getCursorControl();
            if (under != arrow && under != label) {
                hideDropDown();
            }
        }));
        addListener(SWT.Dispose, e -> {
            getDisplay().removeFilter(SWT.MouseDown, outsideClick);
            popup.dispose();
        });
    }

    /** @return the table shown in the drop-down; callers add, remove and read its items */
    public Table getTable() {
        checkWidget();
        return table;
    }

    /** Selects the row at {@code index} without notifying listeners; out-of-range indices are ignored. */
    public void select(int index) {
        checkWidget();
        if (index >= 0 && index < table.getItemCount()) {
            selection = index;
            TableItem item = table.getItem(index);
            label.setText(item.getText());
            label.setImage(item.getImage());
            layout(true);
        }
    }

    /** @return the index of the selected row, or -1 if none */
    public int getSelectionIndex() {
        checkWidget();
        return selection < table.getItemCount() ? selection : -1;
    }

    /** Adds a listener told (widgetSelected) when the user chooses a row. */
    public void addSelectionListener(SelectionListener listener) {
        checkWidget();
        if (listener == null) {
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        }
        // Only widgetSelected is wired; Nebula's TableCombo also registers the listener for
        // SWT.DefaultSelection.
        addListener(SWT.Selection, e -> listener.widgetSelected(new SelectionEvent(e)));
    }

    private void choose(int index) {
        hideDropDown();
        select(index);
        notifyListeners(SWT.Selection, new Event());
    }

    private void onOutsideClick(Event e) {
        if (e.widget instanceof Control && ((Control) e.widget).getShell() != popup
                && e.widget != arrow && e.widget != label) {
            hideDropDown();
        }
    }

    private void toggleDropDown() {
        if (popup.isVisible()) {
            hideDropDown();
        } else {
            showDropDown();
        }
    }

    private void showDropDown() {
        if (popup.isVisible() || table.getItemCount() == 0 || !isEnabled()) {
            return;
        }
        int rows = Math.min(table.getItemCount(), VISIBLE_ROWS);
        int height = table.getItemHeight() * rows + 2 * table.getBorderWidth();
        Point size = getSize();
        Point below = toDisplay(0, size.y);
        Rectangle screen = getMonitor().getClientArea();
        int y = below.y + height <= screen.y + screen.height ? below.y : below.y - size.y - height;
        popup.setBounds(below.x, y, Math.max(size.x, 100), height);
        int current = getSelectionIndex();
        if (current >= 0) {
            table.setSelection(current);
        } else {
            table.deselectAll();
        }
        popup.setVisible(true);
        getDisplay().addFilter(SWT.MouseDown, outsideClick);
        popup.setActive();
        table.setFocus();
    }

    private void hideDropDown() {
        getDisplay().removeFilter(SWT.MouseDown, outsideClick);
        if (!popup.isDisposed() && popup.isVisible()) {
            popup.setVisible(false);
            if (!arrow.isDisposed()) {
                arrow.setFocus();
            }
        }
    }
}
