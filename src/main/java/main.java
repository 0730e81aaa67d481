/*
 * MIDlet entry point that puts the app's shared objects in static fields, starts a repeating timer
 * task, and shows a full-screen canvas when started.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public class main extends MIDlet{
	public static java.util.Timer tm;        
	public static AliveTask alivetimer;

	public static Display dsp;

	public static Displayable curr;

	public static GameCanvas canv;
	public static TextBox tblogin;
	public static ConnectionChecker check;
	public static RmsStore rmsRecord;

	public main(){
		this.alivetimer = new AliveTask();
		this.tm = new java.util.Timer();
		// First run after 10 seconds, then every 60 seconds.
		tm.schedule(alivetimer, 10000, 60000);
		this.check = new ConnectionChecker();
		this.canv = new GameCanvas(this);
		this.curr=canv;
	}

	public void startApp(){
		this.check.start();
		this.canv.screen = 1;
		canv.setFullScreenMode(true);

		dsp = Display.getDisplay(this);
		dsp.setCurrent(canv);
	}

	public void pauseApp(){}

	public void destroyApp(boolean unconditional){
		// Cancelling the timer stops the repeating task on exit.
		tm.cancel();
	}

	public void exitMIDlet(){
		this.destroyApp(true);
		this.notifyDestroyed();
	}
}
