/*
 * Shows a small, fixed-size, always-on-top Swing window with a label and a progress bar for a
 * cache download. Callers set the bar or step it up or down by one. The label text includes the
 * bar value read at the moment refreshLabel runs, so it changes only when refreshLabel is called
 * again. Closing the window uses JFrame's exit-on-close mode.
 */
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class DownloaderGUI {

	private JProgressBar progressBar = new JProgressBar();
	private JFrame frame = new JFrame("Cache downloader");
	private JLabel label = new JLabel();

	public void setProgress(int progress) {
		this.progressBar.setValue(progress);
	}

	public void exitGUI() {
		this.frame.setVisible(true);
		this.frame.dispose();
	}

	public void increaseProgress() {
		int current = this.progressBar.getValue();
		this.progressBar.setValue(current + 1);
	}

	public void decreaseProgress() {
		int current = this.progressBar.getValue();
		this.progressBar.setValue(current - 1);
	}

	public void setFrameTitle(String title) {
		this.frame.setTitle(title);
	}

	public void refreshLabel(String text) {
		// The percentage shown is the bar's current value, so refreshLabel must be called after a
		// progress change for the label to show it.
		this.label.setText("" + text + ": " + this.progressBar.getValue() + "%");
	}

	public DownloaderGUI() {
		this.frame.setSize(250, 80);
		this.frame.setAlwaysOnTop(true);
		this.frame.setResizable(false);
		this.frame.setDefaultCloseOperation(3);
		JPanel panel = new JPanel();
		panel.add(this.label);
		panel.add(this.progressBar);
		this.refreshLabel("Downloading Cache");
		this.frame.add(panel);
		this.frame.setVisible(true);
	}
}
