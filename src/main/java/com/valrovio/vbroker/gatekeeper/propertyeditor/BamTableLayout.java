/*
 * Implements an AWT LayoutManager2 that turns short constraint strings into GridBagConstraints and
 * hands all sizing and placement to a wrapped GridBagLayout. Each string-constrained add goes
 * through setConstraintData. That method updates a shared cursor (m_lastx, m_lasty), so components
 * without explicit coordinates flow left to right and wrap onto new rows. This makes the order of
 * adds decide the cells. A GridBagConstraints object skips both the parser and the cursor. The
 * per-component setters change padding, insets or weights after a component has been added.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * A table layout built on a <code>GridBagLayout</code>. Components are added
 * with a constraint string (case insensitive):
 * <ul>
 * <li><code>L</code>, <code>C</code>, <code>R</code> - horizontal alignment</li>
 * <li><code>T</code>, <code>M</code>, <code>B</code> - vertical alignment</li>
 * <li><code>H</code>, <code>V</code> - horizontal / vertical fill</li>
 * <li><code>X</code>, <code>Y</code> - each one adds 1 to the x / y weight</li>
 * <li>digits before a comma - start column and optional end column</li>
 * <li>digits after a comma - start row and optional end row</li>
 * </ul>
 * Without a column the component goes into the column after the previous one;
 * a column at or before the previous one starts a new row.
 * A <code>GridBagConstraints</code> object may be given instead of a string.
 */
