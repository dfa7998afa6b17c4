/*
 * Runs one HTTP GET on a background thread by appending msg to a base address. It passes the whole
 * reply as text to lock_gprs.proccessMsg, or calls errorScreen when the request fails. A static
 * flag gates both the thread start and the run loop, so while it is set, start on any instance
 * does nothing. Success and failure both clear the flag, which ends the loop.
 */
package okul;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

class connect implements Runnable {

    private lock_gprs MIDLET;
    private String msg;
    
    private String BaseUrl="http://lock.example/u2.aspx?KEY=U&ID=";
    private HttpConnection connection;
    private InputStream iStream;
    private String responseMsg="";

    /**
     * Static, so it is shared by every instance.
     */
    private static boolean isThreadContinue;

    public connect(lock_gprs midlet, String msg) {
	MIDLET=midlet;
	this.msg=msg;
	start();
    }
    
    private void openConnection() throws Exception {
	try {
	    connection = (HttpConnection) Connector.open(BaseUrl+msg);
	    connection.setRequestMethod(HttpConnection.GET);
	    iStream = connection.openInputStream();
	    
	    // Reads one byte at a time until -1 and decodes the buffer with the platform's default
	    // encoding.
	    ByteArrayOutputStream bytesOS=new ByteArrayOutputStream();
	    int ch;   
	    
	    while((ch=iStream.read())!=-1) {
		bytesOS.write(ch);
	    }
	    
	    responseMsg=new String(bytesOS.toByteArray());    
	    
	    bytesOS.close();  
	    
	    // The reply is handed on before the finally block closes the stream and connection.
	    proccessMsg();
	    
	    System.out.println("msg: "+responseMsg);
	}
	catch (IOException ioErr) {
	    System.out.println(ioErr.toString());
	    // Rethrown as a plain Exception, which run catches before calling errorScreen.
	    throw new Exception(ioErr.toString());
	} 
	finally {  
	    try{
		if(iStream!=null){
		    iStream.close();
		}
		if(connection != null){
		    connection.close();
		}
	    }  
	    catch (IOException ioErr){
		throw new Exception(ioErr.toString());
	    }
	}    
    }
    

    private void proccessMsg() {
	MIDLET.proccessMsg(responseMsg);
	stop();
    }

    public void start() {
	// Create a new thread with this class. 
	if (!isThreadContinue) {
	    isThreadContinue=true;	    
	    new Thread(this).start();
	}
    }

    
    public static void stop() {
	if (isThreadContinue)
	    isThreadContinue= false;
    }
    

    public void run() {
	// The loop repeats only while the flag is set. proccessMsg and the catch both clear it, so a
	// request that completes or fails ends the loop after one pass.
	while(isThreadContinue) {
	    try {
		openConnection();
	    } catch (Exception e) { 
		MIDLET.errorScreen();
		stop();
	    }
	}
    }
}
