/*
 * Builds and runs a non-modal Swing dialog that assigns an action to each of F1 to F12, styled
 * dark brown and gold through custom-painted combo boxes, buttons and borders. open edits a copy
 * of FKeybinds.active() through twelve combo boxes. Save writes each selection back into that copy
 * and hands it to FKeybinds.saveActive, while Cancel or the window's close control discard it. The
 * static openDialog field keeps at most one settings dialog on screen; close and the window
 * listener clear it. openAsync defers open to the event dispatch thread through invokeLater.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

final class FKeybindSettingsDialog {
	/**
	 * The settings dialog now on screen, or null. open raises it instead of building a second one,
	 * and clearOpenDialog resets it only when the closing dialog is this same instance.
	 */
	private static JDialog openDialog;

	/**
	 * Palette used by every painted component below; PANEL_DARK serves as the fill for popups,
	 * list rows, the arrow button and a pressed button.
	 */
	private static final Color BACKGROUND = new Color(44, 35, 22);

	private static final Color PANEL = new Color(66, 55, 37);

	private static final Color PANEL_DARK = new Color(31, 26, 18);

	private static final Color FIELD_TOP = new Color(76, 62, 42);

	private static final Color FIELD_BOTTOM = new Color(45, 36, 24);

	private static final Color GOLD = new Color(240, 190, 65);

	private static final Color TEXT = new Color(245, 232, 190);

	private static final Color BUTTON = new Color(108, 91, 59);

	private static final Color BUTTON_DARK = new Color(70, 58, 39);

	private static final Color BUTTON_HOVER = new Color(128, 106, 66);

	private FKeybindSettingsDialog() {
	}

	/**
	 * Returns at once; the parent is captured and used only when the queued runnable runs on the
	 * event dispatch thread.
	 */
	static void openAsync(Component parent) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				open(parent);
			}
		});
	}

	static void open(final Component parent) {
		// A displayable, visible dialog is brought forward and reused; a hidden or already
		// disposed one is disposed again and replaced by a fresh dialog.
		if (openDialog != null) {
			if (openDialog.isDisplayable() && openDialog.isVisible()) {
				openDialog.toFront();
				openDialog.requestFocus();
				return;
			}
			openDialog.dispose();
			openDialog = null;
		}
		// The new dialog is owned by the parent's window when that window is a Frame or a Dialog;
		// with no parent, or another window type, it is created with a null Frame owner.
		Window ownerWindow = parent != null ? SwingUtilities.getWindowAncestor(parent) : null;
		final Component focusTarget = parent;
		final JDialog dialog = ownerWindow instanceof Frame ? new JDialog((Frame) ownerWindow, "F-Key Setup", false)
				: ownerWindow instanceof Dialog ? new JDialog((Dialog) ownerWindow, "F-Key Setup", false)
						: new JDialog((Frame) null, "F-Key Setup", false);
		openDialog = dialog;
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Covers the window's own close control, which does not go through close. DISPOSE_ON_CLOSE
		// makes windowClosed fire after disposal, and it also fires when close disposes, so
		// clearOpenDialog may run twice, which its identity check makes harmless.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent event) {
				clearOpenDialog(dialog);
			}
		});
		// Edits go to this copy, so nothing reaches the active binds until Save; Cancel simply
		// drops it.
		final FKeybinds working = FKeybinds.active().copy();
		// Indexed by F-key number 1 to 12, so slot 0 stays empty. The mouse listeners and the
		// Reset and Save buttons read the combos through this array after the loop has filled it.
		final JComboBox[] combos = new JComboBox[13];
		JPanel root = new JPanel(new BorderLayout(0, 10));
		root.setBackground(BACKGROUND);
		root.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(133, 103, 47), 2),
				BorderFactory.createEmptyBorder(12, 14, 12, 14)));
		JLabel title = new JLabel("F-Key Setup");
		title.setForeground(GOLD);
		title.setFont(new Font("Serif", Font.BOLD, 20));
		title.setHorizontalAlignment(SwingConstants.CENTER);
		root.add(title, BorderLayout.NORTH);
		JPanel grid = new JPanel(new GridBagLayout());
		grid.setBackground(PANEL);
		grid.setBorder(panelBorder());
		root.add(grid, BorderLayout.CENTER);
		// One constraints object is reused for every cell, so each add must set gridx, weightx and
		// fill again first; only the Action column takes extra width.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(3, 5, 3, 5);
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		addHeader(grid, gbc, "F-Key", 0);
		addHeader(grid, gbc, "Action", 1);
		addHeader(grid, gbc, "Default", 2);
		gbc.gridy++;
		for (int i = 1; i <= 12; i++) {
			// Copied into a final local so the anonymous listener below captures this row's
			// number.
			final int keyNumber = i;
			JLabel key = new JLabel("F" + i);
			key.setForeground(GOLD);
			key.setFont(new Font("Dialog", Font.BOLD, 12));
			gbc.gridx = 0;
			gbc.weightx = 0;
			gbc.fill = GridBagConstraints.NONE;
			grid.add(key, gbc);
			// Preselects the working action; actionForFunctionKey falls back to the key's default
			// when the slot is null.
			final JComboBox combo = createActionCombo(working.actionForFunctionKey(i));
			combos[i] = combo;
			gbc.gridx = 1;
			gbc.weightx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			grid.add(combo, gbc);
			JLabel def = new JLabel(FKeybinds.defaultActionForFunctionKey(i).displayName());
			def.setForeground(TEXT);
			def.setFont(new Font("Dialog", Font.PLAIN, 12));
			gbc.gridx = 2;
			gbc.weightx = 0;
			gbc.fill = GridBagConstraints.NONE;
			grid.add(def, gbc);
			// One listener is shared by the row's three components, so a right-click anywhere on
			// the row opens the popup for that key. Both press and release are forwarded because
			// the event that reports isPopupTrigger differs by platform.
			MouseAdapter mouse = new MouseAdapter() {
				public void mousePressed(MouseEvent event) {
					showPopup(event, keyNumber, combos[keyNumber]);
				}

				public void mouseReleased(MouseEvent event) {
					showPopup(event, keyNumber, combos[keyNumber]);
				}
			};
			key.addMouseListener(mouse);
			combo.addMouseListener(mouse);
			def.addMouseListener(mouse);
			gbc.gridy++;
		}
		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
		bottom.setBackground(BACKGROUND);
		JButton cancel = createButton("Cancel");
		JButton reset = createButton("Reset to Default");
		JButton save = createButton("Save");
		bottom.add(cancel);
		bottom.add(reset);
		bottom.add(save);
		root.add(bottom, BorderLayout.SOUTH);
		// Reset changes only the on-screen selections, and only after the modal confirmation
		// returns true; the working copy and the saved file stay untouched until Save.
		reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (confirmReset(dialog)) {
					FKeybinds defaults = FKeybinds.defaults();
					for (int i = 1; i <= 12; i++) {
						combos[i].setSelectedItem(defaults.actionForFunctionKey(i));
					}
				}
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				close(dialog, focusTarget);
			}
		});
		// Copies each selection into the working copy, where setActionForFunctionKey turns null or
		// non-selectable items into the key's default, then persists it. saveActive stores its own
		// copy, so this working object is not shared with the active binds afterwards.
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				for (int i = 1; i <= 12; i++) {
					working.setActionForFunctionKey(i, (FKeybindAction) combos[i].getSelectedItem());
				}
				FKeybinds.saveActive(working);
				close(dialog, focusTarget);
			}
		});
		// pack runs after every row is added, so the fixed-size window fits all of its content.
		// setVisible returns immediately because the dialog is non-modal.
		dialog.setContentPane(root);
		dialog.setResizable(false);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	private static void addHeader(JPanel grid, GridBagConstraints gbc, String text, int x) {
		JLabel label = new JLabel(text);
		label.setForeground(GOLD);
		label.setFont(new Font("Dialog", Font.BOLD, 12));
		gbc.gridx = x;
		// Column 1 gets weight 1 and horizontal fill to match the combo boxes beneath it; columns
		// 0 and 2 keep their natural width.
		gbc.weightx = x == 1 ? 1 : 0;
		gbc.fill = x == 1 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
		grid.add(label, gbc);
	}

	/**
	 * Only the event the platform marks as a popup trigger gets past the first check. Both menu
	 * items set the row's combo to FKeybinds.defaultActionForFunctionKey, which changes only the
	 * on-screen selection until Save.
	 */
	private static void showPopup(MouseEvent event, final int keyNumber, final JComboBox combo) {
		if (event == null || !event.isPopupTrigger()) {
			return;
		}
		JPopupMenu menu = new JPopupMenu();
		menu.setBackground(PANEL_DARK);
		menu.setBorder(BorderFactory.createLineBorder(new Color(117, 92, 48), 1));
		JMenuItem restore = menuItem("Restore F" + keyNumber + " Default");
		restore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				combo.setSelectedItem(FKeybinds.defaultActionForFunctionKey(keyNumber));
			}
		});
		menu.add(restore);
		JMenuItem delete = menuItem("Delete Custom Bind (Use Default)");
		delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				combo.setSelectedItem(FKeybinds.defaultActionForFunctionKey(keyNumber));
			}
		});
		menu.add(delete);
		// Shown at the click point, relative to whichever row component received the event.
		menu.show((Component) event.getSource(), event.getX(), event.getY());
	}

	private static JMenuItem menuItem(String text) {
		JMenuItem item = new JMenuItem(text);
		item.setOpaque(true);
		item.setBackground(PANEL_DARK);
		item.setForeground(TEXT);
		item.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		return item;
	}

	/**
	 * Shows a modal confirmation and returns true only if Reset was clicked. Because the dialog is
	 * modal, setVisible blocks until a button disposes it or the window is closed, and only then
	 * is the result read, so closing it any other way leaves false.
	 */
	private static boolean confirmReset(Component parent) {
		// A one-element array gives the anonymous Reset listener a final holder it can write the
		// answer into.
		final boolean accepted[] = { false };
		Window ownerWindow = parent != null ? SwingUtilities.getWindowAncestor(parent) : null;
		final JDialog dialog = ownerWindow instanceof Frame
				? new JDialog((Frame) ownerWindow, "Reset F-Key Binds", true)
				: ownerWindow instanceof Dialog ? new JDialog((Dialog) ownerWindow, "Reset F-Key Binds", true)
						: new JDialog((Frame) null, "Reset F-Key Binds", true);
		JPanel root = new JPanel(new BorderLayout(0, 10));
		root.setBackground(BACKGROUND);
		root.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(133, 103, 47), 2),
				BorderFactory.createEmptyBorder(12, 14, 12, 14)));
		JLabel question = new JLabel("Reset all F-key binds to default?");
		question.setForeground(GOLD);
		question.setFont(new Font("Dialog", Font.BOLD, 14));
		root.add(question, BorderLayout.NORTH);
		JLabel detail = new JLabel(
				"<html>This will reset F1-F12 back to the clean default setup.<br>It will not save until you click Save.</html>");
		detail.setForeground(TEXT);
		detail.setFont(new Font("Dialog", Font.PLAIN, 12));
		root.add(detail, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
		buttons.setBackground(BACKGROUND);
		JButton cancel = createButton("Cancel");
		JButton ok = createButton("Reset");
		buttons.add(cancel);
		buttons.add(ok);
		root.add(buttons, BorderLayout.SOUTH);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dialog.dispose();
			}
		});
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				accepted[0] = true;
				dialog.dispose();
			}
		});
		dialog.setContentPane(root);
		dialog.setResizable(false);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		return accepted[0];
	}

	/**
	 * Disposes the dialog and clears the single-dialog reference. Focus is then requested on the
	 * parent in a later event-queue pass rather than during disposal. A null focus target skips
	 * that step.
	 */
	private static void close(final JDialog dialog, final Component focusTarget) {
		dialog.dispose();
		clearOpenDialog(dialog);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (focusTarget != null) {
					focusTarget.requestFocus();
				}
			}
		});
	}

	/**
	 * The identity check stops a late close event from an older dialog from clearing the reference
	 * to a newer one.
	 */
	private static void clearOpenDialog(JDialog dialog) {
		if (openDialog == dialog) {
			openDialog = null;
		}
	}

	private static Border panelBorder() {
		return BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(117, 92, 48), 1),
				BorderFactory.createEmptyBorder(8, 8, 8, 8));
	}

	/**
	 * Builds a combo listing FKeybindAction.selectableValues() with initial preselected, then
	 * applies the dark renderer, the UI and a rounded outline. The row count equals the number of
	 * selectable actions, so the drop-down shows every action without scrolling.
	 */
	static JComboBox createActionCombo(FKeybindAction initial) {
		JComboBox combo = new DarkComboBox();
		combo.setSelectedItem(initial);
		combo.setRenderer(new DarkComboRenderer());
		combo.setUI(new DarkComboBoxUI());
		combo.setBackground(PANEL_DARK);
		combo.setForeground(TEXT);
		combo.setFocusable(false);
		combo.setOpaque(true);
		combo.setMaximumRowCount(FKeybindAction.selectableValues().length);
		combo.setPreferredSize(new Dimension(220, 26));
		combo.setFont(new Font("Dialog", Font.PLAIN, 12));
		styleComponent(combo);
		return combo;
	}

	/**
	 * Swaps in BasicButtonUI and turns off content-area filling, so the UI delegate paints no fill
	 * of its own and DarkButton paints the rounded background. The border pairs a rounded outline
	 * with 5 by 12 pixel padding.
	 */
	static JButton createButton(String text) {
		JButton button = new DarkButton(text);
		button.setUI(new BasicButtonUI());
		button.setBackground(BUTTON);
		button.setForeground(TEXT);
		button.setFocusPainted(false);
		button.setContentAreaFilled(false);
		button.setOpaque(true);
		button.setBorder(BorderFactory.createCompoundBorder(
				new RoundedBorder(new Color(168, 132, 58), 7),
				BorderFactory.createEmptyBorder(5, 12, 5, 12)));
		return button;
	}

	private static void styleComponent(JComponent component) {
		component.setBorder(new RoundedBorder(new Color(117, 92, 48), 6));
		component.setOpaque(true);
	}

	private static final class DarkComboBox extends JComboBox {
		DarkComboBox() {
			super(FKeybindAction.selectableValues());
		}

		/**
		 * Paints the closed combo itself: a rounded, vertical gradient and the selected item's
		 * toString. super.paintComponent is not called, so the UI delegate does not paint the
		 * value area; the arrow button is a child and paints itself. With height 26, font height
		 * 15 and ascent 12, the baseline is (26 - 15) / 2 + 12 = 17, which centres the text.
		 */
		protected void paintComponent(Graphics g) {
			// Painting happens on a copy of the Graphics, disposed at the end, so the hint and
			// paint do not carry into later drawing.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int width = getWidth();
			int height = getHeight();
			g2.setPaint(new GradientPaint(0, 0, FIELD_TOP, 0, height, FIELD_BOTTOM));
			g2.fillRoundRect(0, 0, width - 1, height - 1, 6, 6);
			Object selected = getSelectedItem();
			String text = selected != null ? selected.toString() : "";
			g2.setFont(getFont());
			g2.setColor(TEXT);
			g2.drawString(text, 9, (height - g2.getFontMetrics().getHeight()) / 2 + g2.getFontMetrics().getAscent());
			g2.dispose();
		}
	}

	/**
	 * Supplies a down-pointing arrow button in the palette colours with no border, in place of the
	 * look-and-feel arrow.
	 */
	private static final class DarkComboBoxUI extends BasicComboBoxUI {
		protected JButton createArrowButton() {
			JButton button = new BasicArrowButton(SwingConstants.SOUTH, PANEL_DARK, BUTTON_HOVER,
					TEXT, BUTTON_DARK);
			button.setOpaque(true);
			button.setContentAreaFilled(false);
			button.setBorder(BorderFactory.createEmptyBorder());
			return button;
		}
	}

	/**
	 * Colours each popup row by its selection state. It also sets the list's own colours on every
	 * call, so the list background matches in areas where no row is drawn.
	 */
	private static final class DarkComboRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
				boolean focused) {
			Component result = super.getListCellRendererComponent(list, value, index, selected, focused);
			result.setBackground(selected ? BUTTON_HOVER : PANEL_DARK);
			result.setForeground(selected ? Color.WHITE : TEXT);
			result.setFont(new Font("Dialog", Font.PLAIN, 12));
			if (result instanceof JLabel) {
				((JLabel) result).setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
				((JLabel) result).setOpaque(true);
			}
			list.setBackground(PANEL_DARK);
			list.setForeground(TEXT);
			return result;
		}
	}

	private static final class DarkButton extends JButton {
		DarkButton(String text) {
			super(text);
		}

		/**
		 * Fills a rounded rectangle in a colour chosen by button state, checked in the order
		 * disabled, pressed, rollover, normal. super.paintComponent then draws the label on top,
		 * which is why the fill must come first.
		 */
		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (!isEnabled()) {
				g2.setColor(BUTTON_DARK);
			} else if (getModel().isPressed()) {
				g2.setColor(PANEL_DARK);
			} else if (getModel().isRollover()) {
				g2.setColor(BUTTON_HOVER);
			} else {
				g2.setColor(BUTTON);
			}
			g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 7, 7);
			g2.dispose();
			super.paintComponent(g);
		}
	}

	/**
	 * Draws a one-pixel antialiased rounded outline, using arc for both corner width and height.
	 * No insets method is overridden, so AbstractBorder's zero insets apply and the outline takes
	 * no space; padding comes from the empty border it is combined with.
	 */
	private static final class RoundedBorder extends AbstractBorder {
		private final Color color;

		private final int arc;

		RoundedBorder(Color color, int arc) {
			this.color = color;
			this.arc = arc;
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(color);
			g2.drawRoundRect(x, y, width - 1, height - 1, arc, arc);
			g2.dispose();
		}
	}
}
