/*
 * Routes the window-closing event to Advance, which sends EXIT unless a reflash has set
 * DO_NOTHING_ON_CLOSE.
 */
package dorvonex;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter 
{
	private Advance adaptee ;
	WindowCloseAdapter(Advance adaptee) { this.adaptee = adaptee; }
	public void windowClosing(WindowEvent e) { adaptee.this_windowClosing(e); }
	
}
