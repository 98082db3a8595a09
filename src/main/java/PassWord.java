/*
 * Saves the logged-in username and password to a per-account file in the cache directory's
 * Accounts folder, after first showing both in a dialog.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

public class PassWord {

    public static String UserName = "";
 	public static String PassWord = "";



 	/**
 	 * Writes nothing when there is no cache directory, and any I/O failure is swallowed.
 	 */
 	public static void Saving() {
		String name = myUsername();
		String pass = myPassword();
		BufferedWriter bw;
		FileWriter fw;
		
			File file = null;
			try
			{
				String dir = cachedir.findcachedir();
				if(dir == null) {
                                return;
				}
				File fileDir = new File(dir, "Accounts");
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				file = new File(fileDir, ViewState.loginUsername + ".dat ");
				String basePath = fileDir.getCanonicalPath() + File.separator;
				// Canonical paths resolve any '..' in the username; if the file would end up
				// outside Accounts, nothing is written.
				if (!file.getCanonicalPath().startsWith(basePath)) {
					return;
				}
				
		
	        fw = new FileWriter(file);
	        // Read and write access is first removed for everyone, then granted back to the owner
	        // only.
	        file.setReadable(false, false);
	        file.setReadable(true, true);
	        file.setWritable(false, false);
	        file.setWritable(true, true);
	        bw = new BufferedWriter(fw);
	        JOptionPane.showMessageDialog(null, "Username: "+name+"\r\nPassword: "+pass+"","Character Information",JOptionPane.INFORMATION_MESSAGE);
	        // Each label is exactly 11 characters, matching the length passed to write.
	        bw.write("Username = ",0,11);
	        bw.write(ViewState.loginUsername,0,ViewState.loginUsername.length());
	        bw.newLine();
	        bw.write("Password = ",0,11);
	        bw.write(PasswordHolder.loginPassword,0,PasswordHolder.loginPassword.length());
	        bw.newLine();
	        bw.close();
			}
			
	        catch(IOException e) {
	        } 
	    }


    private static String myUsername() {
    	return ViewState.loginUsername;
    }

    private static String myPassword() {
    	return PasswordHolder.loginPassword;
    }




}
