package core2;

import java.io.IOException;

public class ConsoleCmdExec {
    
	public ConsoleCmdExec (String cmdline) 
	{    	
    	try 
    	{
    		// The path of the class path root, turned into a string, is used as the folder holding
    		// cmdline.
    		String appURL=ConsoleCmdExec.class.getResource("/").toString();
    		// Drops the first six characters, as with the "file:/" prefix of a file URL, leaving a
    		// path like "C:/app/". A non-file URL or a path with spaces will not give a usable
    		// path.
    		appURL=appURL.substring(6);
    		// The leading slash of a Unix path went with the prefix: put it back, as ConsoleCore does.
    		if (ConsoleCore.ConsolePlatform==ConsoleCore.Platform.LINUX) appURL="/"+appURL;
    		// Runs through the Windows command shell ("cmd" on the PATH).
    		String exeLine="cmd /c start "+appURL+cmdline;
    		System.out.println("exeLine:"+exeLine);
    		Runtime.getRuntime().exec (exeLine);
    	} 
        catch ( IOException e ) 
        {// IOException 
        	System.out.println("Error:"+e.getMessage());
        }// end try  
        catch ( Exception e ) 
        {// Exception
        	System.out.println("Error:"+e.getMessage());
        }// end try
    }// end ConsoleCmdExec constructor #################################
    
    //#################################################################
    
    public static void main(String argv[]) 
    {
  	  String cmdline=new String("update.bat");
  	  new ConsoleCmdExec(cmdline);
    }// end main ####################################################################  
    
}// end ConsoleCmdExec ################################################################