public final class BamTableLayout
	implements LayoutManager2
{
	/**
	 * The same Insets object is assigned to every string-placed component; the no-argument
	 * constructor uses 2, 5, 2, 5.
	 */
	protected Insets m_insets;

	protected GridBagLayout m_layout;
	/**
	 * Column and row of the last cell taken by a string-constrained add; m_lasty starts at 0 by
	 * default.
	 */
	protected int m_lastx, m_lasty;

	public BamTableLayout() {
		this(new Insets(2, 5, 2, 5));
	}

	public BamTableLayout(Insets i) {
		m_layout = new GridBagLayout();
		// Starting at -1 puts the first auto-placed component in column 0 without a row wrap,
		// because 0 is greater than -1.
		m_lastx = -1;
		m_insets = i;
	}

	/**
	 * Expects upper-case input and silently skips any character it does not recognise. With no
	 * column given, the component goes one column past the cursor.
	 */
	protected synchronized void setConstraintData(GridBagConstraints c, String cstr) {
		int x, y, retx, rety, xweight, yweight;
		// -1 marks a coordinate that the string did not supply.
		x = y = retx = rety = -1;
		xweight = yweight = 0;
		int len = cstr.length();
		boolean bCol = true;
		boolean hfill = false;
		boolean vfill = false;
		// 0, 1 and 2 mean left/top, centre and right/bottom, so the default anchor is CENTER.
		int xalign = 1;
		int yalign = 1;
		for (int i = 0; i < len; i++) {
			char chr = cstr.charAt(i);
			if (chr == 'L') {
				xalign = 0;
			}
			else if (chr == 'C') {
				xalign = 1;
			}
			else if (chr == 'R') {
				xalign = 2;
			}
			else if (chr == 'T') {
				yalign = 0;
			}
			else if (chr == 'M') {
				yalign = 1;
			}
			else if (chr == 'B') {
				yalign = 2;
			}
			else if (chr == 'H') {
				hfill = true;
			}
			else if (chr == 'V') {
				vfill = true;
			}
			else if (chr == 'X') {
				xweight++;
			}
			else if (chr == 'Y') {
				yweight++;
			}
			else if (chr == ',') {
				bCol = false;
			}
			else {
				// Each digit is read on its own, so "12" means start column 1 and end column 2,
				// not twelve. Coordinates range from 0 to 9, and a third digit replaces the end
				// value.
				int v = Character.digit(chr, 10);
				if (v != -1) {
					if (bCol) {
						if (x == -1) {
							x = v;
						}
						else {
							retx = v;
						}
					}
					else {
						if (y == -1) {
							y = v;
						}
						else {
							rety = v;
						}
					}
				}
			}
		}
		int placement = GridBagConstraints.CENTER;
		if ((xalign == 0) && (yalign == 0)) {
			placement = GridBagConstraints.NORTHWEST;
		}
		if ((xalign == 0) && (yalign == 1)) {
			placement = GridBagConstraints.WEST;
		}
		if ((xalign == 0) && (yalign == 2)) {
			placement = GridBagConstraints.SOUTHWEST;
		}
		if ((xalign == 1) && (yalign == 0)) {
			placement = GridBagConstraints.NORTH;
		}
		if ((xalign == 1) && (yalign == 1)) {
			placement = GridBagConstraints.CENTER;
		}
		if ((xalign == 1) && (yalign == 2)) {
			placement = GridBagConstraints.SOUTH;
		}
		if ((xalign == 2) && (yalign == 0)) {
			placement = GridBagConstraints.NORTHEAST;
		}
		if ((xalign == 2) && (yalign == 1)) {
			placement = GridBagConstraints.EAST;
		}
		if ((xalign == 2) && (yalign == 2)) {
			placement = GridBagConstraints.SOUTHEAST;
		}
		int fill = GridBagConstraints.NONE;
		if (hfill) {
			fill = GridBagConstraints.HORIZONTAL;
		}
		if (vfill) {
			fill = GridBagConstraints.VERTICAL;
		}
		if (hfill && vfill) {
			fill = GridBagConstraints.BOTH;
		}
		// Example: after a component in column 2 on row 0, "L" gives column 3 on row 0, while "0"
		// gives column 0 and, since 0 <= 2, gridy 1.
		int col = (x == -1) ? m_lastx + 1 : x;
		int row = (y == -1) ? m_lasty : y;
		c.gridx = col;
		c.gridy = (col <= m_lastx) ? row + 1 : row;
		c.anchor = placement;
		c.insets = this.m_insets;
		// The span is end minus start plus one, so "13" gives gridwidth 3.
		c.gridwidth = (retx == -1) ? 1 : ((retx - x) + 1);
		c.gridheight = (rety == -1) ? 1 : ((rety - y) + 1);
		c.fill = fill;
		// The cursor moves to the end of the span, so the next auto-placed component lands after
		// the spanned cells.
		if (retx != -1) {
			col = retx;
		}
		if (rety != -1) {
			row = rety;
		}
		// going back to an earlier column moves on to the next row
		if (col <= m_lastx) {
			row++;
		}
	    // Each X or Y adds one, so "XXH" gives weightx 2 with horizontal fill.
	    c.weightx = xweight;
		c.weighty = yweight;
		m_lastx = col;
		m_lasty = row;
	}
		/**
		 * Reads the component's constraints from the wrapped layout, changes them, then stores
		 * them back, because the layout keeps its own copy.
		 */
		public synchronized void setInternalPadding(Component comp,int x, int y) {
			GridBagConstraints c = this.m_layout.getConstraints(comp);
			c.ipadx = x;
			c.ipady = y;
			this.m_layout.setConstraints(comp, c);
		}
		public synchronized void setInsets(Component comp,Insets i) {
			GridBagConstraints c = this.m_layout.getConstraints(comp);
			c.insets = i;
			this.m_layout.setConstraints(comp, c);
		}
				
	public synchronized void setWeight(Component comp,int x, int y) {
		GridBagConstraints c = this.m_layout.getConstraints(comp);
		c.weightx = x;
		c.weighty = y;
		this.m_layout.setConstraints(comp, c);
	}

	/**
	 * Any type other than String, null or GridBagConstraints is ignored, and the component gets no
	 * constraints here.
	 */
	public void addLayoutComponent(Component comp,Object obj) {
		if ((obj == null) || (obj instanceof String))
			this.addLayoutComponent((String)obj, comp);
		else if (obj instanceof GridBagConstraints)
			this.m_layout.addLayoutComponent(comp, obj);
	}

	public Dimension maximumLayoutSize(Container target) {
		return this.m_layout.maximumLayoutSize(target);
	}

	public float getLayoutAlignmentX(Container target) {
		return this.m_layout.getLayoutAlignmentX(target);
	}

	public float getLayoutAlignmentY(Container target) {
		return this.m_layout.getLayoutAlignmentY(target);
	}

	public void invalidateLayout(Container target) {
		this.m_layout.invalidateLayout(target);
	}

	public synchronized void addLayoutComponent(String name, Component comp) {
			// A null constraint acts like an empty string: centred, no fill, placed in the next
			// column of the current row.
			if (name == null) {
				name = "";
			}
			GridBagConstraints gbc = new GridBagConstraints();
			// Upper-casing the string makes the constraint letters case-insensitive.
			setConstraintData(gbc, name.toUpperCase());
			this.m_layout.addLayoutComponent(comp, gbc);
	}

	/**
	 * Removing a component does not move the placement cursor back.
	 */
	public void removeLayoutComponent(Component comp) {
		this.m_layout.removeLayoutComponent(comp);
	}

	public Dimension preferredLayoutSize(Container target) {
		return this.m_layout.preferredLayoutSize(target);
	}

	public Dimension minimumLayoutSize(Container target) {
		return this.m_layout.minimumLayoutSize(target);
	}

	public void layoutContainer(Container target) {
		this.m_layout.layoutContainer(target);
	}
}
