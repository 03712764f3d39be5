/*
 * When run, asks the MIDlet to open its fixed url through platformRequest; an IOException sets
 * linkFailed, and reset clears linkFailed and active.
 */
import java.io.IOException;

import javax.microedition.midlet.MIDlet;

public class PlatformLinkLauncher implements Runnable {
  MIDlet midlet;
  String url = "http://wap.gamezone.example/m/m.jsp?gid=19";
	boolean linkFailed;
	boolean active;
	
	public PlatformLinkLauncher(MIDlet midlet) {
		this.midlet = midlet;
	}
	
	public void reset() {
		linkFailed = false;
		active = false;
	}

	public void run() {
    try {
      midlet.platformRequest(url);
    } catch (IOException e) {
      linkFailed = true;
    }
  }
}
