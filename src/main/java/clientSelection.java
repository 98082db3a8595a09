/*
 * Shows a small Swing chooser window whose New GUI button opens the new_GUI frame and hides the
 * chooser. The static block runs Java2DWorkarounds.apply before any instance is built, and closing
 * the window ends the process through ClientShutdown. main does not create this chooser: it
 * installs logging, hands off to an installed newer update and exits if there is one, selects
 * Nimbus when installed, applies server overrides from the arguments and opens new_GUI directly.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class clientSelection extends JFrame {

	static {
		Java2DWorkarounds.apply();
	}


	private static final long serialVersionUID = -1019090270392639536L;
	private JTabbedPane selectionPanel;
	private JPanel contentPane;
	private JButton old_GUI;
	private JButton newGuiButton;
	private JPanel selectionTab;

	/**
	 * The frame becomes visible during construction, so callers need not call setVisible
	 * themselves.
	 */
	public clientSelection() {
		initializeComponent();
		LauncherIcon.apply(this);
		this.setVisible(true);
		this.setResizable(false);
	}

	/**
	 * Builds the frame's components and layout.
	 */
	private void initializeComponent() {
		// Default closing is disabled so the window listener alone decides shutdown, routing it
		// through ClientShutdown instead of just disposing the frame.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent we){
				ClientShutdown.exitProcessFromWindow();
			}
		});
		this.selectionPanel = new JTabbedPane();
		this.contentPane = (JPanel) this.getContentPane();
		this.old_GUI = new JButton();
		this.newGuiButton = new JButton();
		this.selectionTab = new JPanel();
		new JTextArea();
		new JButton();
		// 
		// selectionPanel
		// 

		this.selectionPanel.addTab("Selection Tab",this.selectionTab);
		this.selectionPanel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
			}
		});
		//
		// contentPane
		//
		this.contentPane.setLayout(null);
		// With a null layout, each component's position and size come only from the setBounds call
		// in addComponent.
		this.addComponent(this.contentPane, this.selectionPanel, 0, 0, 576, 377);
		// 
		// new_GUI
		// 

		this.newGuiButton.setText("New GUI");
		this.newGuiButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				new_GUI_actionPerformed(e);
			}
		});
		//
		// selectionTab
		//
		this.selectionTab.setLayout(null);
		// Both buttons are 116 by 50 pixels at x 35 and 175, leaving a 24 pixel gap between them.
		this.addComponent(this.selectionTab, this.old_GUI, 35, 15, 116, 50);
		this.addComponent(this.selectionTab, this.newGuiButton, 175, 15, 116, 50);
		//
		// this
		//
		this.setTitle("Client Selection");
		this.setLocation(new Point(0, 0));
		this.setSize(new Dimension(335, 200));
	}

	/**
	 * Places a component at the given bounds inside a container.
	 */
	private void addComponent(Container container, Component c, int x, int y,
			int width, int height) {
		c.setBounds(x, y, width, height);
		container.add(c);
	}

	
	private void new_GUI_actionPerformed(ActionEvent e) {
		// Opens a fresh new_GUI instance through doFrame, then hides this chooser rather than
		// disposing it.
		new new_GUI().doFrame();
		this.setVisible(false);
	}
	


	public static void main(String[] args) {
		ClientDebugLog.installUncaughtHandler();
		ClientDebugLog.startup("clientSelection.main begin");
		// When a newer installed update was launched, this process exits at once and the return
		// keeps the rest of main from running.
		if(ClientAutoUpdater.launchInstalledUpdateIfNewer(args))
		{
			ClientShutdown.exitProcess();
			return;
		}
		JFrame.setDefaultLookAndFeelDecorated(false);
		JDialog.setDefaultLookAndFeelDecorated(false);
		try{
			// The loop keeps scanning after a match; any failure is swallowed and the default look
			// and feel stays in place.
			for(final javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()){
				if( "Nimbus".equals( info.getName() ) )
					javax.swing.UIManager.setLookAndFeel( info.getClassName() );
			}
		}catch( Exception e ){
			/** empty */
		}
		/** init & show GUI */
		new_GUI.applyServerOverride(args);
		// Server overrides were applied just above, before this frame is constructed; main then
		// returns while the Swing event thread keeps the program running.
		new new_GUI().doFrame();


	}
}
